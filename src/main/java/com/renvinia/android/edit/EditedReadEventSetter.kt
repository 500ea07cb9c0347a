package com.renvinia.android.edit

/**
 * Same as the non-null setter, but a null event is also assigned to the field.
 */
internal class EditedReadEventSetter(
    private val books: EditMultipleFragmentBooks,
    private val editedEvent: EditReadEvent?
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
