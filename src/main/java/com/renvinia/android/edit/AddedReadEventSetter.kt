package com.renvinia.android.edit

/**
 * Assigns a non-null edited event to the fragment's read event field when that field exists.
 */
internal class AddedReadEventSetter(
    private val books: EditMultipleFragmentBooks,
    private val editedEvent: EditReadEvent
) {

    operator fun invoke() {
        // Skip when the lateinit read event field has not been set up yet
        val readEventField = try {
            books.readEventField
        } catch (e: UninitializedPropertyAccessException) {
            // Reading an unset lateinit throws.
            null
        }
        if (readEventField != null) {
            readEventField.readEvent = editedEvent
        }
    }
}
