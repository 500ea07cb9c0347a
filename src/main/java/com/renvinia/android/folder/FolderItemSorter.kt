package com.renvinia.android.folder

import com.renvinia.AlphaNumComparator

class FolderItemSorter {

    companion object {

        //region Private functions

        private val alphaNumComparator = AlphaNumComparator()

        /**
         * There are 27 titles: "#" at index 0, then "A".."Z" at 1..26. With 'A' as 65, i = 0 gives
         * "A" and i = 25 gives "Z".
         */
        private val alphabetSectionTitles: List<String> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val result = mutableListOf<String>()

            // first add a numbers section
            result.add("#")

            // add the A-Z sections
            for (i in 0 until 26) {
                val sectionString = (i + 'A'.toInt()).toChar().toString()
                result.add(sectionString)
            }

            result
        }

        /**
         * Reverse lookup from title to index, e.g. "#" -> 0, "A" -> 1, "Z" -> 26.
         */
        private val alphabetSectionMap: Map<String, Int> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            alphabetSectionTitles.withIndex().associateBy({ it.value }, { it.index })
        }

        //endregion

        //region Public functions

        @JvmStatic
        fun sortAlphabetically(folderItems: Collection<FolderItem>, sortAscending: Boolean, sortOnDisplayName: Boolean): List<FolderItem> {
            // Returns a new list and leaves the input untouched. sortedWith is stable, so items
            // with equal names keep their input order.
            return if (sortOnDisplayName) {
                if (sortAscending) {
                    folderItems.sortedWith(
                        Comparator { folderItem1: FolderItem, folderItem2: FolderItem ->
                            alphaNumComparator.compare(folderItem1.normalizedDisplayName, folderItem2.normalizedDisplayName)
                        }
                    )
                }
                else {
                    folderItems.sortedWith(
                        Comparator { folderItem1: FolderItem, folderItem2: FolderItem ->
                            alphaNumComparator.compare(folderItem2.normalizedDisplayName, folderItem1.normalizedDisplayName)
                        }
                    )
                }
            }
            else {
                if (sortAscending) {
                    folderItems.sortedWith(
                        Comparator { folderItem1: FolderItem, folderItem2: FolderItem ->
                            alphaNumComparator.compare(folderItem1.normalizedSortName, folderItem2.normalizedSortName)
                        }
                    )
                }
                else {
                    folderItems.sortedWith(
                        Comparator { folderItem1: FolderItem, folderItem2: FolderItem ->
                            alphaNumComparator.compare(folderItem2.normalizedSortName, folderItem1.normalizedSortName)
                        }
                    )
                }
            }
        }

        /**
         * Sorts the passed in collection of folderitems alphabetically and puts them in FolderSections
         */
        @JvmStatic
        fun sortAndMakeSections(folderItems: Collection<FolderItem>, sortOnDisplayName: Boolean): FolderItemSectionResult {
            // Sort the FolderItems alphabetically first
            val alphabetizedFolderItems = sortAlphabetically(folderItems, true, sortOnDisplayName)

            // Create one list per section title, in the order of the section titles. These lists will be used to add folder items to
            val sectionMap  = mutableListOf<MutableList<FolderItem>>()
            val sectionCount = alphabetSectionTitles.size
            for (i in 0 until sectionCount) {
                sectionMap.add(mutableListOf())
            }

            // Iterate over all the sorted folder items and put them into the appropriate section list
            for (folderItem in alphabetizedFolderItems) {
                val sectionTitle = if (sortOnDisplayName) folderItem.displayNameSection else folderItem.sortNameSection
                // Any section title outside "A".."Z", including the empty title of a nameless
                // item, lands in "#" at index 0.
                val mapIndex = alphabetSectionMap.get(sectionTitle) ?: 0
                // Items arrive already sorted, so each section list stays in sorted order.
                sectionMap[mapIndex].add(folderItem)
            }

            // Iterate over the section lists to turn them into a list of FolderSection objects, or if one is empty don't include a section for that letter
            val folderItemSections = mutableListOf<Folder.FolderItemSection>()
            for (i in 0 until sectionMap.size) {
                val folderItems = sectionMap[i]

                // Empty sections are dropped, so positions in folderItemSections do not line up
                // with alphabetSectionTitles.
                if (folderItems.isNotEmpty()) {
                    folderItemSections.add(Folder.FolderItemSection(alphabetSectionTitles[i], folderItems))
                }
            }

            // Iterate over all the sections and put all folder items in a flat list
            val numberOfFolderItems = mutableListOf<FolderItem>()
            // The flat list follows section order, so items filed under "#" come before every
            // lettered item wherever the comparator placed them.
            for (folderItemSection in folderItemSections) {
                numberOfFolderItems.addAll(folderItemSection.folderItems)
            }

            return FolderItemSectionResult(folderItemSections, numberOfFolderItems)
        }

        @JvmStatic
        fun sortByQuantity(folderItems: Collection<FolderItem>, sortAscending: Boolean): List<FolderItem> {
            return if (sortAscending) {
                folderItems.sortedWith(
                    Comparator { folderItem1: FolderItem, folderItem2: FolderItem ->
                        folderItem1.numberOfCollectibles() - folderItem2.numberOfCollectibles()
                    }
                )
            }
            else {
                folderItems.sortedWith(
                    Comparator { folderItem1: FolderItem, folderItem2: FolderItem ->
                        folderItem2.numberOfCollectibles() - folderItem1.numberOfCollectibles()
                    }
                )
            }
        }

        //endregion
    }
}
