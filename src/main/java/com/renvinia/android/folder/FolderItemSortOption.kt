package com.renvinia.android.folder

/**
 * How a folder pane orders its items: by name (the data set's own order, with A-Z sections) or
 * by the number of collectibles in each item.
 */
enum class FolderItemSortOption {
    DEFAULT,
    QUANTITY
}
