package com.renvinia.android.util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

/**
 * Reads values of the current theme's attributes.
 */
object ThemeUtil {
    @JvmStatic
    @ColorInt
    fun getTextColorPrimary(context: Context): Int = getColorFromAttr(context, android.R.attr.textColorPrimary)

    @JvmStatic
    @ColorInt
    fun getTextColorSecondary(context: Context): Int = getColorFromAttr(context, android.R.attr.textColorSecondary)

    /**
     * Works for attributes holding a colour or a colour resource (a colour state list gives its
     * default colour).
     */
    @JvmStatic
    @ColorInt
    fun getColorFromAttr(context: Context, @AttrRes attr: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return if (typedValue.resourceId != 0) {
            ContextCompat.getColor(context, typedValue.resourceId)
        } else {
            typedValue.data
        }
    }

    /**
     * 0 when the theme does not set the attribute.
     */
    @JvmStatic
    fun getResourceIdFromAttr(context: Context, @AttrRes attr: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return typedValue.resourceId
    }
}
