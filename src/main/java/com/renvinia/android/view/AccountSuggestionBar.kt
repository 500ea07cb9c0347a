/*
 * A tappable banner, inflated from a layout, that reports how many collectibles the user holds and
 * urges an online backup. Two separate thresholds apply: hasEnoughCollectiblesToShowBar answers
 * yes from 10 upward, while updateTextWith switches from a gentle to a stern message at 50. Taps
 * on the inner view are forwarded to myClickListener.
 */
package com.renvinia.android.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvinia.R

class AccountSuggestionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
	
	/**
	 * Read at tap time, so it can be set or replaced after construction; while null, taps are
	 * ignored.
	 */
	var myClickListener: View.OnClickListener? = null

	private val dataAtRiskView: FrameLayout
	private val topTextView: TextView
	private val bottomTextView: TextView
	
	init {
		LayoutInflater.from(context).inflate(R.layout.data_at_risk_bar, this, true)

		dataAtRiskView = findViewById(R.id.dataAtRiskView)!!
		topTextView = findViewById(R.id.dataAtRiskTopTextView)!!
		bottomTextView = findViewById(R.id.dataAtRiskBottomTextView)!!
		
		dataAtRiskView.setOnClickListener { myClickListener?.onClick(it) }
	}

	fun hasEnoughCollectiblesToShowBar(numberOfCollectibles: Int): Boolean {
		return numberOfCollectibles >= MIN_NUMBER_OF_COLLECTIBLES_FOR_DATA_AT_RISK_POPUP
	}

	fun updateTextWith(numberOfCollectibles: Int, collectibleName: String) {
		// For example, 10 gives the "Congrats" wording, while 50 or more gives the stern warning.
		if (numberOfCollectibles < MIN_NUMBER_OF_COLLECTIBLES_FOR_DATA_AT_RISK_STERN_POPUP) {
			topTextView.text = "Congrats, you have already added $numberOfCollectibles $collectibleName"
			val bottomSpannable: SpannableStringBuilder = SpannableStringBuilder()
			bottomSpannable.append("Next step: ")
			val span1: UnderlineSpan = UnderlineSpan()
			// The span starts after the "Next step: " prefix, so only the sentence that follows is
			// underlined.
			val length: Int = bottomSpannable.length
			bottomSpannable.append("Sync to Example Vault for an online backup.")
			bottomSpannable.setSpan(span1, length, bottomSpannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			bottomTextView.text = bottomSpannable
		} else {
			topTextView.text = "Don't lose your data ($numberOfCollectibles $collectibleName)!"
			val bottomSpannable: SpannableStringBuilder = SpannableStringBuilder()
			val span1: UnderlineSpan = UnderlineSpan()
			// The builder is still empty here, so the underline covers the whole message.
			val length: Int = bottomSpannable.length
			bottomSpannable.append("Sync to Example Vault ASAP for an online backup!")
			bottomSpannable.setSpan(span1, length, bottomSpannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			bottomTextView.text = bottomSpannable
		}
	}

	companion object {
		/**
		 * Gate for the bar itself, independent of the stern-wording threshold below it.
		 */
		private const val MIN_NUMBER_OF_COLLECTIBLES_FOR_DATA_AT_RISK_POPUP = 10
		private const val MIN_NUMBER_OF_COLLECTIBLES_FOR_DATA_AT_RISK_STERN_POPUP = 50
	}
}
