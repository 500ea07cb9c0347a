/*
 * Returns, on every call, the fragment it was given.
 */
package com.renvinia.android.edit

import androidx.fragment.app.Fragment

class FragmentProducer<out F : Fragment>(private val fragment: F) : () -> F {

    override fun invoke(): F {
        return fragment
    }
}
