package com.renvinia.android.edit

import com.renvinia.android.entity.Book

/**
 * A date field of the multiple-edit screen for books, as the date picker listener sees it.
 */
typealias EditMultipleFragmentBooksDateView = EMEditDateView<Book>

/** The same date field, as the purchase date's picker listener sees it. */
typealias BookDateView = EMEditDateView<Book>
