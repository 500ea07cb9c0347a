/*
 * A bordered frame built on the same layout binding as the name list field, with a settable title.
 * As a form field it always reports UdfValue(0), ignores setUdfValue, and clearing or validating
 * changes nothing.
 */
package com.renvinia.android.edit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.renvinia.R
import com.renvinia.databinding.EditNameListFieldBinding

/**
 * JvmOverloads gives both (Context) and (Context, AttributeSet) constructors, the second being the
 * one layout inflation calls.
 */
class EditPersonListField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) , Clearable, Validatable, UdfEditField {
    val binding: EditNameListFieldBinding

    init {
        binding = EditNameListFieldBinding.inflate(LayoutInflater.from(context), this)
        setBackgroundResource(R.drawable.edit_border)
    }

    fun setTitle(title: String) {
        binding.titleTextView.text = title
    }


    override fun clearValue() {
    }

    override fun getLayoutParamHeightPx() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getTopOffsetDp(): Int {
        return 5
    }

    override fun getView(): View {
        return this
    }

    override fun getUdfValue() = UdfValue(0)


    override fun setUdfValue(value: UdfValue<*>) {
        // Do nothing
    }

    override fun udfIsFullWidth() = true

    /**
     * udfClear and udfValidate forward to clearValue and validateValue, which are both empty here.
     */
    override fun udfClear() {
        clearValue()
    }

    override fun udfValidate() {
        validateValue()
    }

    override fun validateValue() {
    }
}
