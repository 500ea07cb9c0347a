/*
 * Shows a list of text values as removable chips inside a ChipGroup, followed by an add chip, and
 * exposes them as a lookup-item form field. setValues rebuilds every chip from strings. Close
 * clicks, replaceValueAt and clearValue also change what is shown, and each of these then notifies
 * onValueChangedListener. The chip texts are the only store of the values: values reads them back,
 * and getUdfValue wraps them as SimpleLookupItems. Clicks on the add chip, and on value chips when
 * isEditable, are passed to listener.
 */
package com.renvinia.android.edit

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.database.SimpleLookupItem
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class EditMultipleLookUpItem : LinearLayout, Clearable, Validatable, UdfEditField {

	/**
	 * Callbacks for the host; replaceAt is the clicked chip's current position in valueChips.
	 */
	interface MultipleLookUpItemFieldListener {
		fun onEditRowClick(v: EditMultipleLookUpItem, replaceAt: Int)
		fun onAddChipClicked(v: EditMultipleLookUpItem)
	}

	var fieldName: String = ""
	var fieldId: String? = null
		get() = field ?: fieldName
	/**
	 * Read by setValues and closeClicked when they bind value chips; changing it does not restyle
	 * chips already shown.
	 */
	var isEditable: Boolean = false
	var listener: MultipleLookUpItemFieldListener? = null

	private lateinit var chipGroup: ChipGroup
	private lateinit var addChip: Chip
	private lateinit var fieldTitleTextView: TextView
	var addChipTitle: String? = null
		set(mTitle) {
			field = mTitle
			if (::addChip.isInitialized) addChip.text = mTitle
		}
	var onValueChangedListener: OnValueChangedListener<EditMultipleLookUpItem>? = null
	/**
	 * Holds the value chips in display order, without the add chip; an index here is what
	 * onEditRowClick reports.
	 */
	val valueChips: MutableList<Chip> = ArrayList()

	constructor(
		context: Context, fieldTitle: String, editable: Boolean, l: MultipleLookUpItemFieldListener?
	) : super(context, null, R.attr.materialTextViewStyleOutlinedBox) {
		// fieldName must be set before init, because init copies it into the title view; the XML
		// constructors leave it empty.
		fieldName = fieldTitle
		listener = l
		isEditable = editable
		init()
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, R.attr.materialTextViewStyleOutlinedBox) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
		init()
	}

	private fun init() {

		orientation = VERTICAL

		// attachToRoot true puts the layout's views inside this LinearLayout, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.edit_multiple_lookupitem, this, true)
		setBackgroundResource(R.drawable.edit_border)
		chipGroup = findViewById(R.id.chip_group)!!
		fieldTitleTextView = findViewById(R.id.fieldTitleTextView)!!
		fieldTitleTextView.text = fieldName

		addChip = Chip(getContext())
		addChip.id = View.generateViewId()
		// During construction addChipTitle is still null, so the chip starts as "Add" until the
		// setter replaces the text.
		if (addChipTitle != null) {
			addChip.text = addChipTitle
		} else {
			addChip.text = "Add"
		}
		addChip.chipIcon = getContext().getDrawable(R.drawable.ic_add16)
		addChip.chipIconSize = CLZUtils.convertDpToPixel(16f)
		addChip.chipIconTint = ColorStateList.valueOf(context.getColor(R.color.colorAccent))
		var typedValue = TypedValue()
		var theme = context.theme
		// With resolveRefs true, typedValue.data holds the resolved colour, used for both text and
		// icon tint, replacing the colorAccent tint set above.
		theme.resolveAttribute(R.attr.themedAddChipTextColor, typedValue, true)
		addChip.setTextColor(typedValue.data)
		addChip.chipIconTint = ColorStateList.valueOf(typedValue.data)
		typedValue = TypedValue()
		theme = context.theme
		theme.resolveAttribute(R.attr.themedAddChipColor, typedValue, true)
		addChip.chipBackgroundColor = ColorStateList.valueOf(typedValue.data)
		addChip.setOnClickListener { onAddChipClick(this, it) }
		val params = LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
		)
		// The add chip is the only child until setValues puts value chips ahead of it.
		chipGroup.addView(addChip, params)


	}

	private fun onAddChipClick(v: EditMultipleLookUpItem, view: View) {
		v.listener?.onAddChipClicked(v)
	}

	fun setTitle(title: String) {
		fieldTitleTextView.text = title
	}

	/**
	 * Changes only the chip's text, and its close and edit listeners stay bound to the same
	 * position. An index outside valueChips leaves the chips untouched, but the listener is still
	 * notified.
	 */
	fun replaceValueAt(replaceAt: Int, replaceWith: String) {

		val frag = valueChips.getOrNull(replaceAt)
		frag?.setText(replaceWith)

		if (onValueChangedListener != null) {
			onValueChangedListener!!.onValueChanged(this)
		}
	}

	fun setValues(newValues: List<String>) {
		// removeAllViews also detaches addChip, which is re-added after the loop so that it stays
		// last.
		chipGroup.removeAllViews()
		valueChips.clear()
		val params = LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
		)
		// i is captured per chip, so for ["a", "b"] tapping "b" reports replaceAt 1.
		var i = 0
		for (value in newValues) {
			val chip = Chip(context)
			chip.ellipsize = TextUtils.TruncateAt.END
			chip.id = View.generateViewId()
			valueChips.add(chip)
			chip.setOnCloseIconClickListener { onChipCloseClick(this, chip, it) }
			chip.isCloseIconVisible = true
			chip.text = value
			val typedValue = TypedValue()
			// Each value chip takes its background from themedEditChipColor in the current theme.
			context.theme.resolveAttribute(R.attr.themedEditChipColor, typedValue, true)
			chip.chipBackgroundColor = ColorStateList.valueOf(typedValue.data)
			chipGroup.addView(chip, params)
			if (isEditable) {
				val replaceAt = i
				chip.chipIcon = context.getDrawable(R.drawable.ic_edit16)
				chip.chipIconSize = CLZUtils.convertDpToPixel(16f)
				chip.chipIconTint = ColorStateList.valueOf(context.getColor(R.color.textColorSecondary))
				chip.setOnClickListener { listener?.onEditRowClick(this, replaceAt) }
			}
			i++
		}
		chipGroup.addView(addChip, params)
		if (onValueChangedListener != null) {
			onValueChangedListener!!.onValueChanged(this)
		}
	}


	private fun onChipCloseClick(v: EditMultipleLookUpItem, chip: Chip, view: View) {
		v.closeClicked(chip)
	}


	private fun closeClicked(chip: Chip) {
		// Removing a chip shifts the later chips down one place, so the indices they captured
		// earlier no longer match.
		chipGroup.removeView(chip)
		valueChips.remove(chip)
		// Re-bind the click listeners so the reported indices match the remaining chips
		var i = 0
		// For chips [a, b, c], closing a makes b report 0 and c report 1; without isEditable no
		// listener is attached.
		for (chip in valueChips) {
			val replaceAt = i
			if (isEditable) chip.setOnClickListener { listener?.onEditRowClick(this, replaceAt) }
			i++
		}
		if (onValueChangedListener != null) {
			onValueChangedListener!!.onValueChanged(this)
		}

	}

	override fun getView(): View {
		return this
	}

	override fun getUdfValue(): UdfValue<*> {
		// Each chip text becomes the first argument of a SimpleLookupItem, with null as the
		// second.
		return UdfValue(values.map { SimpleLookupItem(it, null)})
	}

	val values: List<String>
		get() = valueChips.map {it.text.toString() }

	override fun getTopOffsetDp(): Int {
		return 5
	}

	override fun setUdfValue(value: UdfValue<*>) {
		// value.value must be a list of SimpleLookupItem; the cast is unchecked, so another
		// element type fails only when displayName is read below.
		val simpleLookupItems: List<SimpleLookupItem> = value.value as List<SimpleLookupItem>

		setValues(simpleLookupItems.map {it.displayName })
	}

	override fun clearValue() {
		// Leaves only the add chip and notifies onValueChangedListener.
		setValues(emptyList())
	}

	override fun validateValue() {}

	override fun udfIsFullWidth(): Boolean {
		return true
	}

	override fun getLayoutParamHeightPx(): Int {
		return ViewGroup.LayoutParams.WRAP_CONTENT
	}

	override fun udfValidate() {
		// udfValidate and udfClear delegate to the Validatable and Clearable methods, so both
		// interfaces behave the same.
		validateValue()
	}

	override fun udfClear() {
		clearValue()
	}
}
