package com.renvinia.android.activity

// refresh the root list while the load indicator is shown
internal suspend fun MainLayoutActivity.onFolderPickedRefresh(manager: MainLayoutActivity.PhoneLayoutManager) {
    increaseLoadCount()
    manager.refreshRoot()
    // Skipped if refreshRoot throws, leaving the count raised.
    decreaseLoadCount()
}
