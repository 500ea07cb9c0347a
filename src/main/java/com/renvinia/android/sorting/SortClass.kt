package com.renvinia.android.sorting

/**
 * The kind of value a sort option orders by.
 */
enum class SortClass {
    TEXT,
    NUMBER,
    DATE
}
