package com.renvinia.android.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.renvinia.android.database.PartialResult

/**
 * The web view of one detail page. It remembers which collectible it shows, so link handlers know
 * the collectible a tapped link belongs to.
 */
open class DetailWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    var partialResult: PartialResult? = null
}
