package com.renvinia.android.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A message line above a horizontal progress bar, used for the sync and image download progress
 * on the cloud sync screen. A negative current value shows the bar as indeterminate.
 */
class SyncProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

	private val messageTextView = TextView(context)
	private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

	init {
		orientation = VERTICAL
		addView(messageTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
		addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
	}

	fun setProgressMessage(message: String?) {
		messageTextView.text = message
	}

	fun setProgressCurrentAndMaximum(current: Int, maximum: Int) {
		if (current < 0) {
			progressBar.isIndeterminate = true
			return
		}
		progressBar.isIndeterminate = false
		progressBar.max = maximum
		progressBar.progress = current
	}

	fun setProgress(current: Int, maximum: Int) {
		setProgressCurrentAndMaximum(current, maximum)
	}

	fun setDone() {
		progressBar.isIndeterminate = false
		progressBar.progress = progressBar.max
		messageTextView.text = "Done"
	}
}
