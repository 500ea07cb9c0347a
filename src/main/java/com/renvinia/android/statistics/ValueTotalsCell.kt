/*
 * A statistics cell that inflates a layout of four text lines and a spacer, then fills them from a
 * StatisticsHelperBook, using the currency from BookPrefs. Each line (total value, purchase price,
 * retail price and price sold) gets a summary with the amount and count in bold, and is shown only
 * when its amount is above zero. Every constructor runs init, which must finish before
 * setStatisticsHelper, because that method writes to the lateinit views. The spacer's visibility
 * depends on flags set while the lines are built, so it is decided last.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.renvinia.android.BookPrefs
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.books.R

class ValueTotalsCell : StatisticsCell {
    /**
     * Root of the inflated layout; all the other views are looked up inside it.
     */
    private lateinit var totalsContent: View
    private lateinit var totalValueTextView: TextView
    private lateinit var purchasePriceTextView: TextView
    private lateinit var coverPriceTextView: TextView
    private lateinit var soldPriceTextView: TextView
    private lateinit var spacingView: View
    /**
     * Each of the three constructors calls init, so the views are ready however the cell is
     * created.
     */
    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        // attachToRoot is false, so this returns the layout root itself, which is then added to
        // contentView rather than to this cell.
        totalsContent = LayoutInflater.from(getContext()).inflate(R.layout.statistics_value_totals, this, false)
        // The !! throws if the layout lacks this id, so a renamed id fails when the cell is built.
        totalValueTextView = totalsContent.findViewById(R.id.totalValueTextView)!!
        purchasePriceTextView = totalsContent.findViewById(R.id.purchasePriceTextView)!!
        coverPriceTextView = totalsContent.findViewById(R.id.coverPriceTextView)!!
        soldPriceTextView = totalsContent.findViewById(R.id.soldPriceTextView)!!
        spacingView = totalsContent.findViewById(R.id.spacingView)!!
        contentView.addView(totalsContent)
    }

    /**
     * Each section sets its view's visibility in both branches, so calling this again with new
     * stats hides lines that dropped to zero.
     */
    fun setStatisticsHelper(statisticsHelper: StatisticsHelperBook, prefs: BookPrefs) {
        var totalValueVisible = false
        if(statisticsHelper.totalValue.totalValue > 0) {
            val sb = SpannableStringBuilder()
                    .append("Total value: ")
            // start marks the offset before the amount, so the bold span covers exactly the
            // amount. With SPAN_INCLUSIVE_EXCLUSIVE, text appended later at the span's end is not
            // bold, so " based on " stays plain.
            var start = sb.length
            sb.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.totalValue.totalValue, prefs.currentClzCurrency))
            sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            sb.append(" based on ")
            start = sb.length
            sb.append("" + statisticsHelper.totalValue.numCollectibles)
            sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            sb.append(" book")
            // Example: a count of 1 gives "1 book", while 0 or 3 give "0 books" or "3 books".
            if (statisticsHelper.totalValue.numCollectibles != 1) {
                sb.append("s")
            }
            // The paid amount for valued books goes on a second line inside the same TextView, and
            // only when it is above zero.
            if (statisticsHelper.totalPaidForValuedBooks.totalValue > 0) {
                sb.append("\n(paid: ")
                start = sb.length
                sb.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.totalPaidForValuedBooks.totalValue, prefs.currentClzCurrency))
                sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                sb.append(")")
            }
            totalValueTextView.setText(sb)
            totalValueTextView.setVisibility(VISIBLE)
            totalValueVisible = true
        } else {
            totalValueTextView.setVisibility(GONE)
        }

        // This flag and soldPriceVisible are read later only to decide whether the spacer shows.
        var purchasePriceVisible = false
        if(statisticsHelper.totalPurchasePrice.totalValue > 0) {
            val sb = SpannableStringBuilder()
                    .append("Purchase Price: ")
            var start = sb.length
            sb.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.totalPurchasePrice.totalValue, prefs.currentClzCurrency))
            sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            sb.append(" based on ")
            start = sb.length
            sb.append("" + statisticsHelper.totalPurchasePrice.numCollectibles)
            sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            sb.append(" book")
            if (statisticsHelper.totalPurchasePrice.numCollectibles != 1) {
                sb.append("s")
            }
            purchasePriceTextView.setText(sb)
            purchasePriceTextView.setVisibility(VISIBLE)
            purchasePriceVisible = true
        } else {
            purchasePriceTextView.setVisibility(GONE)
        }

        // The retail line keeps no flag, because it plays no part in the spacer decision.
        if(statisticsHelper.totalCoverPrice.totalValue > 0) {
            val sb = SpannableStringBuilder()
                    .append("Retail price: ")
            var start = sb.length
            sb.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.totalCoverPrice.totalValue, prefs.currentClzCurrency))
            sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            sb.append(" based on ")
            start = sb.length
            sb.append("" + statisticsHelper.totalCoverPrice.numCollectibles)
            sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            sb.append(" book")
            if (statisticsHelper.totalCoverPrice.numCollectibles != 1) {
                sb.append("s")
            }
            coverPriceTextView.setText(sb)
            coverPriceTextView.setVisibility(VISIBLE)
        } else {
            coverPriceTextView.setVisibility(GONE)
        }

        var soldPriceVisible = false
        // Sold books use their own totals: the sold price and the totalBooks count, instead of a
        // totalValue/numCollectibles pair.
        if(statisticsHelper.bookSoldStats.totalSoldPrice > 0) {
            val sb = SpannableStringBuilder()
                    .append("Price Sold: ")
            var start = sb.length
            sb.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.bookSoldStats.totalSoldPrice, prefs.currentClzCurrency))
            sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            sb.append(" based on ")
            start = sb.length
            sb.append("" + statisticsHelper.bookSoldStats.totalBooks)
            sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            sb.append(" book")
            if (statisticsHelper.bookSoldStats.totalBooks != 1) {
                sb.append("s")
            }
            // Uses the same second-line "(paid: …)" format as the total value line, built from the
            // sold books' purchase total.
            if (statisticsHelper.bookSoldStats.totalPurchasePrice > 0) {
                sb.append("\n(paid: ")
                start = sb.length
                sb.append(PriceStringUtils.toPriceStringWithCurrency(statisticsHelper.bookSoldStats.totalPurchasePrice, prefs.currentClzCurrency))
                sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                sb.append(")")
            }
            soldPriceTextView.setText(sb)
            soldPriceTextView.setVisibility(VISIBLE)
            soldPriceVisible = true
        } else {
            soldPriceTextView.setVisibility(GONE)
        }
        // Separate the total value from the purchase/sold lines only when both are shown
        if(totalValueVisible && (purchasePriceVisible || soldPriceVisible)) {
            // Example: if total value and sold price are shown, the spacer appears. If only the
            // purchase price is shown, it stays hidden. A retail line on its own never shows it.
            spacingView.setVisibility(VISIBLE)
        } else {
            spacingView.setVisibility(GONE)
        }
    }

    override fun topBarTitleText(): String {
        // Fixed title for the cell's top bar.
        return "Value Totals"
    }

    override fun topBarDetailText(): String {
        // No detail text is supplied, whatever the stats contain.
        return ""
    }

    override fun noDataTextText(): String {
        // Empty text is returned even when all four lines end up hidden.
        return ""
    }
}
