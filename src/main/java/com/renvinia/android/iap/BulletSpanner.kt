/*
 * Joins the lines with newlines and attaches one BulletSpan to each line, so every line shows as a
 * bulleted item. A running offset places the spans end to end.
 */
package com.renvinia.android.iap

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan

import com.renvinia.CLZUtils

class BulletSpanner {
	
	companion object {

		fun addBulletSpans(source: Array<String>): Spannable {

			val resultString = source.joinToString("\n")

			val spannableString = SpannableStringBuilder(resultString)

			val bulletMargin = CLZUtils.convertDpToPixel(16.0f).toInt()

			var startOffset = 0

			source.withIndex().forEach { lineItem ->
				val (i, line) = lineItem
				val index = i + 1

				// Every line but the last also covers its trailing newline separator
				var endOffSet = 0
				if (index < source.size) {
					endOffSet += 1
				}

				val bulletSpan = BulletSpan(bulletMargin)
				// For ["ab", "c"] the text is "ab\nc" and the spans cover 0 to 3 and 3 to 4; an
				// empty array gives empty text and no spans.
				spannableString.setSpan(bulletSpan, startOffset, line.length + startOffset + endOffSet, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
				startOffset += line.length + endOffSet
			}

			return spannableString
		}
	}
}
