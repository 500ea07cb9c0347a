/*
 * Holds one search result in a process-wide mutable slot that is null until assigned.
 */
package com.renvinia.android.add

import com.renvinia.android.CoreSearchResultBooks

class MissingBarcodeResultBooks {
  companion object {
    var result: CoreSearchResultBooks? = null
  }
}
