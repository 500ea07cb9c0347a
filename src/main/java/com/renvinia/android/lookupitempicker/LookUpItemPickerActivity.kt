/*
 * Provides the shared base screen for picking look-up items. onCreate reads a pick list identifier
 * and a user-defined field definition from the launching intent, titles the toolbar after
 * whichever is present, and shows or hides the apply button as the subclass decides. Subclasses
 * supply the apply action and the visibility flag. The companion constants name the intent extras,
 * the result key and the picker fragment tag shared with callers.
 */
package com.renvinia.android.lookupitempicker

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.renvinia.android.database.Database
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.picklists.PickListInfoProvider
import com.renvinia.android.pojo.ManagePickListInfo
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

abstract class LookUpItemPickerActivity : DialogWhenLargeActivity() {

	private val database: Database = CLZApplication.instance.database
	/**
	 * Assigned at the start of onCreate, ahead of super.onCreate; reading it before onCreate
	 * throws because it is lateinit.
	 */
	lateinit var pickListInfoProvider: PickListInfoProvider
	/**
	 * Stays null when the intent carries no pick list identifier.
	 */
	var managePickListInfo: ManagePickListInfo? = null
	/**
	 * Stays null when the intent carries no field definition or one of another type.
	 */
	var udfDefinition: UdfDefinitionBase? = null

	private var toolbar: Toolbar? = null
	private lateinit var applyButton: Button

	/**
	 * Only the apply button triggers this here, and that button is clickable only when
	 * shouldShowApplyButton was true during onCreate.
	 */
	abstract fun applyButtonPushed()
	abstract val shouldShowApplyButton: Boolean

	override fun onCreate(savedInstanceState: Bundle?) {
		this.pickListInfoProvider = CLZApplication.instance.pickListInfoProvider

		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_lookupitempicker)

		toolbar = findViewById(R.id.toolbar)
		setSupportActionBar(toolbar)

		applyButton = findViewById(R.id.applyButton)!!
		applyButton.setOnClickListener { view -> this.applyButtonPushed() }

		getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)

		val pickListIdentifier: String? = getIntent().getStringExtra(INTENT_EXTRA_PICKLIST_INFO_IDENTIFIER)
		if (pickListIdentifier != null) {
			// The !! makes an identifier the provider does not know fail here rather than later.
			this.managePickListInfo = pickListInfoProvider.getPickListInfoForIdentifier(pickListIdentifier)!!
			if (getSupportActionBar() != null) {
				getSupportActionBar()!!.setTitle("Select " + managePickListInfo!!.title)
			}
		}

		// This is read after the pick list title, so when both extras are present the field
		// definition's name becomes the title.
		this.udfDefinition = getIntent().getSerializableExtra(INTENT_EXTRA_UDF_DEFINITION) as? UdfDefinitionBase
		if (udfDefinition != null) {
			if (getSupportActionBar() != null) {
				getSupportActionBar()!!.setTitle("Select " + udfDefinition!!.name)
			}
		}

		if (shouldShowApplyButton) {
			applyButton.setVisibility(View.VISIBLE)
		} else {
			applyButton.setVisibility(View.GONE)
		}

		val view = findViewById<View>(R.id.coordinatorLayout)!!

		// Only the top padding changes: the system bar inset is added to the recorded top padding
		// so content clears the status bar, while the other sides keep their current values.
		view.doOnApplyWindowInsetsPadding { v, windowInsets, relativePadding ->
			val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
			v.setPadding(v.paddingLeft, relativePadding.top + insets.top, v.paddingRight, v.paddingBottom)
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.getItemId()) {
			android.R.id.home -> {
				// The toolbar's up arrow behaves exactly like the back button.
				onBackPressedDispatcher.onBackPressed()
				return true
			}
		}

		return super.onOptionsItemSelected(item)
	}

	companion object {
		const val INTENT_EXTRA_PICKLIST_INFO_IDENTIFIER = "INTENT_EXTRA_PICKLIST_INFO_IDENTIFIER"
		const val INTENT_EXTRA_UDF_DEFINITION = "INTENT_EXTRA_UDF_DEFINITION"
		const val PICKER_RESULT = "PICKER_RESULT"
		const val INTENT_EXTRA_PRESELECTED_VALUES = "INTENT_EXTRA_PRESELECTED_VALUES"

		const val FRAGMENT_TAG_PICKER = "FRAGMENT_TAG_PICKER"
	}
}
