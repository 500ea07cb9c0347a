/*
 * Adds an int number to a book result, with a comparator that orders results ascending by it.
 */
package com.renvinia.android.database

import java.util.Comparator

class PartialResultBooksNumber(type: Int) : PartialResultBooks(type) {

    var number: Int = 0

    companion object {
        @JvmField
        val COMPARATOR_NUMBER = Comparator<PartialResultBooksNumber> { o1, o2 -> o1.number - o2.number }
    }
}
