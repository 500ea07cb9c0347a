/*
 * Defines the six collection statuses, each with a numeric code, a display name, and the drawable
 * and color resources the UI uses for it. Statuses are written to XML as a collectionstatus
 * element that carries the code and the display name. The companion maps between statuses, names
 * and codes, and lookups that find no match either return null or fall back to IN_COLLECTION,
 * depending on the method. It also groups statuses into combined sets and a fixed display order.
 */
package com.renvinia.android.enums

import com.renvinia.R
import com.renvinia.XMLStringBuilder
import com.renvinia.android.interf.ExportableToCoreXml

enum class CollectionStatus(
	val code: Int,
	val prettyName: String,
	val resIDForListIcon: Int,
	val listBarColor: Int,
	val buttonBackgroundResourceId: Int,
	val addButtonBackgroundResourceId: Int,
	val addButtonSeparatorBackgroundResourceId: Int,
	val mainListSpinnerBackgroundResourceId: Int
) : ExportableToCoreXml {
	NOT_IN_COLLECTION(1, "Not in Collection", R.drawable.ic_status_notincollection, R.color.collectionStatusColorNotInCollection, R.drawable.rounded_background_not_in_collection, R.drawable.addbutton_notincollection, R.drawable.addbutton_notincollection_separator, R.drawable.rounded_background_not_in_collection),
	ON_WISH_LIST(2, "On Wish List", R.drawable.ic_status_wishlist, R.color.collectionStatusColorOnWishList, R.drawable.rounded_background_on_wish_list, R.drawable.addbutton_onwishlist, R.drawable.addbutton_onwishlist_separator, R.drawable.rounded_background_on_wish_list),
	/**
	 * The last argument is not unique per status: IN_COLLECTION and ON_ORDER share one spinner
	 * background drawable.
	 */
	IN_COLLECTION(3, "In Collection", R.drawable.ic_status_incollection, R.color.collectionStatusColorInCollection, R.drawable.rounded_background_in_collection, R.drawable.addbutton_incollection, R.drawable.addbutton_incollection_separator, R.drawable.rounded_background_in_collection_on_order),
	FOR_SALE(4, "For Sale", R.drawable.ic_status_forsale, R.color.collectionStatusColorForSale, R.drawable.rounded_background_for_sale, R.drawable.addbutton_forsale, R.drawable.addbutton_forsale_separator, R.drawable.rounded_background_for_sale),
	ON_ORDER(5, "On Order", R.drawable.ic_status_onorder, R.color.collectionStatusColorOnOrder, R.drawable.rounded_background_on_order, R.drawable.addbutton_onorder, R.drawable.addbutton_onorder_separator, R.drawable.rounded_background_in_collection_on_order),
	SOLD(6, "Sold", R.drawable.ic_status_sold, R.color.collectionStatusColorSold, R.drawable.rounded_background_sold, R.drawable.addbutton_sold, R.drawable.addbutton_sold_separator, R.drawable.rounded_background_sold);

	/**
	 * tagName is ignored; the element is always named collectionstatus, via exportToConnectXML.
	 */
	override fun exportToCoreSubmitXml(sb: XMLStringBuilder, tagName: String): XMLStringBuilder {
		return exportToConnectXML(sb, this)
	}

	/**
	 * The darker shade of listBarColor, shown when the add button is pressed or pulses.
	 */
	val pressedColorId: Int
		get() = when (this) {
			// Each constant maps to its own pressed color; the when is exhaustive, so adding a
			// constant needs a branch here.
			NOT_IN_COLLECTION -> R.color.collectionStatusPressedColorNotInCollection
			ON_WISH_LIST -> R.color.collectionStatusPressedColorOnWishList
			IN_COLLECTION -> R.color.collectionStatusPressedColorInCollection
			FOR_SALE -> R.color.collectionStatusPressedColorForSale
			ON_ORDER -> R.color.collectionStatusPressedColorOnOrder
			SOLD -> R.color.collectionStatusPressedColorSold
		}

	companion object {
		/**
		 * Other names some callers use for the same statuses.
		 */
		@JvmField
		val OWNED = IN_COLLECTION
		@JvmField
		val NONE = NOT_IN_COLLECTION

		@JvmStatic
		val combinedInCollectionStatuses: Set<CollectionStatus>
			get() {
				// Each call builds a new set, so a caller that modifies the result does not change
				// what other callers get.
				val set = HashSet<CollectionStatus>()
				set.add(IN_COLLECTION)
				set.add(FOR_SALE)
				return set
			}

		@JvmStatic
		val combinedOnWishListStatuses: Set<CollectionStatus>
			get() {
				val set = HashSet<CollectionStatus>()
				set.add(ON_WISH_LIST)
				set.add(ON_ORDER)
				return set
			}

		@JvmStatic
		fun allStatuses(): Set<CollectionStatus> {
			val set = HashSet<CollectionStatus>()
			set.addAll(listOf(NOT_IN_COLLECTION, ON_WISH_LIST, IN_COLLECTION, FOR_SALE, ON_ORDER, SOLD))
			return set
		}

		@JvmStatic
		fun orderedCollectionStatus(): Array<CollectionStatus> {
			// The display order differs from the code order: owned statuses come first and
			// NOT_IN_COLLECTION comes last.
			return arrayOf(IN_COLLECTION, FOR_SALE, ON_WISH_LIST, ON_ORDER, SOLD, NOT_IN_COLLECTION)
		}

		// A missing status is exported as IN_COLLECTION
		@JvmStatic
		fun exportToConnectXML(sb: XMLStringBuilder, status: CollectionStatus?): XMLStringBuilder {
			val collectionStatus = status ?: IN_COLLECTION
			// For FOR_SALE this writes <collectionstatus listid="4">For Sale</collectionstatus>.
			sb.append("<collectionstatus listid=\"")
			sb.append(collectionStatus.code)
			sb.append("\">")
			sb.append(collectionStatus.prettyName)
			sb.append("</collectionstatus>")
			return sb
		}

		// Lookup of statuses by enum name
		private val nameEnumMap: MutableMap<String, CollectionStatus> = HashMap()

		/**
		 * Keys are the constant names such as "ON_WISH_LIST", not the display names, so
		 * getEnum("On Wish List") returns null.
		 */
		init {
			for (status in values()) {
				nameEnumMap[status.name] = status
			}
		}

		@JvmStatic
		fun getEnum(s: String?): CollectionStatus? {
			return if (s != null) nameEnumMap[s] else null
		}

		@JvmStatic
		fun getEnumNotNull(s: String?): CollectionStatus {
			// Null and unrecognised names both fall back to IN_COLLECTION, matching the default in
			// exportToConnectXML.
			if (s == null)
				return IN_COLLECTION
			val value = nameEnumMap[s]
			return value ?: IN_COLLECTION
		}

		@JvmStatic
		fun getCollectionStatusForCode(code: Int): CollectionStatus? {
			// A linear search over a freshly built set; an unknown code such as 7 yields null,
			// unlike statusForCode.
			for (status in allStatuses()) {
				if (code == status.code) {
					return status
				}
			}
			return null
		}

		@JvmStatic
		fun statusForCode(code: Int): CollectionStatus {
			// Uses the same mapping as the code fields, but any unknown code, such as 0 or 7,
			// becomes IN_COLLECTION rather than null.
			return when (code) {
				1 -> NOT_IN_COLLECTION
				2 -> ON_WISH_LIST
				3 -> IN_COLLECTION
				4 -> FOR_SALE
				5 -> ON_ORDER
				6 -> SOLD
				else -> IN_COLLECTION
			}
		}
	}

}
