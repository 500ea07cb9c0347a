/*
 * An ORMLite object cache that holds entities of a single class, chosen through
 * setCollectibleClass, in a concurrent map keyed by id. Calls for any other class are ignored,
 * return null, or report a size of 0. registerClass does nothing, so the class must be set before
 * the cache can hold anything.
 */
package com.renvinia.android.database;

import com.j256.ormlite.dao.ObjectCache;

import java.util.concurrent.ConcurrentHashMap;

public class CollectibleCache implements ObjectCache {

	private Class mCollectibleClass;
	private ConcurrentHashMap<Object, Object> mMap = new ConcurrentHashMap<>();

	@Override
	public <T> void registerClass(Class<T> tClass) {
	}

	@Override
	public <T, ID> T get(Class<T> tClass, ID id) {
		// Classes are compared by identity. Until setCollectibleClass runs, the field is null and
		// every lookup misses.
		if (tClass != mCollectibleClass)
			return null;

		return (T) mMap.get(id);
	}

	@Override
	public <T, ID> void put(Class<T> tClass, ID id, T data) {
		if (tClass == mCollectibleClass) {
			mMap.put(id, data);
		}
	}

	@Override
	public <T, ID> void remove(Class<T> tClass, ID id) {
		if (tClass == mCollectibleClass) {
			mMap.remove(id);
		}
	}

	@Override
	public <T, ID> T updateId(Class<T> tClass, ID oldId, ID newId) {
		if (tClass != mCollectibleClass)
			return null;

		// The entry moves to the new key. If oldId was not cached, nothing is added and null is
		// returned.
		T t = (T) mMap.remove(oldId);
		if (t == null)
			return null;

		mMap.put(newId, t);

		return t;
	}

	@Override
	public <T> void clear(Class<T> tClass) {
		if (tClass == mCollectibleClass) {
			mMap.clear();
		}
	}

	@Override
	public void clearAll() {
		mMap.clear();
	}

	@Override
	public <T> int size(Class<T> tClass) {
		return (tClass == mCollectibleClass) ? mMap.size() : 0;
	}

	@Override
	public int sizeAll() {
		return mMap.size();
	}

	public void setCollectibleClass(Class collectibleClass) {
		mCollectibleClass = collectibleClass;
	}
}
