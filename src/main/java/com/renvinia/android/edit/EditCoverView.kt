/*
 * Builds a vertical view for one cover: a centred title, the cover image, and a row of icon
 * buttons plus an optional custom-cover switch. Button taps and a long press on the image are
 * forwarded to the listener together with this view. A pending change lives in coverToSave and
 * shouldClearCoverOnSave; setting coverToSave also updates the switch and the image, while
 * setStoredCover shows the saved cover and resets both. updateCoverImageViewWithPath decides which
 * buttons are visible and whether the switch can be used.
 */
package com.renvinia.android.edit

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.renvinia.CLZUtils
import com.renvinia.R

/**
 * One cover of the covers tab: the image, the gallery / camera / clear / crop buttons and the
 * custom-cover switch. The buttons only report to the listener; picking the image is the
 * fragment's job.
 */
class EditCoverView(context: Context, title: String, customCoverToggleSupport: Boolean, var listener: EditCoverViewListener?) : LinearLayout(context) {

    private val coverImageView: ImageView
    private val pickFromGalleryButton: AppCompatImageButton
    private val takePictureButton: AppCompatImageButton
    private val clearCoverButton: AppCompatImageButton
    private val cropCoverButton: AppCompatImageButton
    private val customCoverTextView: TextView
    /**
     * Public so the owning fragment can read and restore the custom-cover flag.
     */
    val customCoverSwitch: SwitchCompat

    /**
     * When true, saving removes the cover instead of storing coverToSave.
     */
    var shouldClearCoverOnSave: Boolean = false
    /**
     * Assigning null or an empty string marks the cover for clearing and turns the switch off;
     * assigning a path keeps it as pending, turns the switch on and shows that file.
     */
    var coverToSave: String? = null
        set(newCoverToSave) {
            if (TextUtils.isEmpty(newCoverToSave)) {
                shouldClearCoverOnSave = true
                field = null
                customCoverSwitch.isChecked = false
            } else {
                shouldClearCoverOnSave = false
                field = newCoverToSave
                customCoverSwitch.isChecked = true
            }
            // Runs after the switch is set, so for an empty value the switch ends up off and
            // disabled.
            updateCoverImageViewWithPath(newCoverToSave)
        }

    init {
        orientation = VERTICAL

        addView(TextView(context).apply {
            text = title
            gravity = Gravity.CENTER_HORIZONTAL
        }, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        coverImageView = ImageView(context).apply {
            setOnLongClickListener {
                // Returning true consumes the long press.
                listener?.onCoverLongPressed(this@EditCoverView)
                true
            }
        }
        val coverImageContainer = FrameLayout(context)
        coverImageContainer.addView(coverImageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(coverImageContainer, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
            setMarginsDp(4, 4)
            gravity = Gravity.CENTER_HORIZONTAL
        })

        val value = TypedValue()
        // One resolved borderless ripple background is used by all four buttons.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
        // The click lambdas read listener when clicked, so a listener assigned later still
        // receives the events.
        fun newButton(imageResource: Int, onClick: () -> Unit) = AppCompatImageButton(context).apply {
            setImageResource(imageResource)
            val padding = CLZUtils.convertDpToPixel(12)
            setPadding(padding, padding, padding, padding)
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)))
            setBackgroundResource(value.resourceId)
            setOnClickListener { onClick() }
        }
        // Inside these lambdas this is the EditCoverView, so the listener learns which cover was
        // tapped.
        pickFromGalleryButton = newButton(R.drawable.ic_folder_outline_24px) { listener?.getImageFromGalleryClicked(this) }
        takePictureButton = newButton(R.drawable.ic_camera_outline_24px) { listener?.getImageFromCameraClicked(this) }
        clearCoverButton = newButton(R.drawable.ic_clear) { listener?.onClearCoverClicked(this) }
        cropCoverButton = newButton(R.drawable.ic_crop_rotate_24px) { listener?.onCropCoverClicked(this) }

        val typedValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true)
        customCoverTextView = TextView(context).apply {
            text = "Custom Image"
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            setTextColor(typedValue.data)
        }
        customCoverSwitch = SwitchCompat(context)

        val buttonsWrapper = LinearLayout(context).apply { orientation = HORIZONTAL }
        for (button in listOf(pickFromGalleryButton, takePictureButton, clearCoverButton, cropCoverButton)) {
            buttonsWrapper.addView(button, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4)
            })
        }
        val customCoverWrapper = LinearLayout(context).apply { orientation = VERTICAL }
        customCoverWrapper.addView(customCoverTextView)
        customCoverWrapper.addView(customCoverSwitch)
        // Without toggle support the switch is hidden but is still checked and unchecked by the
        // code.
        customCoverWrapper.visibility = if (customCoverToggleSupport) View.VISIBLE else View.GONE
        buttonsWrapper.addView(customCoverWrapper, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
            setMarginsDp(4, 4)
        })
        addView(buttonsWrapper, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })
    }

    /**
     * Shows the stored cover and forgets any pending change.
     */
    fun setStoredCover(path: String?, hasCustomCover: Boolean) {
        // The setter marks a clear when given null, so the flag is reset right after to leave no
        // pending change.
        coverToSave = null
        shouldClearCoverOnSave = false
        updateCoverImageViewWithPath(path)
        // For an empty path updateCoverImageViewWithPath has already turned the switch off and
        // disabled it.
        if (!TextUtils.isEmpty(path)) {
            customCoverSwitch.isChecked = hasCustomCover
        }
    }

    /**
     * Decoding treats the file as 160 dpi and scales it to the screen density. An empty path shows
     * the placeholder and hides the clear and crop buttons.
     */
    fun updateCoverImageViewWithPath(newCoverPath: String?) {
        if (!TextUtils.isEmpty(newCoverPath)) {
            val options = BitmapFactory.Options()
            options.inDensity = 160
            // Example: a 600 by 1000 pixel file on a 480 dpi screen is decoded at three times that
            // size, 1800 by 3000.
            options.inTargetDensity = resources.displayMetrics.densityDpi
            options.inScaled = true

            coverImageView.setImageBitmap(null)
            // decodeFile returns null for a file it cannot decode, which leaves the view empty
            // while the clear and crop buttons stay visible.
            coverImageView.setImageBitmap(BitmapFactory.decodeFile(newCoverPath!!, options))

            clearCoverButton.visibility = View.VISIBLE
            cropCoverButton.visibility = View.VISIBLE
            // The switch becomes usable again but keeps its checked state.
            customCoverSwitch.isEnabled = true
        } else {
            coverImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cover_placeholder_large))
            clearCoverButton.visibility = View.GONE
            cropCoverButton.visibility = View.GONE
            // Without an image the custom-cover flag is forced off and locked.
            customCoverSwitch.isChecked = false
            customCoverSwitch.isEnabled = false
        }
    }
}
