/*
 * Holds one reading session as plain values (status, start and end dates split into year, month
 * and day, the reader's name as text, pages read) so it can be edited and passed between screens
 * without the database entity. The companion converts to and from ReadEvent, resolving the reader
 * name against the Database only on the way back. It also writes lists to two XML layouts and
 * reads the Connect layout back through VTDNav. Parcel writing and the Creator must keep the same
 * field order.
 */
package com.renvinia.android.edit

import android.os.Parcel
import android.os.Parcelable

import com.renvinia.CLZStringUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.database.Database
import com.renvinia.android.entity.ReadBy
import com.renvinia.android.entity.ReadEvent
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.VTDHelpKt
import com.ximpleware.BookMark
import com.ximpleware.VTDNav

/**
 * A year of 0 marks a date as unset; sortKey and the template export test only the year.
 */
data class EditReadEvent(
	var readingStatus : ReadingStatus,
	var startDateYear : Int,
	var startDateMonth : Int,
	var startDateDay : Int,
	var endDateYear : Int,
	var endDateMonth : Int,
	var endDateDay : Int,
	var readBy : String?,
	var pagesRead : Int) : Parcelable {

	companion object {

		@JvmField
		val CREATOR : Parcelable.Creator<EditReadEvent> = Creator()

		// Newest end date first; events without an end date go last
		@JvmStatic
		val SORT_COMPARATOR = Comparator { lhs : EditReadEvent, rhs: EditReadEvent -> lhs.sortKey.compareTo(rhs.sortKey) * -1}

		/**
		 * Writes every field unconditionally, including zero dates and a null reader, using the
		 * same tag names that importFromConnectXml reads back; status is stored as its id.
		 */
		@JvmStatic
		fun exportToConnectXml(builder : XMLStringBuilder, list : List<EditReadEvent>) {
			builder.appendOpenTag("readhistory")

			list.forEach { event ->
				builder.appendOpenTag("readdate")

				builder.appendOpenTag("datestart")
				builder.appendWithTagName(event.startDateYear,"year")
				builder.appendWithTagName(event.startDateMonth,"month")
				builder.appendWithTagName(event.startDateDay,"day")
				builder.appendCloseTag("datestart")

				builder.appendOpenTag("date")
				builder.appendWithTagName(event.endDateYear, "year")
				builder.appendWithTagName(event.endDateMonth, "month")
				builder.appendWithTagName(event.endDateDay, "day")
				builder.appendCloseTag("date")

				builder.appendWithTagName(event.readBy, "readbyperson")
				builder.appendWithTagName(event.pagesRead, "pagesread")
				builder.appendWithTagName(event.readingStatus.id, "status")

				builder.appendCloseTag("readdate")
			}

			builder.appendCloseTag("readhistory")
		}

		/**
		 * Unlike the Connect export, this skips a date block whose year is 0 and skips an empty
		 * reader, adds a localized displaydate to each date, and writes the end date before the
		 * start date.
		 */
		@JvmStatic
		fun exportToTemplateXml(builder : XMLStringBuilder, list : List<EditReadEvent>) {
			builder.appendOpenTag("readhistory")

			list.forEach {
				builder.appendOpenTag("readdate")

				if (it.endDateYear > 0) {
					builder.appendOpenTag("date")
					builder.appendWithTagName(it.endDateYear, "year")
					builder.appendWithTagName(it.endDateMonth, "month")
					builder.appendWithTagName(it.endDateDay, "day")
					builder.appendWithTagName(CLZStringUtils.localizedDate(it.endDateYear, it.endDateMonth, it.endDateDay, true), "displaydate")
					builder.appendCloseTag("date")
				}

				if (it.startDateYear > 0) {
					builder.appendOpenTag("datestart")
					builder.appendWithTagName(it.startDateYear, "year")
					builder.appendWithTagName(it.startDateMonth, "month")
					builder.appendWithTagName(it.startDateDay, "day")
					builder.appendWithTagName(CLZStringUtils.localizedDate(it.startDateYear, it.startDateMonth, it.startDateDay, true), "displaydate")
					builder.appendCloseTag("datestart")
				}

				if (it.readBy.isNullOrEmpty() == false) {
					builder.appendWithTagName(it.readBy, "readbyperson")
				}

				builder.appendWithTagName(it.pagesRead, "pagesread")

				builder.appendWithTagName(it.readingStatus.id, "status")

				builder.appendCloseTag("readdate")
			}

			builder.appendCloseTag("readhistory")
		}

		/**
		 * A null status becomes NO_STATUS, and the reader entity is reduced to its displayName, so
		 * a missing reader gives null.
		 */
		@JvmStatic
		fun getEditReadEventForReadEvent(event : ReadEvent) : EditReadEvent {
			return EditReadEvent(
				event.readingStatus ?: ReadingStatus.NO_STATUS,
				event.startDateYear,
				event.startDateMonth,
				event.startDateDay,
				event.endDateYear,
				event.endDateMonth,
				event.endDateDay,
				event.readBy?.displayName,
				event.pagesRead
			)
		}

		/**
		 * Builds a new ReadEvent instead of updating an existing one; the reader name is turned
		 * back into a ReadBy item through the database.
		 */
		@JvmStatic
		fun getReadEventForEditReadEvent(event : EditReadEvent, database : Database) : ReadEvent {
			val result = ReadEvent()
			result.readingStatus = event.readingStatus
			result.startDateYear = event.startDateYear
			result.startDateMonth = event.startDateMonth
			result.startDateDay = event.startDateDay
			result.endDateYear = event.endDateYear
			result.endDateMonth = event.endDateMonth
			result.endDateDay = event.endDateDay
			result.readBy = database.getOrInsertLookUpItem(ReadBy::class.java, event.readBy)
			result.pagesRead = event.pagesRead

			return result
		}

		/**
		 * The cursor is restored to its entry position before returning, even when no readdate
		 * exists and the result is empty; missing date parts default to 0.
		 */
		@JvmStatic
		fun importFromConnectXml(nav : VTDNav): List<EditReadEvent> {
			val result = ArrayList<EditReadEvent>()

			val readHistoryBM = BookMark(nav)

			if (VTDHelpKt.navigateToPath(nav, "readhistory/readdate")) {
				val firstReadEventBM = BookMark(nav)

				do {
					val readEventBM = BookMark(nav)

					val status = ReadingStatus.fromId(VTDHelp.intForTag(nav, "status"))

					val startYear = VTDHelpKt.getIntForPath(nav, "datestart/year") ?: 0
					val startMonth = VTDHelpKt.getIntForPath(nav, "datestart/month") ?: 0
					val startDay = VTDHelpKt.getIntForPath(nav, "datestart/day") ?: 0

					val endYear = VTDHelpKt.getIntForPath(nav, "date/year") ?: 0
					val endMonth = VTDHelpKt.getIntForPath(nav, "date/month") ?: 0
					val endDay = VTDHelpKt.getIntForPath(nav, "date/day") ?: 0

					val readBy = VTDHelp.textForTag(nav, "readbyperson")

					val pagesRead = VTDHelp.intForTag(nav, "pagesread")

					result.add(EditReadEvent(status, startYear, startMonth, startDay, endYear, endMonth, endDay, readBy, pagesRead))

					// Returns the cursor to this readdate before toNextSibling, because the path
					// lookups above move it into child elements.
					readEventBM.setCursorPosition()
				} while (VTDHelp.toNextSibling(nav))

				firstReadEventBM.setCursorPosition()
			}

			// Lets the caller keep reading sibling tags from where it started.
			readHistoryBM.setCursorPosition()

			return result
		}
	}

	class Creator : Parcelable.Creator<EditReadEvent> {

		/**
		 * Reads in exactly the order writeToParcel writes; status travels by enum name, so valueOf
		 * throws if that name no longer exists.
		 */
		override fun createFromParcel(parcel : Parcel) : EditReadEvent {
			return EditReadEvent(
				ReadingStatus.valueOf(parcel.readString()!!),
				parcel.readInt(),
				parcel.readInt(),
				parcel.readInt(),
				parcel.readInt(),
				parcel.readInt(),
				parcel.readInt(),
				parcel.readString(),
				parcel.readInt(),
			)
		}

		override fun newArray(size : Int) : Array<EditReadEvent?> {
			return arrayOfNulls(size)
		}
	}

    /**
     * Packs the end date as yyyymmdd, e.g. 2021, 3, 7 gives 20210000 + 300 + 7 = 20210307. With no
     * end year the key is Int.MIN_VALUE, which the negated comparator puts last.
     */
    val sortKey : Int
        get() {
			if  (endDateYear == 0) return Int.MIN_VALUE

			return endDateYear * 10000 + endDateMonth * 100 + endDateDay
        }

	/**
	 * Produces text such as "Yes, started X, finished Y by Name". NO_STATUS yields an empty string
	 * even when a reader is set.
	 */
	fun getSingleTemplateLine() : String {
		val resultParts = mutableListOf<String>()

		when (readingStatus) {
			ReadingStatus.DROPPED -> {
				resultParts.add("Yes")

				if (startDateYear > 0) {
					resultParts.add("started " + CLZStringUtils.localizedDate(startDateYear, startDateMonth, startDateDay, true))
				}
				if (endDateYear > 0) {
					resultParts.add("dropped " + CLZStringUtils.localizedDate(endDateYear, endDateMonth, endDateDay, true))
				}
			}

			ReadingStatus.FINISHED -> {
				resultParts.add("Yes")

				// && binds tighter than ||, so this matches either a start and end on the same day
				// or an end date with no start. Example: start 0 and end 2020-5-1 gives "Yes, on"
				// plus that date.
				if (startDateYear > 0 && endDateYear > 0 && startDateYear == endDateYear && startDateMonth == endDateMonth && startDateDay == endDateDay
					|| (startDateYear == 0 && endDateYear > 0)) {
					resultParts.add("on " + CLZStringUtils.localizedDate(endDateYear, endDateMonth, endDateDay, true))
				}
				else {
					if (startDateYear > 0) {
						resultParts.add("started " + CLZStringUtils.localizedDate(startDateYear, startDateMonth, startDateDay, true))
					}
					if (endDateYear > 0) {
						resultParts.add("finished " + CLZStringUtils.localizedDate(endDateYear, endDateMonth, endDateDay, true))
					}
				}
			}

			ReadingStatus.READING -> {
				resultParts.add("Reading")

				if (startDateYear > 0) {
					resultParts.add("started " + CLZStringUtils.localizedDate(startDateYear, startDateMonth, startDateDay, true))
				}
			}

			ReadingStatus.NO_STATUS -> return ""
		}

		val resultString = resultParts.joinToString(", ")

        // Every branch that reaches here has added "Yes" or "Reading", so the reader suffix never
        // stands alone.
        return if (readBy.isNullOrEmpty()) {
            resultString
        } else {
	        resultString + " by " + readBy
        }
	}

	override fun describeContents() : Int {
		return 0
	}

	/**
	 * Field order must match Creator.createFromParcel.
	 */
	override fun writeToParcel(parcel : Parcel, flags : Int) {
		parcel.writeString(readingStatus.name)
		parcel.writeInt(startDateYear)
		parcel.writeInt(startDateMonth)
		parcel.writeInt(startDateDay)
		parcel.writeInt(endDateYear)
		parcel.writeInt(endDateMonth)
		parcel.writeInt(endDateDay)
		parcel.writeString(readBy)
		parcel.writeInt(pagesRead)
	}
}
