/*
 * Shows a row of ten star buttons. Clicking a star sets currentRating to that star's 1-based
 * position, and the setter then repaints the row and notifies the listener. While a finger drags
 * along the row, onInterceptTouchEvent watches the x position and clicks each star the finger
 * enters, so dragging goes through the same click path as tapping. The star tint defaults to the
 * theme's colorAccent.
 */
package com.renvinia.android.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.renvinia.R
import com.renvinia.android.util.ResourceHelper

class NewRatingSliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
	interface OnRatingChangedListener {
		fun onRatingChanged(newRating: Int)
	}
	/**
	 * Called on every assignment to currentRating, even when the value does not change, and again
	 * when the finger slides between stars.
	 */
	var onRatingChangedListener: OnRatingChangedListener? = null

	private val star1ImageButton: ImageButton
	private val star2ImageButton: ImageButton
	private val star3ImageButton: ImageButton
	private val star4ImageButton: ImageButton
	private val star5ImageButton: ImageButton
	private val star6ImageButton: ImageButton
	private val star7ImageButton: ImageButton
	private val star8ImageButton: ImageButton
	private val star9ImageButton: ImageButton
	private val star10ImageButton: ImageButton

	private val stars: List<ImageButton>

	/**
	 * No range check: 0 or below leaves every star empty, and anything above 10 fills all ten.
	 */
	var currentRating: Int = 0
		set(value) {
			field = value
			updateImagesAndColors()
			onRatingChangedListener?.onRatingChanged(value)
		}

	/**
	 * Only the filled stars use this tint, so a change repaints the row without touching the
	 * rating.
	 */
	var starTintColor: Int = 0
		set(value) {
			field = value
			updateImagesAndColors()
		}

	init {
		LayoutInflater.from(context).inflate(R.layout.new_rating_slider_view, this, true)
		orientation = HORIZONTAL

		star1ImageButton = findViewById(R.id.star1ImageButton)!!
		star2ImageButton = findViewById(R.id.star2ImageButton)!!
		star3ImageButton = findViewById(R.id.star3ImageButton)!!
		star4ImageButton = findViewById(R.id.star4ImageButton)!!
		star5ImageButton = findViewById(R.id.star5ImageButton)!!
		star6ImageButton = findViewById(R.id.star6ImageButton)!!
		star7ImageButton = findViewById(R.id.star7ImageButton)!!
		star8ImageButton = findViewById(R.id.star8ImageButton)!!
		star9ImageButton = findViewById(R.id.star9ImageButton)!!
		star10ImageButton = findViewById(R.id.star10ImageButton)!!

		// The list order defines the rating, so index i maps to rating i + 1.
		stars = listOf(star1ImageButton, star2ImageButton, star3ImageButton, star4ImageButton, star5ImageButton,
		               star6ImageButton, star7ImageButton, star8ImageButton, star9ImageButton, star10ImageButton)

		stars.forEachIndexed { index, image ->
			image.setOnClickListener {
				currentRating = index + 1
			}
		}

		// Assigning through the setter draws the stars for the first time; the rating is still 0,
		// so all start empty and the listener is not called.
		starTintColor = ResourceHelper.getColorForAttr(context, android.R.attr.colorAccent)
	}

	private fun updateImagesAndColors() {
		stars.forEachIndexed { index, image ->
			if (index < currentRating) {
				image.setImageResource(R.drawable.ic_rated44)
				image.setImageTintList(ColorStateList.valueOf(starTintColor))
			} else {
				image.setImageResource(R.drawable.ic_notrated44)
				image.setImageTintList(null)
			}
		}
	}

	/**
	 * The star the finger was over at the last down or move event; it is cleared on up.
	 */
	private var lastTouchedChild: View? = null

	override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
		return super.dispatchTouchEvent(event)
	}

	override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
		Log.d("NewRatingSliderView", "onInterceptTouchEvent: ${event?.action}")

		if (event != null) {
			var touchedChild: View? = null

			// Only x is compared, using strict bounds, so a touch exactly on an edge or outside
			// every star leaves touchedChild null.
			stars.forEachIndexed { index, star ->
				val hitRect = Rect()
				star.getHitRect(hitRect)
				if (event.x > hitRect.left && event.x < hitRect.right) {
					Log.d("NewRatingSliderView", "touchedChild: $index")
					touchedChild = star
				}
			}

			if (event.action == MotionEvent.ACTION_DOWN) {
				// keep receiving the following move events so the rating follows the finger
				parent?.requestDisallowInterceptTouchEvent(true)
				lastTouchedChild = touchedChild
			} else if (event.action == MotionEvent.ACTION_UP) {
				// Up applies the star under the finger unless it was already applied; a plain tap is set by the star's own click.
				if (lastTouchedChild != touchedChild) {
					touchedChild?.performClick()
				}
				lastTouchedChild = null

				// Gives touch handling back to the parent once the gesture ends.
				parent?.requestDisallowInterceptTouchEvent(false)
			} else if (event.action == MotionEvent.ACTION_MOVE) {
				if (lastTouchedChild != touchedChild) { // this is just to prevent a million calls when moving within the same child since on up will still catch a call
					touchedChild?.performClick()
					lastTouchedChild = touchedChild
				}
			}

			// Returning false means the events are never taken from the children, so a plain tap
			// still reaches the star's own click listener.
			return false
		}

		return super.onInterceptTouchEvent(event)
	}

	companion object {
		private const val INSTANCE_STATE_PARENT_PARCELABLE = "INSTANCE_STATE_PARENT_PARCELABLE"
		private const val INSTANCE_STATE_CURRENT_RATING = "INSTANCE_STATE_CURRENT_RATING"
	}
}
