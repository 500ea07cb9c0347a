package com.renvinia.android.main

/** What the drawer header's account and subscription buttons ask of their host. */
interface DrawerHeaderViewListener {
    fun clzAccountButtonPushed(view: DrawerHeaderView)
    fun subscriptionButtonPushed(view: DrawerHeaderView)
}
