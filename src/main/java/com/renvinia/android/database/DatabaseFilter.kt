/*
 * Describes which collection entries a query should match: statuses, search text, a collection
 * hash and an optional look-up item filter. noFilter matches all statuses with an empty search,
 * and justCollectionHash keeps only the given filter's hash.
 */
package com.renvinia.android.database

import com.renvinia.android.enums.CollectionStatus

open class DatabaseFilter(
    val collectionstatuses: Set<CollectionStatus>,
    val searchString: String?,
    val collectionHash: String,
    val lookUpItemIdFilter: LookUpItemFilter?,
) {
    companion object {
        val noFilter: DatabaseFilter = DatabaseFilter(CollectionStatus.allStatuses(), "", "", null)

        fun justCollectionHash(filter: DatabaseFilter): DatabaseFilter = DatabaseFilter(CollectionStatus.allStatuses(), "", filter.collectionHash, null)
    }

    /**
     * Look-up filters are compared by lookUpItemId only, so two distinct filter objects with the
     * same id make the filters equal.
     */
    override fun equals(other: Any?): Boolean {
        when (other is DatabaseFilter) {
            true -> {
                return (
                    collectionstatuses == other.collectionstatuses && searchString == other.searchString && collectionHash == other.collectionHash &&
                        lookUpItemIdFilter?.lookUpItemId == other.lookUpItemIdFilter?.lookUpItemId
                    )
            }

            false -> return false
        }
    }

    override fun hashCode(): Int = ((collectionstatuses.hashCode() * 31 + (searchString?.hashCode() ?: 0)) * 31 + collectionHash.hashCode()) * 31 + (lookUpItemIdFilter?.hashCode() ?: 0)
}
