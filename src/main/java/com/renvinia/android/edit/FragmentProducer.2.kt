/*
 * Returns the same Fragment instance it was built with on every call.
 */
package com.renvinia.android.edit

import androidx.fragment.app.Fragment

class FragmentProducer constructor(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = this.fragment
}
