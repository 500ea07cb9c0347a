/*
 * A Preference whose widget is a switch greys out its title and summary and passes each toggle to
 * onPreferenceChangeListener. setChecked may run before or after binding. It sets the bound switch
 * directly, or else stores a deferred value for onBindViewHolder to apply.
 */
package com.renvinia.android.preferences

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.renvinia.javamobile.android.books.R

class DisablePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 2130969743,
    defStyleRes: Int = 0
) : Preference(
    context, attrs, defStyleAttr, defStyleRes
)
{
  init
  {
    widgetLayoutResource = R.layout.disable_preference_widget
  }

  private var deferredIsChecked: Boolean? = null
  private var isCheckedValue: Boolean? = null
  private var switch : SwitchCompat? = null
  private var titleView : TextView? = null

  fun setChecked(isChecked: Boolean)
  {
    isCheckedValue = isChecked
    val switch = switch
    // The tag check skips a recycled switch that is now bound to a different preference.
    if(switch != null && switch.tag === this)
    {
      switch.setChecked(isChecked)
    }
    else
    {
      deferredIsChecked = isChecked
    }
  }

  override fun onBindViewHolder(holder: PreferenceViewHolder)
  {
    super.onBindViewHolder(holder)

    val switch = holder.findViewById(R.id.switchCompat) as SwitchCompat
    this.switch = switch
    switch.tag = this
    // The listener is cleared so restoring isCheckedValue stays silent. The deferred value is
    // applied after the listener is reattached, so that change does reach
    // onPreferenceChangeListener.
    switch.setOnCheckedChangeListener(null)
    if(deferredIsChecked == null)
    {
      isCheckedValue?.let { switch.setChecked(it) }
    }
    switch.setOnCheckedChangeListener { _, isChecked ->
      isCheckedValue = isChecked
      val changeListener = onPreferenceChangeListener
      changeListener?.onPreferenceChange(this, isChecked)
    }
    deferredIsChecked?.let {
      switch.setChecked(it)
      deferredIsChecked = null
    }

    val titleView = holder.findViewById(android.R.id.title) as? TextView
    val summaryView = holder.findViewById(android.R.id.summary) as? TextView
    titleView?.isEnabled = false
    summaryView?.isEnabled = false
  }
}
