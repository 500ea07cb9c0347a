package com.renvinia.android.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renvinia.android.fragment.PopUpDialogFragment

/**
 * Pop-up whose content a subclass builds in getContent. It opens beside the source view, on the
 * side named by its anchor.
 */
abstract class CustomContentDialogFragment : PopUpDialogFragment() {

    enum class Anchor {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    fun setAnchor(anchor: Anchor) {
        position = Position.valueOf(anchor.name)
    }

    abstract fun getContent(context: Context, container: ViewGroup?): ViewGroup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return getContent(inflater.context, container)
    }
}
