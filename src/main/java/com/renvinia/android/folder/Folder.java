/*
 * Base type for folders that sort collectibles into named folder items. It exposes an identifier,
 * a title and singular and plural item names, and the identifier and title also serve the
 * IPickItem interface. Subclasses build the grouping in getFolderItemDataSetForCollectibleIds,
 * which takes a Kotlin Continuation and returns Object, following Kotlin's suspend-function
 * calling convention. The result, FolderDataSet, bundles the sorted items, their sections, an
 * optional none item and the collectible IDs, and it answers lookups by name or by collectible.
 */
package com.renvinia.android.folder;

import com.renvinia.android.activity.NavigationStep;
import com.renvinia.android.database.Database;
import com.renvinia.android.fragment.IPickItem;

import gnu.trove.list.TIntList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.Continuation;

public abstract class Folder implements IPickItem {
	
	/**
	 * A titled group of folder items. The wildcard list is cast unchecked and stored by reference.
	 */
	public static final class FolderItemSection {
		private final List<FolderItem> folderItems;
		private final String sectionTitle;

		public FolderItemSection(String sectionTitle, List<? extends FolderItem> folderItems) {
			this.sectionTitle = sectionTitle;
			this.folderItems = (List<FolderItem>) folderItems;
		}

		public final List<FolderItem> getFolderItems() {
			return folderItems;
		}

		public final String getSectionTitle() {
			return sectionTitle;
		}
	}


	/**
	 * Holds a sectioned view alongside one flat sorted list. FolderDataSet lookups read only the
	 * flat list, never the sections.
	 */
	public static final class FolderItemSectionSet {
		private final List<FolderItemSection> sectionedFolderItems;
		private final List<FolderItem> sortedFolderItems;

		public FolderItemSectionSet(List<FolderItemSection> sectionedFolderItems, List<? extends FolderItem> sortedFolderItems) {
			this.sectionedFolderItems = sectionedFolderItems;
			this.sortedFolderItems = (List<FolderItem>) sortedFolderItems;
		}

		public final List<FolderItemSection> getSectionedFolderItems() {
			return sectionedFolderItems;
		}

		public final List<FolderItem> getSortedFolderItems() {
			return sortedFolderItems;
		}
	}


	public static final class FolderDataSet {
		private final FolderItem noneFolderItem;
		private final FolderItemSectionSet folderItemSectionSet;
		private final TIntList collectibleIds;
		/**
		 * Holds the name-to-item map, built on first use by getFolderItemMap.
		 */
		private final Lazy folderItemMapLazy;

		public FolderDataSet(FolderItem noneFolderItem, FolderItemSectionSet folderItemSectionSet, TIntList collectibleIds) {
			this.noneFolderItem = noneFolderItem;
			this.folderItemSectionSet = folderItemSectionSet;
			this.collectibleIds = collectibleIds;
			// The name map is built only on the first lookup, and the synchronized lazy builds it
			// once even across threads.
			this.folderItemMapLazy = LazyKt.lazy(() -> buildFolderItemMap(this));
		}

		// Maps display names (null as "") to items; the none item is added last.
		private static final Map buildFolderItemMap(FolderDataSet dataSet) {
			Map result = new LinkedHashMap();
			for (FolderItem item : dataSet.folderItemSectionSet.getSortedFolderItems()) {
				String displayName = item.getDisplayName();
				if (displayName == null) {
					displayName = "";
				}
				// When two items share a display name, the later put overwrites the earlier one.
				// The none item, added after the loop, likewise replaces any sorted item with its
				// name.
				result.put(displayName, item);
			}
			FolderItem noneItem = dataSet.noneFolderItem;
			if (noneItem != null) {
				String displayName = noneItem.getDisplayName();
				String key = (displayName == null) ? "" : displayName;
				result.put(key, dataSet.noneFolderItem);
			}
			return result;
		}

		public final TIntList getCollectibleIds() {
			return collectibleIds;
		}

		/**
		 * Scans the sorted items in order and returns the first one that holds the ID, or null if
		 * none does; the none item is never checked.
		 */
		public final FolderItem getFirstFolderItemContaining(int collectibleId) {
			for (FolderItem item : this.folderItemSectionSet.getSortedFolderItems()) {
				if (item.containsCollectible(collectibleId)) {
					return item;
				}
			}
			return null;
		}

		private final Map<String, FolderItem> getFolderItemMap() {
			return (Map<String, FolderItem>) folderItemMapLazy.getValue();
		}

		public final FolderItemSectionSet getFolderItemSectionSet() {
			return folderItemSectionSet;
		}

		/**
		 * A null name returns null without building the map. An empty string finds an item whose
		 * display name was null, since those are stored under "".
		 */
		public final FolderItem getFolderItemWithName(String itemName) {
			if (itemName == null) {
				return null;
			}
			return getFolderItemMap().get(itemName);
		}

		public final List<FolderItem> getFolderItems() {
			return folderItemSectionSet.getSortedFolderItems();
		}

		public final FolderItem getNoneFolderItem() {
			return noneFolderItem;
		}

		/**
		 * A none item with zero collectibles counts as absent.
		 */
		public final boolean hasNoneFolder() {
			FolderItem noneItem = noneFolderItem;
			return noneItem != null && noneItem.numberOfCollectibles() > 0;
		}
	}

	private final String folderIdentifier;
	private final String folderItemName;
	private final String folderItemNamePlural;
	private final String folderTitle;

	/**
	 * Defaults to false; subclasses may override it.
	 */
	public boolean folderItemsHaveSortNames() {
		return false;
	}

	public Folder(String folderIdentifier, String folderTitle, String folderItemName, String folderItemNamePlural) {
		this.folderIdentifier = folderIdentifier;
		this.folderTitle = folderTitle;
		this.folderItemName = folderItemName;
		this.folderItemNamePlural = folderItemNamePlural;
	}

	/**
	 * Uses folderTitle as the singular item name as well.
	 */
	public Folder(String folderIdentifier, String folderTitle, String folderItemNamePlural) {
		this(folderIdentifier, folderTitle, folderTitle, folderItemNamePlural);
	}

	public final String getFolderIdentifier() {
		return folderIdentifier;
	}

	public final String getFolderItemName() {
		return folderItemName;
	}

	public final String getFolderItemNamePlural() {
		return folderItemNamePlural;
	}

	public final String getFolderTitle() {
		return folderTitle;
	}

	@Override
	public String getIdentifier() {
		return folderIdentifier;
	}

	@Override
	public String getTitle() {
		return folderTitle;
	}
	
	public abstract Object getFolderItemDataSetForCollectibleIds(Database database, boolean includeChildren, TIntList collectibleIds, List<? extends Folder> folderHeirarchy, List<NavigationStep> navigationSteps, Continuation<? super FolderDataSet> continuation);
}
