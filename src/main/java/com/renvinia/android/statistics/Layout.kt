/*
 * Lists the layout options for statistics views, including an explicit no-layout value.
 */
package com.renvinia.android.statistics

enum class Layout {
    NO_LAYOUT, SINGLE_COLUMN, DOUBLE_COLUMN
}
