/*
 * Shows a ranked list of books inside a StatisticsCell. Each row has the cover path, title,
 * authors, ISBN and a price, plus an icon that marks where the price came from. setBooks rebuilds
 * the rows in a vertical LinearLayout held in the inherited contentView, puts 1dp dividers between
 * rows and shows or hides the inherited noDataTextView. The list order is used as given, and rank
 * numbers follow list positions.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.BookPrefs
import com.renvinia.android.entity.Book
import com.renvinia.android.util.PriceStringUtils

import java.math.BigDecimal

class MostValuableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    StatisticsCell(context, attrs, defStyleAttr) {
    /**
     * Created in its property initializer, which runs before the init block, so initView can
     * attach it; it is the only view this class puts into contentView.
     */
    val linearLayout: LinearLayout = LinearLayout(getContext())

    init {
        initView()
    }

    private fun initView() {
        linearLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        linearLayout.orientation = LinearLayout.VERTICAL
        contentView.addView(linearLayout)
    }

    public override fun topBarTitleText(): String {
        return STATISTIC_TITLE
    }

    public override fun topBarDetailText(): String {
        return "tap to show all"
    }

    public override fun noDataTextText(): String {
        return "no value information available"
    }

    fun setBooks(books: List<Book>, bookPrefs: BookPrefs) {
        // Clearing first makes each call replace the earlier rows instead of appending to them.
        linearLayout.removeAllViews()

        for ((usedRollingNumber, book) in books.withIndex()) {
            val bookViewHolder = BookValueViewHolder.getNewViewHolder(getContext(), linearLayout)

            // Stays zero with no icon when no value is found, for example with no own value, no
            // core value and the cover-price fallback turned off; the row then shows zero
            // formatted in the current currency.
            var bookPrice = BigDecimal.ZERO
            var priceDrawable = 0

            // Own value wins over core value, which wins over cover price; a book with only a
            // cover price of 12.99 shows 12.99 with the retail-price icon when the fallback
            // preference is on.
            if (book.myValueDecimal != null) {
                bookPrice = book.myValueDecimal
                priceDrawable = R.drawable.ic_person16
            } else if (book.coreValueDecimal != null) {
                bookPrice = book.coreValueDecimal
                priceDrawable = 0
            } else if (bookPrefs.getUseCoverPriceFallback() && book.coverPriceDecimal != null) {
                bookPrice = book.coverPriceDecimal
                priceDrawable = com.renvinia.javamobile.android.books.R.drawable.ic_retailprice16
            }

            // Rank is the zero-based index plus one, so the first book shows 1.
            bookViewHolder.bind(
                usedRollingNumber + 1,
                book.displayImagePath, book.title, book.commaSeparatedAuthorDisplayNames, book.getISBN(),
                PriceStringUtils.toPriceStringWithCurrency(bookPrice, bookPrefs.currentClzCurrency),
                priceDrawable
            )

            run {
                // Every row gets the same fixed height from the cover-size dimension, whatever its
                // content.
                val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(com.renvinia.javamobile.android.books.R.dimen.statisticsCoverSizeHeight))
                bookViewHolder.itemView.layoutParams = layoutParams
            }
            linearLayout.addView(bookViewHolder.itemView)


            // Compared by identity with the list's last element, so no divider follows the final
            // row, nor any row holding that same Book instance.
            var isLastItem = book === books.lastOrNull()
            if (!isLastItem) {
                val dividerView = View(getContext())
                dividerView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(1))
                dividerView.setBackgroundResource(R.drawable.list_divider_dark)
                linearLayout.addView(dividerView)
            }
        }

        // The base class starts this hidden; here it is shown only for an empty list.
        if (books.isNotEmpty()) {
            noDataTextView.visibility = GONE
        } else {
            noDataTextView.visibility = VISIBLE
        }
    }

    companion object {
        const val STATISTIC_TITLE = "Most valuable books"
    }
}
