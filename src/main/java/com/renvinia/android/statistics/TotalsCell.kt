/*
 * Shows one summary line of book, page and author counts taken from a StatisticsHelperBook, with
 * each number in bold. The line is inflated from a layout into the inherited contentView. The
 * detail and no-data texts are empty, so only the title and this line appear.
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
import com.renvinia.javamobile.android.books.R

class TotalsCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    StatisticsCell(context, attrs, defStyleAttr) {
    private lateinit var totalsContent: View
    private lateinit var totalsTextView: TextView

    init {
        initView()
    }

    private fun initView() {
        // Inflated without attaching so it can be added to contentView rather than to the cell
        // itself.
        totalsContent = LayoutInflater.from(getContext()).inflate(R.layout.statistics_totals, this, false)
        totalsTextView = totalsContent.findViewById(R.id.totalsTextView)!!

        contentView.addView(totalsContent)
    }

    public override fun topBarTitleText(): String {
        return "Totals"
    }

    public override fun topBarDetailText(): String {
        return ""
    }

    public override fun noDataTextText(): String {
        return ""
    }

    fun setStatisticsHelper(statisticsHelper: StatisticsHelperBook, bookPrefs: BookPrefs) {
        val totalBooksThatPassedFilter = statisticsHelper.totalBooks
        val totalPagesForBooksThatPassedFilter = statisticsHelper.totalPages
        val totalAuthorsThatPassedFilter = statisticsHelper.totalAuthors

        // For 1 book, 320 pages and 2 authors this builds "1 book (320 pages) by 2 authors"; the
        // page word is always plural.
        val builder = SpannableStringBuilder()
        if (totalBooksThatPassedFilter > 0) {
            var oldLength: Int = builder.length
            builder.append("" + totalBooksThatPassedFilter)
            // Each bold span covers only the digits just appended, from the length before
            // appending to the length after.
            builder.setSpan(StyleSpan(Typeface.BOLD), oldLength, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            builder.append(" book")
            if (totalBooksThatPassedFilter != 1) {
                builder.append("s")
            }

            builder.append(" (")
            oldLength = builder.length
            builder.append("" + totalPagesForBooksThatPassedFilter)
            builder.setSpan(StyleSpan(Typeface.BOLD), oldLength, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


            builder.append(" pages)")
        }

        // Appended regardless of the book count, so with zero books and 3 authors the text begins
        // " by 3 authors" with a leading space.
        if (totalAuthorsThatPassedFilter > 0) {
            builder.append(" by ")

            var oldLength: Int = builder.length
            builder.append("" + totalAuthorsThatPassedFilter)
            builder.setSpan(StyleSpan(Typeface.BOLD), oldLength, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            builder.append(" author")
            if (totalAuthorsThatPassedFilter != 1) {
                builder.append("s")
            }
        }

        // Hidden when both counts are zero or below, since nothing was appended.
        if (!builder.isEmpty()) {
            totalsTextView.text = builder

            totalsTextView.visibility = VISIBLE
        } else {
            totalsTextView.visibility = GONE
        }
    }
}
