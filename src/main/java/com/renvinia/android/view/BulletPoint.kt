/*
 * A horizontal row with a bullet glyph in a fixed-width column and a text view that fills the
 * remaining width. Both views are built in code by init(), which each constructor calls.
 */
package com.renvinia.android.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.CLZUtils

internal class BulletPoint : LinearLayout {
	
	lateinit var bulletView: TextView
	lateinit var textView: TextView

	var typeFace = Typeface.NORMAL
	
	/**
	 * These values are read only inside init() during construction, so changing them later does
	 * not affect existing views.
	 */
	var bulletWidthDp = 16
	var textSizeDp = 14f

	@JvmOverloads constructor(context: Context, typeface: Int) : super(context) {
		// The style must be set before init(), which reads it when creating the text view.
		typeFace = typeface
		init()
	}

	@JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
		init()
	}
	
	fun init() {
		orientation = HORIZONTAL
		
		bulletView = TextView(context).also {
			it.text = "\u2022"
			it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp)
		}
		
		textView = TextView(context).also {
			it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp)
			it.setTypeface(bulletView.typeface, typeFace)
		}
		
		// -2 is wrap_content height; weight 0 keeps the bullet at its fixed width.
		bulletView.layoutParams = LayoutParams(CLZUtils.convertDpToPixel(bulletWidthDp), -2, 0f)
		addView(bulletView)
		
		// Zero width with weight 1 lets the text take whatever width the bullet leaves.
		textView.layoutParams = LayoutParams(0, -2, 1f)
		addView(textView)
	}
	
	fun setText(text: String) {
		textView.text = text
	}
}
