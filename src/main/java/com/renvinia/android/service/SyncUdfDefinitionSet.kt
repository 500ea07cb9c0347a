package com.renvinia.android.service

import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.VTDHelp
import com.ximpleware.BookMark

/**
 * The cloud's user defined field definitions as read from a getudf response: the udfdefinitions
 * element with its customname attribute and one udfdefinition child per field. The usn is the
 * server's UDF update count for this set.
 */
class SyncUdfDefinitionSet(
    val usn: Int,
    val customName: String?,
    val udfDefinitions: List<SyncUdfDefinition>
) {
    companion object {
        /**
         * The bookmark must stand on the udfdefinitions element. The first definition that cannot
         * be read makes the whole set a failure.
         */
        fun parseUdfDefinitionSet(bookMark: BookMark, usn: Int): UdfParseResult<SyncUdfDefinitionSet> {
            val nav = VTDHelp.getNavigatorAtBookMark(bookMark)
            val customName = VTDHelp.getStringForAttribute(nav, "customname")
            val definitions = mutableListOf<SyncUdfDefinition>()
            if (VTDHelp.toFC(nav, "udfdefinition")) {
                do {
                    val mark = BookMark(nav)
                    when (val result = SyncUdfDefinition.parseUdfDefinition(mark)) {
                        is UdfParseResult.Success -> definitions.add(result.value)
                        is UdfParseResult.Failure -> return result
                    }
                    mark.setCursorPosition()
                } while (VTDHelp.toNextSibling(nav))
            }
            return UdfParseResult.Success(SyncUdfDefinitionSet(usn, customName, definitions))
        }
    }
}

/**
 * One udfdefinition element: the attributes written by UdfDefinitionBase.exportForSync and, for
 * list fields, the items of its lookup child in server order.
 */
class SyncUdfDefinition(
    val uuid: String,
    val storageType: UdfStorageType,
    val controlType: UdfControlType,
    val displayType: String?,
    val sequence: Int,
    val name: String,
    val namePlural: String?,
    val lookupItems: List<SyncUdfLookupItem>
) {
    companion object {
        fun parseUdfDefinition(bookMark: BookMark): UdfParseResult<SyncUdfDefinition> {
            val nav = VTDHelp.getNavigatorAtBookMark(bookMark)
            val uuid = VTDHelp.getStringForAttribute(nav, "uuid")
            if (uuid.isNullOrEmpty()) {
                return UdfParseResult.Failure("UDF definition without uuid")
            }
            val storage = VTDHelp.getStringForAttribute(nav, "storage")
            val storageType = UdfStorageType.entries.firstOrNull { it.identifier == storage }
                ?: return UdfParseResult.Failure("Unknown UDF storage type '$storage'")
            val control = VTDHelp.getStringForAttribute(nav, "control")
            val controlType = UdfControlType.entries.firstOrNull { it.identifier == control }
                ?: return UdfParseResult.Failure("Unknown UDF control type '$control'")
            val displayType = VTDHelp.getStringForAttribute(nav, "display")
            val sequence = VTDHelp.getStringForAttribute(nav, "sequence")?.trim()?.toIntOrNull() ?: 0
            val name = VTDHelp.getStringForAttribute(nav, "name") ?: ""
            val namePlural = VTDHelp.getStringForAttribute(nav, "nameplural")

            val lookupItems = mutableListOf<SyncUdfLookupItem>()
            if (VTDHelp.toFC(nav, "lookup") && VTDHelp.toFC(nav, "item")) {
                do {
                    lookupItems += SyncUdfLookupItem(VTDHelp.text(nav) ?: "", VTDHelp.getStringForAttribute(nav, "sort"))
                } while (VTDHelp.toNextSibling(nav))
            }
            bookMark.setCursorPosition()

            return UdfParseResult.Success(
                SyncUdfDefinition(uuid, storageType, controlType, displayType, sequence, name, namePlural, lookupItems)
            )
        }
    }
}

/**
 * A pick-list entry of a list field: its display name and, when the server sends one, its sort name.
 */
class SyncUdfLookupItem(val name: String, val sort: String?)
