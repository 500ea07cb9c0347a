package com.renvinia.android.util

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

class ResourceHelper {
    companion object {
        /**
         * The colour the current theme gives this attribute.
         */
        @ColorInt
        fun getColorForAttr(context: Context, @AttrRes attr: Int): Int = ThemeUtil.getColorFromAttr(context, attr)
    }
}
