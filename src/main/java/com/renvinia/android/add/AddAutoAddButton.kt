/*
 * A compound add control that inflates an add button, a separator and an expand button into a
 * rounded frame. Both buttons stop any pulse before handing the click to addButtonListener.
 * Setting collectionStatus restyles all three child backgrounds from the status's resources.
 * pulse() builds one endlessly repeating colour animation on the add button. Cancelling it,
 * through a click or detaching from the window, ends it, which restores the status colours and
 * clears the animator so a later pulse can build a new one. The companion builds the default
 * button label from a quantity and a status.
 */
package com.renvinia.android.add

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import com.renvinia.R
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.view.RoundedFrameLayout
import com.google.android.material.animation.ArgbEvaluatorCompat

class AddAutoAddButton : RoundedFrameLayout {

    var addButtonListener: AddAutoAddButtonInterface? = null

    private var addButton: Button? = null
    private var expandButton: ImageButton? = null
    private var separator: View? = null

    private var valueAnimator: ValueAnimator? = null

    interface AddAutoAddButtonInterface {
        fun addButtonPushed(v: AddAutoAddButton)
        fun addButtonOptionButtonPushed()
    }

    var collectionStatus: CollectionStatus = CollectionStatus.IN_COLLECTION
        set(collectionStatus) {
            field = collectionStatus
            updateColors()
        }

    constructor(context: Context) : super(context) {
        inflateFromXml(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateFromXml(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateFromXml(context)
    }

    private fun inflateFromXml(context: Context) {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.add_auto_add_button, this, true)

        // The add and expand buttons use the platform ids button1 and button2 from the inflated
        // layout.
        addButton = findViewById<View>(android.R.id.button1) as Button?
        separator = findViewById(R.id.separator)
        expandButton = findViewById<View>(android.R.id.button2) as ImageButton?

        addButton?.setOnClickListener {
            stopPulse()

            val l = addButtonListener
            // With no listener set, the click still stops the pulse and shows an error toast
            // instead of adding.
            if (l == null) {
                Toast.makeText(context, "Error while adding: code 1", Toast.LENGTH_LONG).show()
            } else {
                l.addButtonPushed(this@AddAutoAddButton)
            }
        }

        expandButton?.setOnClickListener(View.OnClickListener {
            stopPulse()

            val listener = addButtonListener
            if (listener != null) {
                listener.addButtonOptionButtonPushed()
            }
        })

        // Clearing the transformation method shows the label exactly as set, without the button's
        // default transformation such as all-caps.
        addButton?.setTransformationMethod(null)

        // Assigning through the setter runs updateColors now that the child views exist, so the
        // initial backgrounds match IN_COLLECTION.
        collectionStatus = CollectionStatus.IN_COLLECTION
    }

    private fun updateColors() {
        addButton?.setBackgroundResource(collectionStatus.addButtonBackgroundResourceId)
        expandButton?.setBackgroundResource(collectionStatus.addButtonBackgroundResourceId)
        separator?.setBackgroundResource(collectionStatus.addButtonSeparatorBackgroundResourceId)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopPulse()
    }

    private fun stopPulse() {
        valueAnimator?.cancel()
    }

    fun pulse() {
        // Only one animator exists at a time; calling pulse while one is running does nothing.
        if (valueAnimator == null) {
            val resources = resources
            // Both colours are resolved once here, so changing collectionStatus during a pulse
            // does not change the pulse colours.
            val listBarColor = resources.getColor(collectionStatus.listBarColor, getContext().getTheme())
            val pressedColor = resources.getColor(collectionStatus.pressedColorId, getContext().getTheme())

            // The three values fade from the list-bar colour to the pressed colour and back, so
            // each two-second cycle begins and ends on the same colour.
            valueAnimator = ValueAnimator.ofObject(
                        ArgbEvaluatorCompat(),
                        Integer.valueOf(listBarColor),
                        Integer.valueOf(pressedColor),
                        Integer.valueOf(listBarColor)
                    ).apply {
                        setDuration(2000)
                        repeatCount = ValueAnimator.INFINITE
                        setEvaluator(ArgbEvaluatorCompat())
                        interpolator = LinearInterpolator()

                        setIntValues()

                        addUpdateListener(ValueAnimator.AnimatorUpdateListener { valueAnimator -> addButton?.setBackgroundColor(valueAnimator.animatedValue as Int) })
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animator: Animator) {

                            }

                            // Cancel also reaches onAnimationEnd, so stopPulse restores the status
                            // backgrounds that the per-frame colour overwrote and frees the slot
                            // for the next pulse.
                            override fun onAnimationEnd(animator: Animator) {
                                updateColors()
                                this@AddAutoAddButton.valueAnimator = null
                            }

                            override fun onAnimationCancel(animator: Animator) {

                            }

                            override fun onAnimationRepeat(animator: Animator) {

                            }
                        })
                    }

            // Posting defers the start until the view's message queue runs the runnable, and it
            // uses whichever animator is current at that time.
            post(Runnable { valueAnimator?.start() })
        }
    }


    /**
     * Enabled state is passed on to each child so that the buttons themselves stop taking clicks.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        addButton?.setEnabled(enabled)
        expandButton?.setEnabled(enabled)
        separator?.isEnabled = enabled
    }


    // Helper Methods

    fun setButtonText(text: String) {
        addButton?.text = text
    }

    companion object {

        @JvmStatic
        fun getDefaultAddAutoButtonStringFor(quantity: Int, collectionStatus: CollectionStatus): String {
            val addCountString = if (quantity > 1) "$quantity "
            else ""

            return when (collectionStatus) {
                CollectionStatus.IN_COLLECTION -> "Add $addCountString" + "to Collection"
                CollectionStatus.ON_WISH_LIST -> "Add $addCountString" + "to Wish List"
                CollectionStatus.ON_ORDER -> "Add $addCountString" + "as On Order"
                CollectionStatus.FOR_SALE -> "Add $addCountString" + "as For Sale"
                CollectionStatus.NOT_IN_COLLECTION -> "Add $addCountString" + "as Not in Collection"
                CollectionStatus.SOLD -> "Add $addCountString" + "as Sold"
                else -> ""
            }
        }
    }
}
