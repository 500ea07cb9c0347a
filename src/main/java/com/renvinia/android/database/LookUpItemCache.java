/*
 * Caches items per class by name in nested concurrent maps, so calls may come from several
 * threads. get gives null for an unknown class or name, and clear drops every class at once.
 */
package com.renvinia.android.database;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

public final class LookUpItemCache {
	private final ConcurrentHashMap<Class<?>, Map<String, Object>> classMap = new ConcurrentHashMap<>();

	public final void clear() {
		this.classMap.clear();
	}

	/**
	 * Once the class has a map, a null name throws NullPointerException, since ConcurrentHashMap
	 * takes no null keys.
	 */
	public final <T> T get(Class<T> clz, String name) {
		Map items = (Map)this.classMap.get(clz);
		Object item;
		if (items != null) {
			item = items.get(name);
		} else {
			item = null;
		}

		Object result = item;
		if (item == null) {
			result = null;
		}

		return (T)result;
	}

	public final <T> void put(Class<T> clz, T object, String name) {
		ConcurrentHashMap classMap = this.classMap;
		Object existing = classMap.get(clz);
		Object items = existing;
		if (existing == null) {
			ConcurrentHashMap newItems = new ConcurrentHashMap();
			// If two threads create a class map at once, putIfAbsent keeps the first one and the
			// other thread adopts it, so no item lands in a discarded map.
			existing = classMap.putIfAbsent(clz, newItems);
			if (existing != null) {
				newItems = (ConcurrentHashMap)existing;
			}

			items = newItems;
		}

		((Map)items).put(name, object);
	}
}
