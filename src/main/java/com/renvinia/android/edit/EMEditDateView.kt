package com.renvinia.android.edit

import android.content.Context
import android.view.View

/**
 * Date wrapper for a multi-item edit. The date picker is opened through the listener; a year of 0
 * means no date was entered.
 */
abstract class EMEditDateView<T>(context: Context, title: String) : EditMultipleField<T>(title) {
    private val editDateView = EditDateView(context, title)

    var listener: EditDateView.EditDateViewListener?
        get() = editDateView.editDateViewListener
        set(value) {
            editDateView.editDateViewListener = value
        }

    var year: Int
        get() = editDateView.dateYear
        set(value) {
            editDateView.dateYear = value
        }

    var month: Int
        get() = editDateView.dateMonth
        set(value) {
            editDateView.dateMonth = value
        }

    var day: Int
        get() = editDateView.dateDay
        set(value) {
            editDateView.dateDay = value
        }

    override fun hasContent(): Boolean = year > 0

    override fun getViewFor(context: Context): View = editDateView

    override fun validateValue() {}
}
