/*
 * A statistics card that lays out a given list of books as stacked rows inside a vertical
 * LinearLayout, with no recycling. The init block adds that container to contentView once. Each
 * setCollectibles call rebuilds its contents: it toggles the no-data text, removes the old rows,
 * then binds one BookCellViewHolder per book with the same finished and read-by rules that
 * LastReadStatisticsActivity uses. It places 1dp dividers between rows. The three text overrides
 * supply the card's fixed wording.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.renvinia.CLZStringUtils
import com.renvinia.CLZUtils
import com.renvinia.android.edit.EditReadEvent
import com.renvinia.android.entity.Book
import com.renvinia.javamobile.android.books.R

class MostRecentlyReadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : StatisticsCell(context, attrs, defStyle) {

    private val linearLayout : LinearLayout

    init {
        linearLayout = LinearLayout(context)
        linearLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        linearLayout.orientation = LinearLayout.VERTICAL

        contentView.addView(linearLayout)
    }

    override fun topBarTitleText(): String {
        return "Most recently read books"
    }

    override fun topBarDetailText(): String {
        return "tap to show all"
    }

    override fun noDataTextText(): String {
        return "No books in collection"
    }

    fun setCollectibles(collectibles: List<Book>) {
        if (collectibles.isNotEmpty()) {
            noDataTextView.visibility = View.GONE
        } else {
            noDataTextView.visibility = View.VISIBLE
        }

        // Clearing first means repeated calls replace the rows instead of appending a second copy.
        linearLayout.removeAllViews()

        for ((index, book) in collectibles.withIndex()) {
            val bookCellViewHolder = BookCellViewHolder.getNewBookCellViewHolder(context, linearLayout)

            // Only the first read event counts, and a book shows "Finished" only when endDateYear
            // is above zero; otherwise it shows "N/A".
            val editReadEvent: EditReadEvent? = book.readEvents.firstOrNull()
            val finishedString = if ((editReadEvent?.endDateYear ?: 0) > 0) {
                "Finished: " + CLZStringUtils.localizedDate(editReadEvent?.endDateYear ?: 0, editReadEvent?.endDateMonth ?: 0, editReadEvent?.endDateDay ?: 0, true)
            } else {
                "N/A"
            }

            val readByString = if (!editReadEvent?.readBy.isNullOrEmpty()) {
                editReadEvent?.readBy
            } else {
                ""
            }

            // index + 1 gives a 1-based rank, so the first book is numbered 1.
            bookCellViewHolder.bind(index + 1, book.title, book.commaSeparatedAuthorDisplayNames, readByString.orEmpty(), book.displayImagePath, finishedString)

            // These params replace whatever the holder's view came with, so every row takes the
            // fixed cover-height dimension and fills the width.
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(com.renvinia.javamobile.android.books.R.dimen.statisticsCoverSizeHeight))
            bookCellViewHolder.itemView.layoutParams = layoutParams
            linearLayout.addView(bookCellViewHolder.itemView)

            // The identity check against the last element puts a divider after every row but the
            // final one, so three books give three rows and two dividers.
            if (book !== collectibles.lastOrNull()) { // add separator
                val v = View(context)
                v.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(1))
                v.setBackgroundResource(com.renvinia.R.drawable.list_divider_dark)
                linearLayout.addView(v)
            }
        }
    }
}
