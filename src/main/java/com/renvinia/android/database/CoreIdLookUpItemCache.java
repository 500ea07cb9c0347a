/*
 * Caches items per class under two keys, a positive core id and a non-empty display name. get
 * tries the core id first and falls back to the display name, returning null when neither map
 * holds the item. put files an item under each usable key, so one item can be found either way.
 */
package com.renvinia.android.database;

import java.util.HashMap;
import java.util.Map;

public final class CoreIdLookUpItemCache {
	private final Map<Class<?>, Map<String, Object>> displayNameMap = new HashMap<>();
	private final Map<Class<?>, Map<Integer, Object>> coreIdMap = new HashMap<>();

	public final <T> T get(Class<T> clz, int coreId, String displayName) {
		Object byCoreId;
		// A core id of zero or less skips the id map, so the lookup rests on the display name
		// alone.
		if (coreId > 0) {
			Map coreIdItems = (Map)this.coreIdMap.get(clz);
			if (coreIdItems != null) {
				byCoreId = coreIdItems.get(coreId);
			} else {
				byCoreId = null;
			}

			if (byCoreId == null) {
				byCoreId = null;
			}
		} else {
			byCoreId = null;
		}

		Object result;
		if (byCoreId == null) {
			Map displayNameItems = (Map)this.displayNameMap.get(clz);
			if (displayNameItems != null) {
				result = displayNameItems.get(displayName);
			} else {
				result = null;
			}

			if (result == null) {
				result = null;
			}
		} else {
			result = byCoreId;
		}

		return (T)result;
	}

	/**
	 * A later put with the same class and key replaces the earlier item. An item with no positive
	 * id and no name is stored nowhere.
	 */
	public final <T> void put(Class<T> clz, T item, int coreId, String displayName) {
		Map existing;
		if (coreId > 0) {
			existing = (Map)this.coreIdMap.get(clz);
			Map coreIdItems = existing;
			if (existing == null) {
				coreIdItems = new HashMap();
				this.coreIdMap.put(clz, coreIdItems);
			}

			coreIdItems.put(coreId, item);
		}

		if (displayName != null) {
			// Returning here ends put after the id map was already filled, so only the name map is
			// skipped.
			if (displayName.length() == 0) {
				return;
			}

			existing = (Map)this.displayNameMap.get(clz);
			Map displayNameItems = existing;
			if (existing == null) {
				displayNameItems = new HashMap();
				this.displayNameMap.put(clz, displayNameItems);
			}

			displayNameItems.put(displayName, item);
		}

	}
}
