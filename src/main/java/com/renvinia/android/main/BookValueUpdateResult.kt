/*
 * Records one book's value change from an update run, and writes lists of these records to an XML
 * report and reads them back. The companion exportToXml builds the report in order: a meta block
 * with version and timestamp, the collection totals, then one updateresult element per record,
 * written by the instance exportToXml. importFromXml walks the same element names with a VTD
 * navigator and returns the records with the totals and the report date in a BookUpdateResultSet.
 * The comparators and total helpers sort and sum lists of records.
 */
package com.renvinia.android.main

import com.renvinia.XMLStringBuilder
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.util.VTDHelp
import com.ximpleware.BookMark
import java.math.BigDecimal
import java.util.Date

class BookValueUpdateResult(
  val bookId: Int,
  val title: String,
  val authors: String,
  val format: String,
  val collectionStatus: CollectionStatus,
  val oldValue: BigDecimal,
  val newValue: BigDecimal,
  val quantity: Int,
  val isbn: String,
  val oldValueIsRetailPrice: Boolean,
  val newValueIsRetailPrice: Boolean
) {
  /**
   * Positive when the value rose: an old value of 10.00 and a new value of 12.50 give 2.50.
   */
  val difference: BigDecimal
    get() = newValue.subtract(oldValue)

  /**
   * Writes one updateresult element into the shared builder, and the caller opens and closes the
   * surrounding updateresults element. The tag names here must match the ones importFromXml reads.
   */
  fun exportToXml(x: XMLStringBuilder) {
    x.appendOpenTag("updateresult")
    x.appendWithTagName(bookId, "bookid")
    x.appendWithTagName(title, "title")
    x.appendWithTagName(authors, "authors")
    x.appendWithTagName(format, "format")
    x.appendWithTagName(collectionStatus.code, "collectionstatus")
    x.appendWithTagName(oldValue, "oldvalue")
    x.appendWithTagName(newValue, "newvalue")
    x.appendWithTagName(quantity, "quantity")
    x.appendWithTagName(isbn, "isbn")
    // These two flags are read back with boolForTag on import.
    x.appendOneZeroWithTagName(oldValueIsRetailPrice, "oldvalueisretailprice")
    x.appendOneZeroWithTagName(newValueIsRetailPrice, "newvalueisretailprice")
    x.appendCloseTag("updateresult")
  }

  companion object {
    /**
     * Sorts by newValue, highest first, because the arguments are swapped in the compareTo call.
     */
    val comparatorValueDesc = Comparator<BookValueUpdateResult> { o1, o2 -> o2.newValue.compareTo(o1.newValue) }

    /**
     * Sorts by difference, largest first, so the biggest gains lead and the biggest losses come
     * last.
     */
    val comparatorDifferenceDesc = Comparator<BookValueUpdateResult> { one, two ->
      val diff1 = one.difference
      val diff2 = two.difference
      diff2.compareTo(diff1)
    }

    fun exportToXml(results: List<BookValueUpdateResult>, oldCollectionValue: BigDecimal, newCollectionValue: BigDecimal): String {
      val x = XMLStringBuilder()
      x.appendDeclaration()
      x.appendOpenTag("valueupdatereport")

      x.appendOpenTag("meta")
      x.appendWithTagName(1, "version")
      // Export time in epoch milliseconds, which importFromXml turns back into the report date.
      x.appendWithTagName(Date().time, "timestamp")
      x.appendCloseTag("meta")

      x.appendOpenTag("collectiontotals")
      x.appendWithTagName(oldCollectionValue, "old")
      x.appendWithTagName(newCollectionValue, "new")
      x.appendCloseTag("collectiontotals")

      x.appendOpenTag("updateresults")
      for (result in results) {
        result.exportToXml(x)
      }
      x.appendCloseTag("updateresults")

      x.appendCloseTag("valueupdatereport")

      return x.toString()
    }

    /**
     * Adds oldValue once for each copy, so a quantity of 3 with an old value of 4.00 adds 12.00. A
     * quantity of zero or less adds nothing because the range is empty.
     */
    fun getTotalOldValue(th: List<BookValueUpdateResult>): BigDecimal {
      var value = BigDecimal.ZERO
      for (result in th) {
        for (i in 0 until result.quantity) {
          value = value.add(result.oldValue)
        }
      }
      return value;
    }

    fun getTotalNewValue(th: List<BookValueUpdateResult>): BigDecimal {
      var value = BigDecimal.ZERO
      for (result in th) {
        for (i in 0 until result.quantity) {
          value = value.add(result.newValue)
        }
      }
      return value;
    }

    /**
     * Uses the same per-copy summing on difference, so the result equals getTotalNewValue minus
     * getTotalOldValue for the same list.
     */
    fun getTotalDifference(th: List<BookValueUpdateResult>): BigDecimal {
      var value = BigDecimal.ZERO
      for (result in th) {
        for (i in 0 until result.quantity) {
          value = value.add(result.difference)
        }
      }
      return value;
    }

    /**
     * The defaults stand when the XML cannot be parsed or a block is absent: the totals stay zero,
     * the date is the time of the call, and the list is empty.
     */
    fun importFromXml(xml: String): BookUpdateResultSet {
      var oldCollectionValue = BigDecimal.ZERO
      var newCollectionValue = BigDecimal.ZERO
      var resultsDate = Date()
      val updateResults = ArrayList<BookValueUpdateResult>()

      val vg = VTDHelp.navigatorInRootForXMLString(xml)
      if (vg != null) {
        // The bookmark records the root position, so each top-level block search can start from
        // the root again.
        val marker = BookMark(vg)

        if (VTDHelp.toFC(vg, "meta")) {
          val timestamp = VTDHelp.longForTag(vg, "timestamp")
          resultsDate = Date(timestamp)
        }
        // Returns to the root, because otherwise toFC for collectiontotals would search among
        // meta's children.
        marker.setCursorPosition()

        if (VTDHelp.toFC(vg, "collectiontotals")) {
          oldCollectionValue = VTDHelp.decimalValueForTag(vg, "old") ?: oldCollectionValue
          newCollectionValue = VTDHelp.decimalValueForTag(vg, "new") ?: newCollectionValue
        }
        marker.setCursorPosition()

        // Moves to the first updateresult child, and the loop then reads each sibling until
        // toNextSibling returns false.
        if (VTDHelp.toFC(vg, "updateresults") && VTDHelp.toFC(vg, "updateresult")) {
          do {
            val bookId = VTDHelp.intForTag(vg, "bookid")
            val title = VTDHelp.textForTag(vg, "title") ?: "No Title"
            val authors = VTDHelp.textForTag(vg, "authors") ?: ""
            val format = VTDHelp.textForTag(vg, "format") ?: ""
            // A null status lookup falls back to IN_COLLECTION, just as missing text fields fall
            // back to empty strings or No Title.
            val collectionStatus = CollectionStatus.getCollectionStatusForCode(VTDHelp.intForTag(vg, "collectionstatus")) ?: CollectionStatus.IN_COLLECTION
            val oldValue = VTDHelp.decimalValueForTag(vg, "oldvalue") ?: BigDecimal.ZERO
            val newValue = VTDHelp.decimalValueForTag(vg, "newvalue") ?: BigDecimal.ZERO
            val quantity = VTDHelp.intForTag(vg, "quantity")
            val isbn = VTDHelp.textForTag(vg, "isbn") ?: ""
            val oldValueIsRetailPrice = VTDHelp.boolForTag(vg, "oldvalueisretailprice")
            val newValueIsRetailPrice = VTDHelp.boolForTag(vg, "newvalueisretailprice")
            updateResults.add(BookValueUpdateResult(bookId, title, authors, format, collectionStatus, oldValue, newValue,
              quantity, isbn, oldValueIsRetailPrice, newValueIsRetailPrice))
          } while (VTDHelp.toNextSibling(vg))
        }
      }

      return BookUpdateResultSet(updateResults, oldCollectionValue, newCollectionValue, resultsDate)
    }
  }
}
