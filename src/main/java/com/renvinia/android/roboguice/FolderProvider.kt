package com.renvinia.android.roboguice

import com.renvinia.android.database.Database
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.LookupItemFolder

/**
 * The folders an app offers. Subclasses name them; this class gathers them and looks them up.
 */
abstract class FolderProvider(val database: Database) {
    abstract fun getDefaultFolderSet(): List<Folder>

    abstract fun getMostPopularFolders(): List<Folder>

    abstract fun getSortNameFolders(): Set<LookupItemFolder>

    abstract fun getSortTitleFolders(): Set<Folder>

    abstract fun getStaticFolders(): List<Folder>

    /**
     * Built on first use and kept until notifyUdfDefinitionsChanged.
     */
    @Volatile
    private var allFolders: List<Folder>? = null

    fun getAllFolders(): List<Folder> {
        return allFolders ?: getStaticFolders().toList().also { allFolders = it }
    }

    /**
     * Null when no folder has this identifier.
     */
    fun getFolderWithIdentifier(identifier: String?): Folder? {
        return getAllFolders().firstOrNull { it.folderIdentifier == identifier }
    }

    /**
     * Drops the gathered list, so the next getAllFolders builds it anew.
     */
    fun notifyUdfDefinitionsChanged() {
        allFolders = null
    }
}
