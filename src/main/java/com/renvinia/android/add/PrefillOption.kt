package com.renvinia.android.add

import android.graphics.Rect
import com.renvinia.android.entity.UdfDefinitionBase

/**
 * One field the prefill screen can show: its label, the identifier it is stored under, whether it
 * takes a whole row, its height in dp (or a LayoutParams constant such as WRAP_CONTENT) and its
 * margins in dp. UDF options carry their definition.
 */
class PrefillOption @JvmOverloads constructor(
    val title: String,
    val identifier: String,
    val needsFullWidth: Boolean,
    val heightDp: Int,
    val marginsDp: Rect,
    val udfDefinition: UdfDefinitionBase? = null
)
