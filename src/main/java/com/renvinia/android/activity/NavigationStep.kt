/*
 * One step: either a chosen folder item, or null with allSelected true.
 */
package com.renvinia.android.activity

import com.renvinia.android.folder.FolderItemStub

data class NavigationStep(val folderItemStub: FolderItemStub?, val allSelected: Boolean)
