/*
 * Shows one titled price row: the value formatted in the given currency, or a dash when there is
 * none, next to a refresh button that reports clicks to the listener. While loading, a progress
 * bar takes the refresh button's place. Child views are looked up once during construction, and
 * the property setters write straight to them.
 */
package com.renvinia.android.edit

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import com.renvinia.android.util.CLZCurrency
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.books.R
import java.math.BigDecimal

class EditCorePriceView(context: Context, private val fieldTitle: String, private val currency: CLZCurrency, var listener: Listener) : FrameLayout(context), Clearable, Validatable {

    private lateinit var titleTextView: TextView
    private lateinit var valueTextView: TextView
    private lateinit var refreshImageButton: ImageButton
    private lateinit var progressBar: ProgressBar

    /**
     * While set, the refresh button stays hidden, also after a showLoading call.
     */
    var forceRefreshButtonHidden = false
        set(hidden) {
            field = hidden
            if (hidden) {
                refreshImageButton.visibility = View.GONE
            } else {
                refreshImageButton.visibility = View.VISIBLE
            }
        }

    /**
     * Only the strike-through bit is toggled, so other paint flags survive. For example, flags
     * 0x81 become 0x91 when set and return to 0x81 when cleared.
     */
    var setStrikeThrough = false
        set(value) {
            field = value
            if (value) {
                valueTextView.paintFlags = valueTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                valueTextView.paintFlags = valueTextView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        }

    var value: BigDecimal? = null
        set(value) {
            field = value

            if (value == null) {
                valueTextView.text = "-"
            } else {
                valueTextView.text = PriceStringUtils.toPriceStringWithCurrency(value, currency)
            }
        }

    /**
     * Property initializers run before this block and assign backing fields without calling the
     * custom setters, so no setter touches a lateinit view before init() assigns it.
     */
    init {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.edit_corevalue, this, true)

        titleTextView = findViewById(R.id.titleTextView)!!
        valueTextView = findViewById(R.id.valueTextView)!!
        refreshImageButton = findViewById(R.id.refreshImageButton)!!
        progressBar = findViewById(R.id.progressBar)!!

        titleTextView.text = fieldTitle

        refreshImageButton.setOnClickListener { listener.didPushUpdateValueButton() }

        // The row starts idle: the progress bar is hidden, and the refresh button is shown unless
        // forceRefreshButtonHidden is already set.
        showLoading(false)

        val layoutTransition = LayoutTransition()
        setLayoutTransition(layoutTransition)

        val typedValue = TypedValue()
        // The attribute is resolved through references, and its data word is applied as a packed
        // color.
        context.theme.resolveAttribute(com.renvinia.R.attr.themedEditMultipleBackground, typedValue, true)
        val color = typedValue.data
        setBackgroundColor(color)
    }

    /**
     * Clearing goes through the value setter, so the text shows the dash as well.
     */
    override fun clearValue() {
        value = null
    }

    /**
     * While loading, the refresh button is always hidden. When loading ends, it comes back only if
     * forceRefreshButtonHidden is false.
     */
    fun showLoading(loading: Boolean) {
        if (loading) {
            progressBar.visibility = View.VISIBLE
            refreshImageButton.visibility = View.GONE
        } else {
            progressBar.visibility = View.GONE
            refreshImageButton.visibility = if (forceRefreshButtonHidden) View.GONE else View.VISIBLE
        }
    }

    override fun validateValue() {
        //TODO is there a valid way this can become invalid?
    }

    interface Listener {
        fun didPushUpdateValueButton()
    }
}
