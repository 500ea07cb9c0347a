/*
 * Handles a returned activity result by focusing the last added collectible, redrawing the layout
 * statically and showing any snackbar message; the root is refreshed on every path.
 */
package com.renvinia.android.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.renvinia.android.util.CLZSnackBar

suspend fun MainLayoutActivity.onActivityResult(data: Intent?, resultExtras: Bundle?) {
    if (data == null || resultExtras == null) {
        refreshRoot()
        return
    }

    // Bundle.getInt yields 0 when the key is absent.
    val lastAddedID = resultExtras.getInt("ACTIVITY_RESULT_LASTADDEDID")

    val findWorked = layoutManager.findCollectibleAndSetCurrentFolderItem(lastAddedID)
    // Focus resets to 0 when the id cannot be found.
    prefs.focusedCollectibleUniqueID = if (findWorked) lastAddedID else 0

    layoutManager.doDingen(null, AnimationDirection.STATIC)

    val toastMessage = resultExtras.getString("ACTIVITY_RESULT_SNACKBARMESSAGE")
    if (!TextUtils.isEmpty(toastMessage))
        CLZSnackBar.showSnackBar(this, toastMessage, 0)

    refreshRoot()
}
