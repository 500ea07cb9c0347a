/*
 * Only delegates to the automatic sync attempt and adds no steps of its own.
 */
package com.renvinia.android.activity

internal suspend fun MainLayoutActivity.onPostRemoveAutoSync() {
    tryAutoSync()
}
