/*
 * Builds one statistics row for a Book as a standalone view. The init block inflates
 * statistics_book_cell into this FrameLayout, then fills the number, title, author, barcode and
 * cover views it finds by id. Each view lookup is lazy and resolves only on first use, which comes
 * after the inflate call.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.android.entity.Book
import com.renvinia.javamobile.android.books.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import org.apache.commons.lang3.StringUtils
import java.io.File

private class BookListCell(context: Context, index: Int, book: Book) : FrameLayout(context) {
    private val numberTextView by lazy { findViewById<TextView>(R.id.index)!! }
    private val coverImageView by lazy { findViewById<ImageView>(R.id.image)!! }
    private val titleTextView by lazy { findViewById<TextView>(R.id.title)!! }
    private val authorTextView by lazy { findViewById<TextView>(R.id.author)!! }
    private val barcodeContainer by lazy { findViewById<LinearLayout>(R.id.barcodeContainer)!! }
    private val barcodeTextView by lazy { findViewById<TextView>(R.id.barcode)!! }

    init {
        View.inflate(context, R.layout.statistics_book_cell, this)

        // The index is shown exactly as passed, with no offset.
        numberTextView.text = "" + index

        titleTextView.text = book.title
        authorTextView.text = book.commaSeparatedAuthorDisplayNames

        // The barcode row is set to GONE when the ISBN is null or blank, so it takes up no space.
        if (book.getISBN() != null && !book.getISBN().isNullOrBlank()) {
            barcodeContainer.visibility = View.VISIBLE
            barcodeTextView.text = book.getISBN()
        } else {
            barcodeContainer.visibility = View.GONE
        }

        // A non-empty cover path is loaded from disk, cropped to the statistics cover dimensions
        // and never scaled up. Otherwise the bundled placeholder thumbnail is shown.
        val requestCreator: RequestCreator = if (StringUtils.isNotEmpty(book.frontCoverLargePath)) {
            Picasso.get().load(File(book.frontCoverLargePath!!))
                    .resize(
                            resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeWidth),
                            resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeHeight))
                    .centerCrop()
                    .onlyScaleDown()
        } else {
            Picasso.get().load(R.drawable.cover_placeholder_thumb)
        }
        requestCreator
                .into(coverImageView)

        val requestCreator1: RequestCreator
        if (StringUtils.isNotEmpty(book.frontCoverLargePath)) {
            requestCreator1 = Picasso.get().load(File(book.frontCoverLargePath!!))
        } else {
            requestCreator1 = Picasso.get().load(R.drawable.cover_placeholder_thumb)
        }
        requestCreator1.into(coverImageView)
    }
}
