/*
 * Supplies the book list for a CollectibleListDialogFragment. Its adapter binds each entry of the
 * inherited partialResults to a BookViewHolder row. The row count follows partialResults, and a
 * null list shows no rows.
 */
package com.renvinia.android.statistics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.javamobile.android.books.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import org.apache.commons.lang3.StringUtils
import java.io.File

class BookListDialogFragment : CollectibleListDialogFragment() {

    private val myAdapter = object : RecyclerView.Adapter<BookViewHolder>() {
        override fun getItemCount() : Int {
            return partialResults?.size ?: 0
        }

        override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
            // An entry that is not a PartialResultBooks leaves its row unbound.
            val book = partialResults?.get(position) as? PartialResultBooks ?: return

            // Numbers are one-based, so position 0 shows "1".
            holder.numberTextView.text = "" + (position +1)
            holder.titleTextView.text = book.title
            holder.authorTextView.text = book.authorsDisplayNameString

            if (book.isbn != null && !book.isbn.isNullOrBlank()) {
                holder.barcodeContainer.visibility = View.VISIBLE
                holder.barcodeTextView.text = book.isbn
            } else {
                holder.barcodeContainer.visibility = View.GONE
            }

            // resources here belong to the fragment, so binding expects the fragment to be
            // attached. The cover is cropped to the statistics size and never scaled up, and the
            // placeholder is used for an empty path.
            val fullCoverPath = book.fullCoverPath
            val requestCreator: RequestCreator = if (StringUtils.isNotEmpty(fullCoverPath)) {
                Picasso.get().load(File(fullCoverPath!!))
                        .resize(
                            resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeWidth),
                            resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeHeight))
                        .centerCrop()
                        .onlyScaleDown()
            } else {
                Picasso.get().load(R.drawable.cover_placeholder_thumb)
            }
            requestCreator
                    .into(holder.coverImageView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : BookViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.statistics_book_cell, parent, false)
            return BookViewHolder(itemView)
        }
    }

    /**
     * Returns the same adapter instance on every access.
     */
    override val adapter: RecyclerView.Adapter<*> get() = myAdapter

}
