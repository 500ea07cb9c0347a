/*
 * Adds an int rating to a book result, with a comparator that orders results ascending by it.
 */
package com.renvinia.android.database

import java.util.Comparator

class PartialResultBooksMyRating(type: Int) : PartialResultBooks(type) {

    var myRating: Int = 0

    companion object {
        @JvmField
        val COMPARATOR_MY_RATING = Comparator<PartialResultBooksMyRating> { o1, o2 -> o1.myRating - o2.myRating }
    }
}
