package com.renvinia.android.workfragment

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * A fragment without a view that runs work for its host. It is retained across configuration
 * changes, so running work and its listener survive a rotation.
 */
abstract class WorkFragment : Fragment() {

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }
}
