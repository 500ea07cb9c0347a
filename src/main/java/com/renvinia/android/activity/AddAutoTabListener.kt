/*
 * Receives callbacks from the add tabs and turns them into actions on the hosting AddAutoActivity.
 * Server errors become dialogs or the purchase screen. Add requests are checked against the
 * free-mode collectible cap before they reach the activity. Loading requests are counted so that
 * overlapping ones share a single dialog. Most callbacks end by asking the activity to refresh its
 * back callback, so back handling follows loading, selection and back stack changes. Database
 * counts run in the activity's lifecycleScope, so a pending check is cancelled if the activity is
 * destroyed.
 */
package com.renvinia.android.activity

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.showSafely
import com.renvinia.android.add.AddSearchResultsServiceOptions
import com.renvinia.android.add.PicassoWebImagePopUpFragment
import com.renvinia.android.edit.EditActivity
import com.renvinia.android.edit.EditPrefillValues
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.License
import com.renvinia.android.interf.AddTab
import com.renvinia.android.search.SearchResponse
import com.renvinia.android.util.CLZResponse
import kotlinx.coroutines.launch

class AddAutoTabListener constructor(private val activity: AddAutoActivity) : AddAutoActivity.AddTabListener {
  /**
   * Number of shouldShowLoading calls not yet matched by shouldHideLoading; the dialog is shown on
   * the step from 0 to 1 and hidden on the return to 0.
   */
  private var loadingRequests = 0

  override fun handleResponseError(response: CLZResponse) {
    val responseCode = response.responseCode
    // The code is mapped to a SearchResponse first, and the branches below are tested in order, so
    // the first match wins.
    val serverResponse = SearchResponse.getResponseForCode(responseCode)
    if (serverResponse == SearchResponse.INVALID_USER) {
      val frag = ThreeButtonDialogFragment.newInstance("Subscription required",
          "In order to use this online feature you need a valid subscription.", "Manage subscriptions", null, "Cancel", activity.mOnInvalidUserErrorListener)
      frag.showSafely(activity.supportFragmentManager, "FRAGMENT_TAG_INVALID_USER_ERROR")
    } else if (serverResponse == SearchResponse.INVALID_LOGIN || responseCode == 401) {
      val frag = ThreeButtonDialogFragment.newInstance("Not logged in",
          "Incorrect username/password combination", "Open login screen", null, "Cancel", activity.mOnInvalidLoginErrorListener)
      frag.showSafely(activity.supportFragmentManager, "FRAGMENT_TAG_INVALID_LOGIN_ERROR")
    } else if (serverResponse == SearchResponse.INVALID_RIGHTS) {
      val frag = ThreeButtonDialogFragment.newInstance("Subscription required",
          "In order to use this online feature you need a valid subscription.", "Manage subscriptions", null, "Cancel", activity.mOnInvalidRightsErrorListener)
      frag.showSafely(activity.supportFragmentManager, "FRAGMENT_TAG_INVALID_RIGHTS")
    } else if (serverResponse == SearchResponse.NO_CLZ_ACCOUNT_MATCHING_RECEIPT) {
      val frag = ThreeButtonDialogFragment.newInstance("Error",
          "Can't search Acme Catalog. To resolve this, please close the app, then restart.")
      frag.showSafely(activity.supportFragmentManager)
    } else if (serverResponse == SearchResponse.FREE_MODE_SEARCH_LIMIT_EXCEEDED) {
      // The free-mode limit opens the purchase screen instead of a dialog, with its result
      // returned under request code 3813.
      activity.startActivityForResult(Intent(activity, activity.appConstants.iapActivityClass), 3813)
    } else {
      // Default message
      val frag = ThreeButtonDialogFragment.newInstance("Error", response.responseMessage)
      frag.showSafely(activity.supportFragmentManager)
    }
  }

  override fun shouldAddSearchResults(results: List<CoreSearchResult>, status: CollectionStatus, options: AddSearchResultsServiceOptions) {
    if (activity.iapHelper.license.isInFreeMode) {
      activity.lifecycleScope.launch {
        // Free mode caps the number of collectibles
        val totalItemCount = activity.database.helper.getTotalNumberOfCollectibles()
        // Example: with a cap of 100 and 98 stored items, adding 3 results gives 101 and opens the
        // purchase screen, while adding 2 gives exactly 100 and is allowed.
        if (totalItemCount + results.size > activity.appConstants.freeModeMaxCollectibles) {
          activity.startActivity(Intent(activity, activity.appConstants.iapActivityClass))
        } else {
          activity.addSearchResults(results, status, options)
        }
      }
    } else {
      activity.addSearchResults(results, status, options)
    }
  }

  override fun showAddManually(prefillValues: EditPrefillValues?) {
    val license = activity.iapHelper.license
    activity.lifecycleScope.launch {
      if (license.isInFreeMode) {
        val totalItemCount = activity.database.helper.getTotalNumberOfCollectibles()

        // This uses >= because a manual add creates one item: with a cap of 100, 99 stored items
        // still allow it but 100 do not.
        if (totalItemCount >= activity.appConstants.freeModeMaxCollectibles) {
          activity.startActivity(Intent(activity, activity.appConstants.iapActivityClass))
          // Returns here so that neither the license pop-up nor the edit screen opens behind the
          // purchase screen.
          return@launch
        }
      }

      if (!license.canDoBasicAppStuff()) {
        shouldShowLicensePopUp(license)
      } else {
        val imageIndices = arrayOf<Int>()
        // Starts an empty add-manually edit with no collectible ids, and a missing prefill becomes
        // a default EditPrefillValues.
        val activityInput = EditActivity.EditActivityInput(activity.editActivityClass, collectibleIndex = 0, collectibleIds = imageIndices,
            editMode = EditActivity.EditMode.ADD_MANUALLY, editOptionIndex = activity.mAddIndex, prefillValues = prefillValues ?: EditPrefillValues()
        )
        // Nothing is launched while the activity has no launcher registered.
        activity.addManuallyActivityResultListener?.launch(activityInput)
      }
    }
  }

  override fun shouldShowAddAutoCollectionStatusDialogFragment(view: View) {
    activity.showAddAutoCollectionStatusDialogFragment(view)
  }

  override fun shouldShowFullCover(addTabAdapter: AddTab, url: String, thumbnailView: View) {
    // The tab and thumbnail view are not used; only the URL is passed to the pop-up.
    val fragment = PicassoWebImagePopUpFragment()
    fragment.setImageUrlString(url)
    fragment.showSafely(activity.supportFragmentManager, "popup")
  }

  override fun didAddManually(tab: AddTab, collectionID: Int) {
    activity.didAddManually()
    // The new item's ID is stored before recordResults is called.
    activity.mLastAddedID = collectionID
    activity.recordResults()
  }

  override fun shouldShowLicensePopUp(license: License) {
    activity.showLicensePopUp(license)
  }

  override fun shouldShowLoading() {
    if (loadingRequests == 0) {
      activity.showIndeterminateLoadingDialog()
    }

    ++loadingRequests

    // Back handling is refreshed on every call, even when the dialog was already showing.
    activity.updateBackCallback()
  }

  override fun shouldHideLoading() {
    --loadingRequests

    // The clamp absorbs an extra hide call. For example, 0 becomes -1 and is reset to 0, so the
    // next show still brings up the dialog.
    if (loadingRequests < 0) {
      loadingRequests = 0
    }

    if (loadingRequests == 0) {
      activity.hideIndeterminateLoadingDialog()
    }

    activity.updateBackCallback()
  }

  override fun didChangeSelection(addTab: AddTab) {
    activity.updateBackCallback()
  }

  override fun onBackStackChanged() {
    activity.updateBackCallback()
  }
}
