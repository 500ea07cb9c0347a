/*
 * Represents one entry in a folder, with an optional display name and sort title. Each name is
 * normalized through CLZStringUtils the first time it is read and then kept in a private cache
 * field, which the primary constructor can prefill. The single-letter section titles come from
 * those normalized names, and collectible ids are collected in a TIntList. Companion helpers
 * compare and filter lists of items by the cached normalized names.
 */
package com.renvinia.android.folder

import android.text.TextUtils
import com.renvinia.AlphaNumComparator
import com.renvinia.CLZStringUtils
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList
import java.util.Locale

open class FolderItem(
    val displayName: String?,
    val sortTitle: String?,
    private var normalizedDisplayNameCache: String?,
    private var normalizedSortNameCache: String?
) {

    /**
     * Computed once from the first character of the normalized display name, upper-cased with
     * Locale.ROOT (for example "zelda" gives "Z"); it is empty when there is no name.
     */
    val displayNameSection : String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        if (this.normalizedDisplayName.isNotEmpty()) {
            this.normalizedDisplayName.substring(0, 1).uppercase(Locale.ROOT)
        }
        else {
            ""
        }
    }

    /**
     * Same as displayNameSection, but uses normalizedSortName, so it follows that getter's
     * fallback to the display name.
     */
    val sortNameSection : String by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        if (this.normalizedSortName.isNotEmpty()) {
            this.normalizedSortName.substring(0, 1).uppercase(Locale.ROOT)
        }
        else {
            ""
        }
    }

    open var collectibleIds: TIntList = TIntArrayList()

    constructor(displayName: String?, sortTitle: String?) : this(displayName, sortTitle, null, null)

    fun addCollectible(id: Int) {
        this.collectibleIds.add(id)
    }

    open fun containsCollectible(id: Int): Boolean {
        return this.collectibleIds.contains(id)
    }

    val normalizedDisplayName : String
        get() {
            // A null cache means the value is not computed yet; an empty name is stored as "", so
            // the !! below cannot fail.
            if (this.normalizedDisplayNameCache == null) {
                this.normalizedDisplayNameCache = if (!TextUtils.isEmpty(this.displayName)) {
                    CLZStringUtils.normalizeForSearchingAndSortingNotNull(this.displayName)
                }
                else {
                    ""
                }
            }

            return this.normalizedDisplayNameCache!!
        }

    val normalizedSortName : String
        get() {
            // The sort title wins when it is non-empty; otherwise the display name is used, so an
            // item with only a display name still sorts by it.
            if (this.normalizedSortNameCache == null) {
                this.normalizedSortNameCache = if (!TextUtils.isEmpty(this.sortTitle)) {
                    CLZStringUtils.normalizeForSearchingAndSortingNotNull(this.sortTitle)
                }
                else if (!TextUtils.isEmpty(this.displayName)) {
                    CLZStringUtils.normalizeForSearchingAndSortingNotNull(this.displayName)
                }
                else {
                    ""
                }
            }

            return this.normalizedSortNameCache!!
        }

    fun getStub(): FolderItemStub {
        // Nulls become "" because FolderItemStub takes non-null strings.
        val displayName = this.displayName ?: ""
        val sortTitle = this.sortTitle ?: ""
        return FolderItemStub(displayName, sortTitle)
    }

    fun numberOfCollectibles(): Int {
        return this.collectibleIds.size()
    }

    companion object {

        /**
         * Both branches compare normalizedSortName; passing false only swaps the arguments, which
         * gives descending order.
         */
        fun comparatorForDirection(sortOnDisplayNameAscending: Boolean): Comparator<FolderItem> {
            val alphaNumComparator = AlphaNumComparator()
            return if (sortOnDisplayNameAscending) {
                Comparator { folderItem1: FolderItem, folderItem2: FolderItem ->
                    alphaNumComparator.compare(folderItem1.normalizedSortName, folderItem2.normalizedSortName)
                }
            }
            else {
                Comparator { folderItem1: FolderItem, folderItem2: FolderItem ->
                    alphaNumComparator.compare(folderItem2.normalizedSortName, folderItem1.normalizedSortName)
                }
            }
        }

        fun filteredFolderItems(folderItems: List<FolderItem>, filter: String, preferSortTitle: Boolean): List<FolderItem> {
            // An empty filter after normalization returns the same input list, not a filtered
            // copy; otherwise items are kept by substring match on the cached normalized name.
            val stringToFilterFor = CLZStringUtils.normalizeForSearchingNotNull(filter)

            if (stringToFilterFor.isNotEmpty()) {
                return if (preferSortTitle) {
                    folderItems.filter { folderItem: FolderItem ->
                        folderItem.normalizedSortName.contains(stringToFilterFor)
                    }
                }
                else {
                    folderItems.filter { folderItem: FolderItem ->
                        folderItem.normalizedDisplayName.contains(stringToFilterFor)
                    }
                }
            }

            return folderItems
        }

        fun getDummyFolderItemWithName(name: String): FolderItem {
            return DummyFolderItem(name, name)
        }
    }

    /**
     * Uses its single name as both the display name and the sort name when built through
     * getDummyFolderItemWithName.
     */
    class DummyFolderItem(displayName: String, sortName: String) : FolderItem(displayName, sortName) {

        // Dummy folder items never contain any collectibles.
        override fun containsCollectible(id: Int): Boolean {
            return false
        }
    }
}
