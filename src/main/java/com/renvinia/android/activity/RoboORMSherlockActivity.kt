package com.renvinia.android.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities. Services are reached through CLZApplication.instance; nothing is
 * injected here, because the RoboGuice module is never installed.
 */
abstract class RoboORMSherlockActivity : AppCompatActivity()
