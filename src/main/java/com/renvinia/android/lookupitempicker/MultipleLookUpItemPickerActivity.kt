package com.renvinia.android.lookupitempicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.renvinia.R
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.pojo.ManagePickListInfo

/**
 * What to pick from (a pick list or a UDF's items) and the values the field holds now, which are
 * shown selected.
 */
data class MultipleLookUpItemPickerActivityInput(
    val pickListInfo: ManagePickListInfo?,
    val udfDefinition: UdfDefinitionBase?,
    val values: List<String>?
)

/**
 * Picks any number of look-up items; the apply button returns the checked ones.
 */
open class MultipleLookUpItemPickerActivity : LookUpItemPickerActivity() {

    override val shouldShowApplyButton: Boolean = true

    private lateinit var fragment: MultipleLookUpItemPickerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager has restored the picker; only the listener and
        // the preselected values need setting again.
        fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_PICKER) as? MultipleLookUpItemPickerFragment
            ?: MultipleLookUpItemPickerFragment.newInstance(managePickListInfo, udfDefinition).also {
                supportFragmentManager.beginTransaction().add(R.id.fragment_root, it, FRAGMENT_TAG_PICKER).commit()
            }
        fragment.preselectedValues = intent.getStringArrayListExtra(INTENT_EXTRA_PRESELECTED_VALUES) ?: ArrayList()
        fragment.multipleLookUpItemPickerFragmentListener = MultipleLookUpItemPickerFragment.MultipleLookUpItemPickerFragmentListener { _, lookUpItems ->
            val resultIntent = pickerResultIntent(this)
            resultIntent.putExtra(PICKER_RESULT, lookUpItems.map { it.getId() }.toIntArray())
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun applyButtonPushed() {
        fragment.applyButtonPushed()
    }

    class Contract : ActivityResultContract<MultipleLookUpItemPickerActivityInput, List<ILookupItem>?>() {
        override fun createIntent(context: Context, input: MultipleLookUpItemPickerActivityInput): Intent {
            val intent = Intent(context, MultipleLookUpItemPickerActivity::class.java)
            input.pickListInfo?.let {
                intent.putExtra(INTENT_EXTRA_PICKLIST_INFO_IDENTIFIER, it.identifier)
            }
            input.udfDefinition?.let {
                intent.putExtra(INTENT_EXTRA_UDF_DEFINITION, it)
            }
            input.values?.let {
                intent.putStringArrayListExtra(INTENT_EXTRA_PRESELECTED_VALUES, ArrayList(it))
            }
            return intent
        }

        /**
         * Null when the picker was left without applying; a detail dialog shown on the way may
         * have set another result code.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): List<ILookupItem>? {
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return null
            }
            val ids = intent.getIntArrayExtra(PICKER_RESULT) ?: return null
            return lookUpItemsForPickerResult(intent, ids)
        }
    }
}
