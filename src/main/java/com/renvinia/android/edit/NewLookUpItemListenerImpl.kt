package com.renvinia.android.edit

import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerDialogFragment

/**
 * For screens that show pickers as their own dialogs: a tap on the field opens the picker of
 * lookUpItemClass's pick list through pickerListener, and the picked name becomes the field's value.
 */
class NewLookUpItemListenerImpl<T>(
    private val lookUpItemClass: Class<T>,
    appConstants: AppConstants,
    database: Database,
    private val pickerListener: LookUpItemPickerListener
) : EditLookUpItem.LookUpItemFieldListener {
    override fun onLookUpItemFieldClicked(item: EditLookUpItem) {
        val pickListInfo = CLZApplication.instance.pickListInfoProvider.getPickListInfoForClass(lookUpItemClass)
        val picker = SingleLookUpItemPickerDialogFragment.newInstance(pickListInfo, item.value)
        picker.onPicked = { item.value = it.displayName }
        pickerListener.popUpFragment(picker, "FRAGMENT_TAG_LOOKUP_ITEM_PICKER")
    }
}
