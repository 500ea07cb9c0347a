package com.renvinia.android.fragment

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContract
import com.renvinia.android.folder.Folder

/**
 * Multi-select variant of FolderActivity: each tapped folder is added to (or removed from) the
 * selection, in tap order, and Done returns the picked folders as one multi-level path.
 */
class AddNewFavoriteFoldersActivity : FolderActivity() {

    override val isMultiSelect = true

    override val staticFavorites: List<String> get() = emptyList()

    override fun didSelectItem(folderSet: FolderSet) {
        // The row is rebound by the adapter's click listener, which updates its selection icon.
        if (selectedFields.remove(folderSet).not()) {
            selectedFields.add(folderSet)
        }
    }

    override fun didSelectStaticFavorite(name: String?) {}

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add("Done").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener {
            pickedFolders = selectedFields.flatMap { it.folders }
            finish()
            true
        }
        return super.onCreateOptionsMenu(menu)
    }

    class ActivityInput
    class ActivityOutput(val folders: List<Folder>)

    class Contract : ActivityResultContract<ActivityInput, ActivityOutput>() {
        override fun createIntent(context: Context, input: ActivityInput): Intent {
            // Cleared on each launch, so closing without Done gives an empty result.
            pickedFolders = emptyList()
            return Intent(context, AddNewFavoriteFoldersActivity::class.java)
        }

        /**
         * Like FolderActivity.Contract, the result comes from the companion field, not the Intent.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): ActivityOutput {
            return ActivityOutput(pickedFolders)
        }
    }

    companion object {
        private var pickedFolders: List<Folder> = emptyList()
    }
}
