/*
 * Inflates the expired_bar layout into this FrameLayout, shows an underlined "Renew now" label and
 * forwards taps on its container to myClickListener, passing the container view. The expiry
 * message is rewritten by updateTextWith, which can be called any time after construction because
 * init binds every view.
 */
package com.renvinia.android.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renvinia.R

class ExpiredBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var myClickListener: View.OnClickListener? = null

    private val yourSubscriptionExpiredTextView: TextView
    private val renewNowLayout: ViewGroup
    private val renewNowTextView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.expired_bar, this, true)

        yourSubscriptionExpiredTextView = findViewById(R.id.yourSubscriptionExpiredTextView)!!

        renewNowLayout = findViewById(R.id.renewNowLayout)!!
        // The lambda reads myClickListener when the tap happens, so a listener assigned after
        // construction still gets clicks; with none set, taps do nothing.
        renewNowLayout.setOnClickListener { myClickListener?.onClick(renewNowLayout) }

        renewNowTextView = findViewById(R.id.renewNowTextView)!!

        val renewNowStringBuilder = SpannableStringBuilder()
        val underlineSpan = UnderlineSpan()
        val startIndex = renewNowStringBuilder.length
        renewNowStringBuilder.append("Renew now")
        val endIndex = renewNowStringBuilder.length
        // The builder starts empty, so the span runs from 0 to 9 and underlines the whole label.
        renewNowStringBuilder.setSpan(underlineSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        renewNowTextView.text = renewNowStringBuilder
    }

    fun updateTextWith(daysBack: Int) {
        // Only exactly 1 drops the plural: 1 gives "1 day ago", while 0 or 3 give "days".
        yourSubscriptionExpiredTextView.text = "Your subscription\nexpired $daysBack day${if (daysBack == 1) "" else "s"} ago"
    }
}
