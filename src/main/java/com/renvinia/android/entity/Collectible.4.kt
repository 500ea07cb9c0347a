package com.renvinia.android.entity

import com.renvinia.CLZStringUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.sync.SyncableItem
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.CurrencyManager
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.getUdfCustomName
import java.io.Serializable
import java.math.BigDecimal

abstract class Collectible : Serializable, SyncableItem {
    suspend fun exportUdfToDetailXml(builder: XMLStringBuilder, prefs: Prefs, manager: CurrencyManager) {
        val udfDefinitions = mDatabase.helper.getUdfDefinitions()
        // With no definitions, no udfvalues element is written at all.
        if (udfDefinitions.isEmpty()) return

        var customName = getUdfCustomName(prefs)
        // A null or empty custom name falls back to the default title.
        if (customName == null || customName.isEmpty()) {
            customName = "Custom Fields"
        }

        builder.appendOpenTagWithAttr("udfvalues", "title", customName)
        udfDefinitions.forEach { definition ->
            val title = definition.title
            when (definition.storageType) {
                UdfStorageType.BOOLEAN -> {
                    val value = getUdfBoolean(definition)
                    // Booleans are always written, unlike the other types, so an unset flag still
                    // shows as No.
                    appendUdfValue(builder, title, if (value) "Yes" else "No")
                }
                UdfStorageType.DATE -> {
                    val value = getUdfDate(definition)
                    if (value != null) {
                        val text = CLZStringUtils.localizedDate(value.year(), value.month(), value.day(), true)
                        appendUdfValue(builder, title, text)
                    }
                }
                UdfStorageType.DECIMAL -> {
                    val value = getUdfDecimal(definition)
                    // compareTo ignores scale, so 0.00 counts as zero and the field is left out;
                    // equals would treat 0.00 as different from ZERO.
                    if (BigDecimal.ZERO.compareTo(value) != 0) {
                        val textValue = formatNumericValue(manager, prefs, value, definition)
                        appendUdfValue(builder, title, textValue)
                    }
                }
                UdfStorageType.INT -> {
                    val value = getUdfInt(definition)
                    // Zero and negative values are both left out of the export.
                    if (value > 0) {
                        val textValue = formatNumericValue(manager, prefs, value, definition)
                        appendUdfValue(builder, title, textValue)
                    }
                }
                UdfStorageType.LOOKUP_SINGLE -> {
                    val value = getUdfLookupSingle(definition)
                    if (value != null) {
                        appendUdfValue(builder, title, value.displayName)
                    }
                }
                UdfStorageType.LOOKUP_MULTI -> {
                    val values = getUdfLookupMulti(definition)
                    if (values.isNotEmpty()) {
                        // Only the "newline" display type puts each value on its own line; any
                        // other display type joins with a comma.
                        val joinDelimiter = if (definition.displayType == "newline") "\n" else ", "
                        val textValue = values.joinToString(separator = joinDelimiter, transform = SimpleLookupItem::getDisplayName);
                        appendUdfValue(builder, title, textValue)
                    }
                }
                null -> {
                    // This throws and stops the export, leaving the udfvalues tag open in the
                    // builder with no close tag.
                    error("Storagetype is null");
                }
                else -> {
                    // STRING and the remaining storage type are both read as text
                    val value = getUdfString(definition)
                    if (value != null) {
                        appendUdfValue(builder, title, value)
                    }
                }
            }
        }
        builder.appendCloseTag("udfvalues")
    }
}
