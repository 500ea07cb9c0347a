/*
 * Binds one book record from a list query onto a reusable list row, picking which text and icons
 * to show from the user's book preferences and the list's current sort option. setUpView must run
 * first: it fills the lateinit view fields, and setCollectible reads them, so reading one before
 * that throws UninitializedPropertyAccessException. setCollectible fills the cover, title, year,
 * authors, a strip of format, value and quantity, the status icons and a sort-field block, then
 * calls refreshBackground and colours the status bar. Several indicators exist twice, a top copy
 * and a "middle" copy, and the sort option decides which enclosing block is visible.
 */
package com.renvinia.android.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvinia.CLZStringUtils
import com.renvinia.android.BookPrefs
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksOriginalTitle
import com.renvinia.android.database.PartialResultBooksReleaseYear
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.sorting.SortOptionProviderBooks
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.books.R
import com.squareup.picasso.Picasso

import java.io.File

import org.apache.commons.lang3.StringUtils

class ListViewItemBooks @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListViewItem(context, attrs) {
    /**
     * Every view field below is assigned in setUpView and is not null-checked again when
     * setCollectible uses it.
     */
    private lateinit var mCoverImageView: ImageView
    private lateinit var mTitleTextView: TextView
    private lateinit var mYearTextView: TextView
    private lateinit var mAuthorsTextView: TextView
    private lateinit var mBarcodeTextView: TextView
    private lateinit var mQuatityTextView: TextView
    private lateinit var mCollectionStatusImageView: ImageView
    private lateinit var mIndexTextView: TextView
    private lateinit var mSortFieldTextView: TextView
    private lateinit var mSeenItImageView: ImageView
    private lateinit var mSeenItCollectionStatusBlock: LinearLayout
    private lateinit var mSeenItCollectionStatusBlockMiddle: LinearLayout
    private lateinit var mSortingBlock: LinearLayout

    private lateinit var mSortFieldImageView: ImageView

    private lateinit var mSortFieldLeftImageView: ImageView
    private lateinit var mSortFieldLeftTextView: TextView
    /**
     * Only used as a coloured bar, through its background resource.
     */
    private lateinit var mCollectionStatusView: View
    /**
     * The _middle fields mirror the status, index and read indicators, and are updated in step
     * with their top copies.
     */
    private lateinit var mCollectionStatusImageViewMiddle: ImageView
    private lateinit var mIndexTextViewMiddle: TextView
    private lateinit var mSeenItImageViewMiddle: ImageView
    private lateinit var mValueImageView: ImageView
    private lateinit var mValueTextView: TextView

    /**
     * Highlight and selection both map to the activated state, so the background's state list
     * decides the look, and whichever call comes last wins.
     */
    override fun setBackgroundForHighlighted(isHighlighted: Boolean) {
        isActivated = isHighlighted
    }

    override fun setBackgroundForSelected(selected: Boolean) {
        isActivated = selected
    }

    override fun setCollectible(partialResult: PartialResult?,
                                optionsUntyped: CollectibleListFragment.CollectibleListFragmentOptions,
                                prefsUntyped: Prefs,
                                filePathHelper: FilePathHelper) {
        // The base class sees the record first, even a null one; a null record then resets the row
        // and returns before any cast below.
        super.setCollectible(partialResult, optionsUntyped, prefsUntyped, filePathHelper)
        partialResult ?: run {
            prepareForReuse()
            return
        }

        // Unchecked casts: prefs that are not BookPrefs or a record that is not PartialResultBooks
        // throws ClassCastException here.
        val prefs = prefsUntyped as BookPrefs
        val sortOption = optionsUntyped.sortOption
        val book = partialResult as PartialResultBooks
        if (StringUtils.isNotEmpty(book.displayCoverPath)) {
            val w: Int = resources.getDimensionPixelSize(R.dimen.mainListCoverSizeWidth)
            val h: Int = resources.getDimensionPixelSize(R.dimen.mainListCoverSizeHeight)

            // The cover is fitted into the list's cover box with its aspect ratio kept;
            // onlyScaleDown leaves images that are already smaller at their own size.
            val requestCreator = Picasso.get().load(File(book.displayCoverPath))
            requestCreator.resize(w, h)
            requestCreator.centerInside()
            requestCreator.onlyScaleDown()
            requestCreator.into(mCoverImageView)
        } else {
            // The placeholder also goes through Picasso, so a recycled row's earlier cover request
            // for this ImageView is replaced rather than finishing later.
            Picasso.get().load(com.renvinia.R.drawable.cover_placeholder_thumb).into(mCoverImageView)
        }

        // show sort titles in listview
        if (prefs.getDisplayShowSortTitles() && !TextUtils.isEmpty(book.sortTitle)) {
            mTitleTextView.setText(book.sortTitle)
        } else if (sortOption === SortOptionProviderBooks.ORIGINAL_TITLE && book is PartialResultBooksOriginalTitle) {
            // An empty original title falls back to the normal title, so the row is never left
            // blank on this path.
            if (TextUtils.isEmpty(book.string)) {
                mTitleTextView.setText(book.title)
            } else {
                mTitleTextView.setText(book.string)
            }
        } else {
            mTitleTextView.setText(book.title)
        }
        // Year-based sorts show a full localized date built from year, month and day; this needs
        // the record to be the release-year subtype.
        if (((sortOption === SortOptionProviderBooks.RELEASE_YEAR) ||
                (sortOption === SortOptionProviderBooks.AUTHOR_YEAR_ASC) ||
                (sortOption === SortOptionProviderBooks.AUTHOR_YEAR_DESC)) &&
                book is PartialResultBooksReleaseYear) {
            val y: Int = book.releaseYear
            mYearTextView.setText(CLZStringUtils.localizedDate(y, book.releaseDateMonth, book.releaseDateDay, true))
        } else {
            val y: Int = book.releaseYear
            // A year of 0 or less shows as empty, so 1999 gives "1999" and 0 gives "".
            if (y > 0) {
                mYearTextView.setText("" + y)
            } else {
                mYearTextView.setText("")
            }
        }
        if (prefs.getDisplayShowSortNames() && !TextUtils.isEmpty(book.authorsSortNameString)) {
            mAuthorsTextView.setText(book.authorsSortNameString)
        } else {
            mAuthorsTextView.setText(book.authorsDisplayNameString)
        }
        if (prefs.getShowValuesInListView()) {
            // This local is named barcode but holds the format, and it decides the " | "
            // separators below.
            val barcode: String? = book.format

            // Under the CURRENT_VALUE sort the value column is cleared here.
            if (sortOption === SortOptionProviderBooks.CURRENT_VALUE) {
                mValueTextView.setText("")
                mValueImageView.setVisibility(View.GONE)
            } else { // !CURRENT_VALUE
                // Value priority: my value with a person icon, then core value with no icon, then
                // cover price with a retail icon if the fallback preference is on, else nothing.
                if (book.myValue > 0) {
                    mValueTextView.setText(PriceStringUtils.toPriceStringWithCurrency(book.myValue, prefs.currentClzCurrency))
                    mValueImageView.setImageResource(com.renvinia.R.drawable.ic_person16)
                    mValueImageView.setVisibility(View.VISIBLE)
                } else if (book.coreValue > 0) {
                    val priceText: String = PriceStringUtils.toPriceStringWithCurrency(book.coreValue, prefs.currentClzCurrency)
                    mValueImageView.setVisibility(View.GONE)
                    if (barcode.isNullOrEmpty()) {
                        mValueTextView.setText(priceText)
                    } else {
                        // With no icon, the separator after the format goes on the value text
                        // instead of after the format, e.g. format "Hardcover" and core value 12
                        // give "Hardcover" then "| " plus the price.
                        mValueTextView.setText("| " + priceText)
                    }
                } else if (prefs.getUseCoverPriceFallback() && (book.coverPrice > 0)) {
                    mValueTextView.setText(PriceStringUtils.toPriceStringWithCurrency(book.coverPrice, prefs.currentClzCurrency))
                    mValueImageView.setImageResource(R.drawable.ic_retailprice24)
                    mValueImageView.setVisibility(View.VISIBLE)
                } else {
                    mValueTextView.setText("")
                    mValueImageView.setVisibility(View.GONE)
                }
            }
            if (barcode.isNullOrEmpty()) {
                mBarcodeTextView.setVisibility(View.GONE)
            } else {
                // Reads the icon visibility set just above, so the value branch must run first;
                // with an icon the format gets the trailing " |" instead.
                if (mValueImageView.getVisibility() == View.VISIBLE) {
                    mBarcodeTextView.setText("$barcode |")
                } else {
                    mBarcodeTextView.setText(barcode)
                }

                mBarcodeTextView.setVisibility(View.VISIBLE)
            }

            var quantityText: String? = null
            // Quantity is shown for any count other than 1, so 3 gives "Qty: 3" and 0 gives "Qty:
            // 0"; null clears the text.
            if (book.quantity != 1) {
                quantityText = "Qty: " + book.quantity
                if (!TextUtils.isEmpty(barcode)) {
                    quantityText = "| $quantityText"
                }
            }
            mQuatityTextView.setText(quantityText)
        } else {
            // With values hidden, the strip shows ISBN and format joined by " | ", and quantity is
            // prefixed with "| " only when that strip is not empty.
            val s2: String? = CLZStringUtils.concatWithSeparator(book.isbn, book.format, " | ")
            if (s2.isNullOrEmpty()) {
                mBarcodeTextView.setVisibility(View.GONE)
            } else {
                mBarcodeTextView.setText(s2)
                mBarcodeTextView.setVisibility(View.VISIBLE)
            }

            var quantityText: String? = null
            if (book.quantity != 1) {
                quantityText = "Qty: " + book.quantity
                if (!TextUtils.isEmpty(s2)) {
                    quantityText = "| $quantityText"
                }
            }
            mQuatityTextView.setText(quantityText)

            // Clears any value left from a previous bind of this recycled row.
            mValueTextView.setText("")
            mValueImageView.setVisibility(View.GONE)
        }
        // A null status leaves both icons as they were.
        if (book.collectionStatus != null) {
            mCollectionStatusImageView.setImageResource(book.collectionStatus.resIDForListIcon)
            mCollectionStatusImageViewMiddle.setImageResource(book.collectionStatus.resIDForListIcon)
        }
        // Index and read indicators are written to both copies so whichever block is visible stays
        // current.
        if (prefs.getShowIndexInUi()) {
            mIndexTextView.setText("#" + book.index)
            mIndexTextViewMiddle.setText("#" + book.index)
        } else {
            mIndexTextView.setText("")
            mIndexTextViewMiddle.setText("")
        }
        if (prefs.getShowReadItInUi()) {
            mSeenItImageView.setVisibility(View.VISIBLE)
            mSeenItImageViewMiddle.setVisibility(View.VISIBLE)
            if (book.readIt) {
                mSeenItImageView.setImageResource(com.renvinia.R.drawable.ic_seen)
                mSeenItImageViewMiddle.setImageResource(com.renvinia.R.drawable.ic_seen)
            } else {
                mSeenItImageView.setImageResource(com.renvinia.R.drawable.ic_notseen)
                mSeenItImageViewMiddle.setImageResource(com.renvinia.R.drawable.ic_notseen)
            }
        } else {
            mSeenItImageView.setVisibility(View.GONE)
            mSeenItImageViewMiddle.setVisibility(View.GONE)
        }
        // The sort-field texts and images are set even when the sort block ends up hidden.
        mSortFieldTextView.setText(book.cellField)
        mSortFieldImageView.setImageResource(book.imageResource)
        mSortFieldLeftImageView.setImageResource(book.leftImageResource)
        mSortFieldLeftTextView.setText(book.leftText)
        // RELEASE_YEAR is excluded because that sort already shows its date in the year field;
        // when the sort block shows, the middle status block replaces the top one.
        if (sortOption.shouldShowInListView() && sortOption !== SortOptionProviderBooks.RELEASE_YEAR) {
            mSortingBlock.setVisibility(View.VISIBLE)
            mSeenItCollectionStatusBlock.setVisibility(View.GONE)
            mSeenItCollectionStatusBlockMiddle.setVisibility(View.VISIBLE)
        } else {
            mSortingBlock.setVisibility(View.GONE)
            mSeenItCollectionStatusBlock.setVisibility(View.VISIBLE)
            mSeenItCollectionStatusBlockMiddle.setVisibility(View.GONE)
        }

        // Called after all fields are bound, just before the status bar is set.
        refreshBackground()

        if (book.collectionStatus === CollectionStatus.IN_COLLECTION) {
            // Resource 0 removes the background, so items in the collection get no bar; other
            // statuses use their own listBarColor.
            mCollectionStatusView.setBackgroundResource(0)
        } else {
            mCollectionStatusView.setBackgroundResource(book.collectionStatus.listBarColor)
        }
    }

    /**
     * Each lookup uses !!, so a layout missing any of these ids throws NullPointerException here,
     * not later during binding.
     */
    public override fun setUpView() {
        mCoverImageView = findViewById(R.id.listviewitemcover)!!
        mTitleTextView = findViewById(R.id.listviewitemtitle)!!
        mYearTextView = findViewById(R.id.listviewitemyear)!!
        mAuthorsTextView = findViewById(R.id.listviewitemauthors)!!
        mBarcodeTextView = findViewById(R.id.listviewitembarcode)!!
        mCollectionStatusImageView = findViewById(R.id.listviewitemcollectionstatus)!!
        mIndexTextView = findViewById(R.id.listviewitemindex)!!
        mSortFieldTextView = findViewById(R.id.listviewitemsortfield)!!
        mSeenItImageView = findViewById(R.id.listviewitemseenit)!!
        mSeenItCollectionStatusBlock = findViewById(R.id.listviewitemseenitstatusblock)!!
        mSortingBlock = findViewById(R.id.listviewitemsortblock)!!
        mSortFieldImageView = findViewById(R.id.listviewitemsortimageview)!!
        mSortFieldLeftImageView = findViewById(R.id.sortFieldLeftImageView)!!
        mSortFieldLeftTextView = findViewById(R.id.sortFieldLeftTextView)!!
        mCollectionStatusView = findViewById(R.id.collectionStatusView)!!
        mQuatityTextView = findViewById(R.id.listviewitemquantity)!!
        mSeenItCollectionStatusBlockMiddle = findViewById(R.id.listviewitemseenitstatusblock_middle)!!
        mIndexTextViewMiddle = findViewById(R.id.listviewitemindex_middle)!!
        mCollectionStatusImageViewMiddle = findViewById(R.id.listviewitemcollectionstatus_middle)!!
        mSeenItImageViewMiddle = findViewById(R.id.listviewitemseenit_middle)!!
        mValueImageView = findViewById(R.id.valueImageView)!!
        mValueTextView = findViewById(R.id.valueTextView)!!
    }
}
