package com.renvinia.android.fragment

import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments. Services are reached through CLZApplication.instance; nothing is
 * injected here, because the RoboGuice module is never installed.
 */
abstract class RoboORMSherlockFragment : Fragment()
