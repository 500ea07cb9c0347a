/*
 * A titled box, inflated from a layout, whose title and content are set as plain text and whose
 * border view reports taps to an optional listener. The listener receives the field itself, so one
 * listener can tell several fields apart.
 */
package com.renvinia.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvinia.R

class BoxedClickableField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

	val titleTextView: TextView
	val contentTextView: TextView
	val borderView: View

	var listener: Listener? = null

	init {
		LayoutInflater.from(context).inflate(R.layout.custom_edit_clickable, this, true)

		titleTextView = findViewById(R.id.titleTextView)!!
		contentTextView = findViewById(R.id.contentTextView)!!
		borderView = findViewById(R.id.borderView)!!

		// The listener is looked up on each tap; when it is null, taps do nothing.
		borderView.setOnClickListener { listener?.boxedClickableFieldDidClick(boxedClickableField = this) }
	}

	fun setContent(content: String) {
		contentTextView.text = content
	}

	fun setTitle(title: String) {
		titleTextView.text = title
	}

	interface Listener {
		fun boxedClickableFieldDidClick(boxedClickableField: BoxedClickableField?)
	}
}
