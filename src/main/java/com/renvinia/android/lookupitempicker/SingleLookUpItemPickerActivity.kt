package com.renvinia.android.lookupitempicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.pojo.ManagePickListInfo

/**
 * What to pick from (a pick list or a UDF's items) and the value the field holds now, which is
 * shown selected.
 */
data class SingleLookUpItemPickerActivityInput(
    val pickListInfo: ManagePickListInfo?,
    val udfDefinition: UdfDefinitionBase?,
    val selectedValue: String?
)

/**
 * Picks one look-up item and returns it; a tap on a row closes the screen.
 */
open class SingleLookUpItemPickerActivity : LookUpItemPickerActivity() {

    override val shouldShowApplyButton: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager has restored the picker; only the listener and
        // the preselected values need setting again.
        val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_PICKER) as? SingleLookUpItemPickerFragment
            ?: SingleLookUpItemPickerFragment.newInstance(managePickListInfo, udfDefinition).also {
                supportFragmentManager.beginTransaction().add(R.id.fragment_root, it, FRAGMENT_TAG_PICKER).commit()
            }
        fragment.preselectedValues = intent.getStringArrayListExtra(INTENT_EXTRA_PRESELECTED_VALUES) ?: ArrayList()
        fragment.singleLookUpItemPickerFragmentListener = SingleLookUpItemPickerFragment.SingleLookUpItemPickerFragmentListener { _, lookUpItem ->
            val resultIntent = pickerResultIntent(this)
            resultIntent.putExtra(PICKER_RESULT, lookUpItem.getId())
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun applyButtonPushed() {
    }

    class Contract : ActivityResultContract<SingleLookUpItemPickerActivityInput, ILookupItem?>() {
        override fun createIntent(context: Context, input: SingleLookUpItemPickerActivityInput): Intent {
            val intent = Intent(context, SingleLookUpItemPickerActivity::class.java)
            input.pickListInfo?.let {
                intent.putExtra(INTENT_EXTRA_PICKLIST_INFO_IDENTIFIER, it.identifier)
            }
            input.udfDefinition?.let {
                intent.putExtra(INTENT_EXTRA_UDF_DEFINITION, it)
            }
            if (!input.selectedValue.isNullOrEmpty()) {
                intent.putStringArrayListExtra(INTENT_EXTRA_PRESELECTED_VALUES, arrayListOf(input.selectedValue))
            }
            return intent
        }

        /**
         * Null when the picker was left without picking; a detail dialog shown on the way may
         * have set another result code.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): ILookupItem? {
            if (resultCode != Activity.RESULT_OK || intent == null || !intent.hasExtra(PICKER_RESULT)) {
                return null
            }
            return lookUpItemsForPickerResult(intent, intArrayOf(intent.getIntExtra(PICKER_RESULT, 0))).firstOrNull()
        }
    }
}

/**
 * The result names the picked items by id, together with the pick list or UDF definition they
 * came from, since the items themselves can't travel in an Intent.
 */
internal fun pickerResultIntent(activity: LookUpItemPickerActivity): Intent {
    val resultIntent = Intent()
    activity.managePickListInfo?.let {
        resultIntent.putExtra(LookUpItemPickerActivity.INTENT_EXTRA_PICKLIST_INFO_IDENTIFIER, it.identifier)
    }
    activity.udfDefinition?.let {
        resultIntent.putExtra(LookUpItemPickerActivity.INTENT_EXTRA_UDF_DEFINITION, it)
    }
    return resultIntent
}

/**
 * Loads the items with the given ids again, in the given order. As in the picker, the pick list
 * wins over the UDF definition; ids no longer found are left out.
 */
internal fun lookUpItemsForPickerResult(intent: Intent, ids: IntArray): List<ILookupItem> {
    val helper = CLZApplication.instance.database.getHelper()
    val pickListIdentifier = intent.getStringExtra(LookUpItemPickerActivity.INTENT_EXTRA_PICKLIST_INFO_IDENTIFIER)
    if (pickListIdentifier != null) {
        val lookupItemClass = CLZApplication.instance.pickListInfoProvider.getPickListInfoForIdentifier(pickListIdentifier)!!.lookupItemClass
        return ids.asList().mapNotNull { helper.getLookUpItemWithId(it, lookupItemClass) }
    }
    val udfDefinition = intent.getSerializableExtra(LookUpItemPickerActivity.INTENT_EXTRA_UDF_DEFINITION) as? UdfDefinitionBase
        ?: return emptyList()
    return ids.asList().mapNotNull { helper.udfGetLookupItemById(udfDefinition, it) }
}
