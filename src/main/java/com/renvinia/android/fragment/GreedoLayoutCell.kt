/*
 * A cell view that stacks an image, a selection tint and a highlight border, each laid out over
 * the cell's full area. The theme's selectable-item background is drawn as the foreground on top
 * of all three.
 */
package com.renvinia.android.fragment

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.renvinia.R

class GreedoLayoutCell @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    val imageView = ImageView(context)
    val selectionView = View(context)
    val highlightView = View(context)

    init {
        // Add order sets drawing order: the image at the bottom, then the selection tint, then the
        // highlight border on top.
        addView(imageView)
        addView(selectionView)
        addView(highlightView)

        val backgroundResource = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, backgroundResource, true)
        foreground = ResourcesCompat.getDrawable(context.resources, backgroundResource.resourceId, context.theme)

        val selectedColor = TypedValue()
        context.theme.resolveAttribute(R.attr.themedMainCellSelectionOverlayColor, selectedColor, true)
        selectionView.setBackgroundColor(selectedColor.data)

        highlightView.setBackgroundResource(R.drawable.main_cell_highlight_border)
    }

    /**
     * Each child is placed from 0,0 to the cell's own width and height, so all three overlap
     * exactly.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        imageView.layout(0, 0, width, height)
        selectionView.layout(0, 0, width, height)
        highlightView.layout(0, 0, width, height)
    }
}
