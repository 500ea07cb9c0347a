/*
 * Binds one book row of a statistics list: a position number, the title, the authors, the ISBN and
 * a right-hand text, plus a cover loaded with Picasso from a file path or a placeholder drawable.
 * The companion factory inflates the row layout without attaching it to the parent, so
 * RecyclerView can attach it later.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.javamobile.android.books.R
import com.renvinia.javamobile.android.books.databinding.StatisticsBookCellBinding
import com.squareup.picasso.Picasso
import java.io.File
import org.apache.commons.lang3.StringUtils

internal class BookCellViewHolder(val binding: StatisticsBookCellBinding) : RecyclerView.ViewHolder(
	binding.root) {

	/**
	 * The index is shown exactly as given with a trailing dot, so callers pass a 1-based number,
	 * for example 3 shows as "3.".
	 */
	fun bind(
		index: Int,
		title: String?,
		authors: String?,
		isbn: String?,
		coverPath: String?,
		topRightDisplayString: String
	) {

		binding.indexTextView.text = "${index}."
		binding.titleTextView.text = title
		binding.authorTextView.text = authors
		binding.bottomRightTextView.text = isbn

		// StringUtils.isNotEmpty treats null and "" alike, so both use the placeholder; a file
		// cover is resized to the dimension sizes and centre-cropped, and onlyScaleDown keeps
		// small images from being enlarged.
		if (StringUtils.isNotEmpty(coverPath)) {
			val width = itemView.resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeWidth)
			val height = itemView.resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeHeight)
			Picasso.get().load(File(coverPath!!)).resize(width, height).centerCrop().onlyScaleDown().into(binding.coverImageView)
		} else {
			Picasso.get().load(com.renvinia.R.drawable.cover_placeholder_thumb).into(binding.coverImageView)
		}

		if (StringUtils.isNotEmpty(coverPath)) {
			Picasso.get().load(File(coverPath!!)).into(binding.coverImageView)
		} else {
			Picasso.get().load(com.renvinia.R.drawable.cover_placeholder_thumb).into(binding.coverImageView)
		}

		binding.topRightTextView.text = topRightDisplayString
	}

	companion object {
		/**
		 * Passing false to inflate builds the row against the parent's layout params without
		 * adding it to the parent.
		 */
		fun getNewBookCellViewHolder(context: Context, parent: ViewGroup): BookCellViewHolder {
			val binding = StatisticsBookCellBinding.inflate(LayoutInflater.from(context), parent, false)
			return BookCellViewHolder(binding)
		}
	}
}
