/*
 * Defines a user-defined field stored by ORMLite in the udf table and writes it out in the sync
 * XML format. exportForSync turns the stored columns into attributes of one udfdefinition element.
 * For list-style control types it also nests lookup items that it fetches through the database
 * helper. customFieldType maps the stored control type to an editing category, and the IPickItem
 * methods expose uuid and name for pick lists.
 */
package com.renvinia.android.entity

import com.renvinia.XMLStringBuilder
import com.renvinia.android.database.Database
import com.renvinia.android.fragment.IPickItem
import com.renvinia.android.manageudf.CustomFieldType
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.appendOpenTag
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * The table name here must match TABLE_NAME below. Likewise, each column name must match its
 * FIELD_ constant, because query code can use the constants while ORMLite uses these annotations.
 */
@DatabaseTable(tableName = "udf")
abstract class UdfDefinitionBase : Serializable, IPickItem {

	@DatabaseField(columnName = "id", generatedId = true)
	var id = 0

	/**
	 * Indexed because uuid is the identity other code looks definitions up by: it is exported as
	 * the uuid attribute and returned by getIdentifier.
	 */
	@DatabaseField(columnName = "uuid", index = true)
	var uuid = ""

	@DatabaseField(columnName = "storageType")
	var storageType: UdfStorageType? = null

	@DatabaseField(columnName = "controlType")
	var controlType: UdfControlType? = null

	@DatabaseField(columnName = "displayType")
	var displayType: String? = null

	@DatabaseField(columnName = FIELD_SEQUENCE)
	var sequence = 0

	@DatabaseField(columnName = FIELD_NAME)
	var name: String = ""

	@DatabaseField(columnName = "namePlural")
	var namePlural: String? = null

	/**
	 * Attributes are collected in insertion order, so they are written as uuid, storage, control,
	 * display, sequence, name, nameplural. Any null value is left out entirely rather than written
	 * as an empty attribute.
	 */
	suspend fun exportForSync(builder: XMLStringBuilder, database: Database) {
		val attributes: MutableList<Pair<String, String?>> = ArrayList()
		attributes.add(Pair("uuid", uuid))
		val storageIdentifier = storageType?.identifier
		if (storageIdentifier != null) {
			attributes.add(Pair("storage", storageIdentifier))
		}
		val controlIdentifier = controlType?.identifier
		if (controlIdentifier != null) {
			attributes.add(Pair("control", controlIdentifier))
		}
		if (displayType != null) {
			attributes.add(Pair("display", displayType!!))
		}
		attributes.add(Pair("sequence", sequence.toString()))
		attributes.add(Pair("name", name))
		if (namePlural != null) {
			attributes.add(Pair("nameplural", namePlural!!))
		}

		builder.appendOpenTag("udfdefinition", attributes)

		// Only list-based control types carry lookup items
		if (controlType == UdfControlType.SELECT || controlType == UdfControlType.BUTTONGROUP) {
			// An empty lookup list still produces an empty lookup element, so every SELECT or
			// BUTTONGROUP definition carries one.
			val helper = database.helper
			val lookUpList = helper.udfGetLookupItems(this)
			builder.appendOpenTag("lookup")
			if (lookUpList.isNotEmpty()) {
				for (lookUp in lookUpList) {
					val itemAttributes: MutableList<Pair<String, String?>> = ArrayList()
					itemAttributes.add(Pair("sequence", lookUp.sequence.toString()))
					// The sort name is optional for each item, while the display name becomes
					// escaped element text rather than an attribute.
					if (lookUp.rawSortName != null) {
						itemAttributes.add(Pair("sort", lookUp.rawSortName))
					}
					builder.appendOpenTag("item", itemAttributes)
					builder.appendEscaped(lookUp.displayName)
					builder.appendCloseTag("item")
				}
			}
			builder.appendCloseTag("lookup")
		}
		builder.appendCloseTag("udfdefinition")
	}

	val customFieldType: CustomFieldType?
		get() {
			// A null control type, or one not listed here, throws IllegalStateException. Several
			// units collapse to one category, e.g. WEIGHT_G and WEIGHT_OZ both give WEIGHT, so the
			// unit survives only in controlType.
			when (controlType) {
				UdfControlType.TEXT -> return CustomFieldType.TEXT
				UdfControlType.TEXTAREA -> return CustomFieldType.TEXT_AREA
				UdfControlType.BOOLEAN -> return CustomFieldType.TOGGLE
				UdfControlType.NUMBER -> return CustomFieldType.NUMBER
				UdfControlType.DECIMAL -> return CustomFieldType.DECIMAL
				UdfControlType.CURRENCY -> return CustomFieldType.CURRENCY
				UdfControlType.PERCENTAGE -> return CustomFieldType.PERCENTAGE
				UdfControlType.WEIGHT_KG, UdfControlType.WEIGHT_LB, UdfControlType.WEIGHT_G, UdfControlType.WEIGHT_OZ -> return CustomFieldType.WEIGHT
				UdfControlType.SIZE_MM, UdfControlType.SIZE_CM, UdfControlType.SIZE_IN -> return CustomFieldType.SIZE
				UdfControlType.SELECT -> return CustomFieldType.FIXED_LIST
				UdfControlType.TAGLIST, UdfControlType.CHECKLIST, UdfControlType.PERSONLIST, UdfControlType.NAMELIST -> return CustomFieldType.MULTI_VALUE_PICK_LIST
				UdfControlType.COMBOBOX -> return CustomFieldType.PICK_LIST
				UdfControlType.DATE -> return CustomFieldType.DATE
				UdfControlType.TIME -> return CustomFieldType.DURATION
				UdfControlType.BUTTONGROUP -> return CustomFieldType.FIXED_BUTTON_BAR
				else -> error("Unknown control type")
			}
		}

	// <editor-fold desc="Implement IPickItem methods">
	override fun getIdentifier(): String {
		return uuid
	}

	override fun getTitle(): String {
		return name
	}
	// </editor-fold>

	companion object {
		const val TABLE_NAME: String = "udf"

		/**
		 * Candidate displayType strings; nothing in this class checks displayType against them.
		 */
		const val DISPLAY_TYPE_SEPARATOR: String = "separator"
		const val DISPLAY_TYPE_NEWLINE: String = "newline"

		const val FIELD_ID: String = "id"
		const val FIELD_UUID: String = "uuid"
		const val FIELD_STORAGE_TYPE: String = "storageType"
		const val FIELD_CONTROL_TYPE: String = "controlType"
		const val FIELD_DISPLAY_TYPE: String = "displayType"
		const val FIELD_SEQUENCE: String = "sequence"
		const val FIELD_NAME: String = "name"
		const val FIELD_NAME_PLURAL: String = "namePlural"
	}
}
