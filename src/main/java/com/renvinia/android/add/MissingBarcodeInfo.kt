/*
 * Mutable book record with title, authors, and optional publisher and year.
 */
package com.renvinia.android.add

data class MissingBarcodeInfo(
    var title: String,
    var authors: List<String>,
    var publisher: String?,
    var publicationYear: Int?
) {
  /**
   * Joined once at construction, so later changes to authors do not change it.
   */
  val authorString: String = authors.joinToString(", ")
}
