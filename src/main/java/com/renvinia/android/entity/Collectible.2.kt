package com.renvinia.android.entity

import com.renvinia.android.SimpleDate
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.sync.SyncableItem
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.VTDHelpKt
import com.ximpleware.BookMark
import java.io.Serializable
import java.math.BigDecimal

abstract class Collectible : Serializable, SyncableItem {
    companion object {
        fun safeGetDisplayName(lookupItem: LookUpItem?): String? = lookupItem?.displayName
    }

    // Reads the user-defined field values from the sync XML; fields that are missing
    // from the XML are reset to their empty value.
    override suspend fun updateWithConnectSyncXml(bookMark: BookMark, filePathHelper: FilePathHelper, prefs: Prefs) {
        // Mutable copy so each definition found in the XML can be removed; whatever is left
        // afterwards gets reset to its empty value.
        val definitions = (mDatabase.helper.getUdfDefinitions()).toMutableList()

        bookMark.setCursorPosition()
        val navigator = VTDHelp.getNavigatorAtBookMark(bookMark)

        val vtdHelp = VTDHelpKt
        val startBookMark = BookMark(navigator)
        if (vtdHelp.navigateToPath(navigator, "udfs/udf")) {
            val endBookMark = BookMark(navigator)
            do {
                val udfElementBookMark = BookMark(navigator)

                val uuid = VTDHelp.getStringForAttribute(navigator, "uuid")
                val udfDefinition = definitions.find { it.uuid == uuid }
                if (udfDefinition == null) {
                    // An unknown uuid aborts the whole update, and fields already set earlier in
                    // the loop keep their new values.
                    throw IllegalStateException("could not find udf definition")
                }
                // Removing the match means a uuid that appears twice in the XML fails the lookup
                // on its second occurrence and throws.
                definitions.remove(udfDefinition)

                when (udfDefinition.storageType) {
                    null -> {
                        throw IllegalStateException("Storagetype is null")
                    }
                    UdfStorageType.INT -> {
                        val value = VTDHelp.intForTag(navigator, "value")
                        setUdfInt(udfDefinition, value)
                    }
                    UdfStorageType.BOOLEAN -> {
                        // Any non-zero value counts as true.
                        val value = if (VTDHelp.intForTag(navigator, "value") == 0) false else true
                        setUdfBoolean(udfDefinition, value)
                    }
                    UdfStorageType.DATE -> {
                        var year: Int? = null
                        var month: Int? = null
                        var day: Int? = null
                        val dateString = VTDHelp.textForTag(navigator, "value")
                        if (dateString != null) {
                            // Expects year-month-day as three dash-separated integers. Any other
                            // shape, or a non-numeric part, clears the date. Month and day ranges
                            // are not checked.
                            val dateParts = dateString.split("-")
                            if (dateParts.size == 3) {
                                year = dateParts[0].toIntOrNull()
                                month = dateParts[1].toIntOrNull()
                                day = dateParts[2].toIntOrNull()
                            }
                        }

                        if (year != null && month != null && day != null) {
                            setUdfDate(udfDefinition, SimpleDate(year, month, day))
                        } else {
                            setUdfDate(udfDefinition, null)
                        }
                    }
                    UdfStorageType.DECIMAL -> {
                        val number = VTDHelp.textForTag(navigator, "value")
                        val decimal = number?.toBigDecimalOrNull()

                        // A missing or unparsable number is stored as zero rather than cleared,
                        // matching the reset value below.
                        if (decimal != null) {
                            setUdfDecimal(udfDefinition, decimal)
                        } else {
                            setUdfDecimal(udfDefinition, BigDecimal.ZERO)
                        }
                    }
                    UdfStorageType.LOOKUP_MULTI -> {
                        val newValues = mutableListOf<SimpleLookupItem>()

                        val valuesStartBookmark = BookMark(navigator)
                        if (vtdHelp.navigateToPath(navigator, "values/value")) {
                            val valuesEndBookMark = BookMark(navigator)

                            do {
                                val valueBookMark = BookMark(navigator)
                                val displayName = VTDHelp.text(navigator)
                                // Unlike the single lookup, an empty value element here throws
                                // instead of being skipped.
                                if (displayName == null) {
                                    throw IllegalStateException("displayName is null")
                                }
                                val sortValue = VTDHelp.getStringForAttribute(navigator, "sort")

                                newValues.add(SimpleLookupItem(displayName, sortValue))
                                // Return to this value element before moving to its next sibling.
                                valueBookMark.setCursorPosition()
                            } while (VTDHelp.toNextSibling(navigator))

                            valuesEndBookMark.setCursorPosition()
                        }
                        // Back to the udf element so the outer loop's sibling step starts from the
                        // right place.
                        valuesStartBookmark.setCursorPosition()

                        setUdfLookupMulti(udfDefinition, newValues)
                    }
                    UdfStorageType.LOOKUP_SINGLE -> {
                        VTDHelp.toFC(navigator, "value")
                        val displayName = VTDHelp.text(navigator)
                        val sortValue = VTDHelp.getStringForAttribute(navigator, "sort")

                        if (displayName == null || displayName.isEmpty()) {
                            setUdfLookupSingle(udfDefinition, null)
                        } else {
                            setUdfLookupSingle(udfDefinition, SimpleLookupItem(displayName, sortValue))
                        }
                    }
                    UdfStorageType.STRING, UdfStorageType.TEXT -> {
                        val stringValue = VTDHelp.textForTag(navigator, "value")
                        setUdfString(udfDefinition, stringValue)
                    }
                }

                // The value reads can move the navigator into child elements (toFC does), so it
                // returns to the udf element before stepping to the next sibling.
                udfElementBookMark.setCursorPosition()
            } while(VTDHelp.toNextSibling(navigator))

            endBookMark.setCursorPosition()
        }
        // Puts the cursor back where it was on entry, so the caller's navigator position is not
        // changed.
        startBookMark.setCursorPosition()

        // Definitions absent from the XML get type defaults: zero, false, null or an empty list.
        for (definition in definitions) {
            when (definition.storageType) {
                null -> {
                    throw IllegalStateException("Storagetype is null")
                }
                UdfStorageType.INT -> {
                    setUdfInt(definition, 0)
                }
                UdfStorageType.BOOLEAN -> {
                    setUdfBoolean(definition, false)
                }
                UdfStorageType.DATE -> {
                    setUdfDate(definition, null)
                }
                UdfStorageType.DECIMAL -> {
                    setUdfDecimal(definition, BigDecimal.ZERO)
                }
                UdfStorageType.LOOKUP_MULTI -> {
                    setUdfLookupMulti(definition, emptyList())
                }
                UdfStorageType.LOOKUP_SINGLE -> {
                    setUdfLookupSingle(definition, null)
                }
                UdfStorageType.STRING, UdfStorageType.TEXT -> {
                    setUdfString(definition, null)
                }
            }
        }
    }
}
