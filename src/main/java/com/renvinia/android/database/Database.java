/*
 * Wraps a per-subclass DatabaseHelper behind one facade. Most methods forward to getHelper, which
 * lazily obtains the helper through OpenHelperManager using the class the subclass names. It hands
 * that helper the application, file paths, constants, prefs and this object, and replaces it if it
 * finds it closed. Helper calls that suspend go through runBlocking, which holds the calling
 * thread until they finish. A few methods carry their own logic: needsUpgrade reads the schema
 * version straight from the file, performInTransaction wraps a block in one SQLite transaction,
 * and the existing-id lookups merge ExistIds lists for a chosen group of statuses.
 */
package com.renvinia.android.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvinia.android.AppConstants;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.DeletedBase;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.entity.SubCollectionBase;
import com.renvinia.android.entity.manytomany.ManyToMany;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.enums.CollectionStatusFilter;
import com.renvinia.android.iap.License;
import com.renvinia.android.sorting.SortOption;
import com.renvinia.android.sorting.SortSettings;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import gnu.trove.list.TIntList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.EmptyList;

public abstract class Database {
	private final Application application;
	private final AppConstants appConstants;
	private final FilePathHelper filePathHelper;
	private final Prefs prefs;
	/**
	 * Null until the first getHelper call. Forwarding methods go through getHelper rather than
	 * this field, so a closed helper is replaced before use.
	 */
	private DatabaseHelper _databaseHelper;

	public Database(Application application, AppConstants appConstants,
		FilePathHelper filePathHelper, Prefs prefs) {

		this.application = application;
		this.appConstants = appConstants;
		this.filePathHelper = filePathHelper;
		this.prefs = prefs;
	}

	public final void deleteDeleteForGUID(String guid) {
		this.getHelper().deleteDeleteForGUID(guid);
	}

	public final void doAdditionalMarkingForModificationsToLookUpItem(LookUpItem lookUpItem) {
		this.getHelper().doAdditionalMarkingForModificationsToLookUpItem(lookUpItem);
	}

	public final TIntList getAllCollectibleIDs() {
		return this.getHelper().getAllCollectibleIDs();
	}

	public final String getBackCoverPathForCollectibleId(String collectibleId) {
		return this.getHelper().getBackCoverPathForCollectibleId(collectibleId);
	}

	public final List<String> getClzIdsForCollectibleIds(TIntList collectibleIds) {
		return this.getHelper().getClzIdsForCollectibleIds(collectibleIds);
	}

	public final Set<String> getClzIdsForCollectionStatus(
		Set<? extends CollectionStatus> collectionStatuses, String sql) {

		return this.getHelper().getClzIdsForCollectionStatus(collectionStatuses, sql);
	}

	public final List<String> getClzIdsForPartialResults(List<? extends PartialResult> partialResults) {
		return this.getHelper().getClzIdsForPartialResults(partialResults);
	}

	public final Collectible getCollectibleForConnectHash(String connectHash) {
		return this.getHelper().getCollectibleForConnectHash(connectHash);
	}

	public final List<Collectible> getCollectiblesWithCollectibleIds(TIntList collectibleIds) {
		return this.getHelper().getCollectiblesWithCollectibleIds(collectibleIds);
	}

	public final <T> Dao<T, Integer> getDaoForClass(Class<T> clazz) {
		return this.getHelper().getDaoForClass(clazz);
	}

	public final List<String> getDeletedGUIDs() {
		return this.getHelper().getDeletedGUIDs();
	}

	public final DeletedBase getDeletedItemForGUID(String guid) {
		return this.getHelper().getDeletedItemForGUID(guid);
	}

	public final List<String> getDirtyGUIDs() {
		return this.getHelper().getDirtyGUIDs();
	}

	public final String getFrontCoverPathForCollectibleId(String collectibleId) {
		return this.getHelper().getFrontCoverPathForCollectibleId(collectibleId);
	}

	/**
	 * OpenHelperManager builds the helper from its class alone, so every newly fetched helper gets
	 * its dependencies through setDependencies before it is returned.
	 */
	public DatabaseHelper getHelper() {
		if (this._databaseHelper == null) {
			this._databaseHelper = (DatabaseHelper)OpenHelperManager.getHelper(
				this.application, this.getDatabaseHelperClass());
			DatabaseHelper helper = this._databaseHelper;
			helper.setDependencies(this.application, this.filePathHelper,
				this.appConstants, this.prefs, this);
		}

		// A closed helper is released and replaced by a freshly opened one
		OrmLiteSqliteOpenHelper openHelper = (OrmLiteSqliteOpenHelper)this._databaseHelper;
		if (!openHelper.isOpen()) {
			// OpenHelperManager counts getHelper and releaseHelper calls, so this release balances
			// the earlier get before a new helper is requested.
			OpenHelperManager.releaseHelper();
			this._databaseHelper = (DatabaseHelper)OpenHelperManager.getHelper(
				this.application, this.getDatabaseHelperClass());
			DatabaseHelper reopenedHelper = this._databaseHelper;
			reopenedHelper.setDependencies(this.application, this.filePathHelper,
				this.appConstants, this.prefs, this);
		}

		return this._databaseHelper;
	}

	/**
	 * Names the helper class OpenHelperManager builds; BookDatabase supplies DatabaseHelperBooks.
	 */
	public abstract Class<? extends DatabaseHelper> getDatabaseHelperClass();

	public final LookUpItem getLookUpItemWithId(int id, Class<? extends LookUpItem> clazz) {
		return this.getHelper().getLookUpItemWithId(id, clazz);
	}

	public final int getNumberOfDirtyCollectibles() {
		return this.getHelper().getNumberOfDirtyCollectibles();
	}

	public final <T extends StringIdentifyableDBObject> T getOrInsertDBObject(
		Class<T> clazz, String identifier, String value) {

		return this.getHelper().getOrInsertDBObject(clazz, identifier, value);
	}

	/**
	 * The shorter overloads pass a null sort name and false for the last flag before forwarding.
	 */
	public final <T extends LookUpItem> T getOrInsertLookUpItem(Class<T> clazz, String displayName) {
		return this.getHelper().getOrInsertLookUpItem(clazz, displayName, (String)null, false);
	}

	public final <T extends LookUpItem> T getOrInsertLookUpItem(
		Class<T> clazz, String displayName, String sortName) {

		return this.getHelper().getOrInsertLookUpItem(clazz, displayName, sortName, false);
	}

	public final <T extends LookUpItem> T getOrInsertLookUpItem(
		Class<T> clazz, String displayName, String sortName, boolean flag) {

		return this.getHelper().getOrInsertLookUpItem(clazz, displayName, sortName, flag);
	}

	public final <T> T insertDBObject(Class<T> clazz) {
		return this.getHelper().insertDBObject(clazz);
	}

	public final SubCollectionBase insertDefaultSubCollection() {
		return this.getHelper().insertDefaultSubCollection();
	}

	public final <C extends Collectible, L extends LookUpItem, M extends ManyToMany<C, L>> void insertLookUpItemList(
		C collectible, List<? extends L> lookUpItems, Class<L> lookUpItemClass, Class<M> manyToManyClass) {

		this.getHelper().insertLookUpItemList(collectible, lookUpItems, lookUpItemClass, manyToManyClass);
	}

	public final Collectible insertNewCollectible() {
		return this.getHelper().insertNewCollectible();
	}

	public final void makeAllDirty() {
		this.getHelper().makeAllDirty();
	}

	public final void makeAllNonDirty() {
		this.getHelper().makeAllNonDirty();
	}

	public final void moveToCollection(
		TIntList collectibleIds, SubCollectionBase subCollection) {

		this.getHelper().moveToCollection(collectibleIds, subCollection);
	}


	/**
	 * Opens the file named "database" in the app's database directory directly, not through the
	 * helper, and compares its stored version with the schema version the constants expect. For
	 * example, stored 5 against current 7 gives true. getDatabasePath only builds a path, so a
	 * missing file makes opening throw. That exception, like any other here, is printed and leaves
	 * the result false, as does an empty path.
	 */
	public final boolean needsUpgrade() {
		String path = this.application.getDatabasePath("database").getPath();
		boolean empty = TextUtils.isEmpty(path);
		boolean needsUpgrade = false;
		if (!empty) {
			try {
				SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, 1);
				int version = database.getVersion();
				if (version < this.appConstants.getCurrentDatabaseSchemaVersion()) {
					needsUpgrade = true;
				}

				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return needsUpgrade;
	}

	public final void prefillDatabaseValues() {
		this.getHelper().prefillDatabaseValues();
	}

	/**
	 * Makes sure an open helper is in place, reopening it if it was closed.
	 */
	public final void ensureValidInstance() {
		this.getHelper();
	}

	public final void addToDeleted(int collectibleId) {
		this.getHelper().addToDeleted(collectibleId);
	}

	public final void clearCaches() {
		this.getHelper().clearCaches();
	}

	public final void clearDatabase() {
		this.getHelper().clearDatabase();
	}

	public final int countCollectibles(DatabaseFilter filter) {
		return this.getHelper().countCollectibles(filter);
	}

	/**
	 * ALL counts every status. A null hash counts every collection.
	 */
	public final int countCollectibles(CollectionStatusFilter collectionStatusFilter, String collectionHash) {
		// Builds the filter from every status, empty search text and the hash, sending a null hash
		// as the empty string.
		return this.getHelper().countCollectibles(new DatabaseFilter(CollectionStatus.allStatuses(), "",
			collectionHash != null ? collectionHash : "", null));
	}

	public final int countUsage(LookUpItem lookUpItem) {
		// The helper call suspends, so runBlocking waits for it and the boxed Integer result is
		// unboxed here.
		return (Integer)this.runBlocking((scope, continuation) -> this.getHelper().countUsage(lookUpItem, continuation));
	}

	public final void deleteCollectible(int collectibleId) {
		this.runBlocking((scope, continuation) -> this.getHelper().deleteCollectible(collectibleId, continuation));
	}

	public final void deleteCollectible(Collectible collectible) {
		this.runBlocking((scope, continuation) -> this.getHelper().deleteCollectible(collectible, continuation));
	}

	public final void disableLookupItemGetOrInsertCache() {
		this.getHelper().disableLookupItemCache();
	}

	public final void enableLookupItemGetOrInsertCache() {
		this.getHelper().enableLookupItemCache();
	}

	public final Map<String, Integer> getAllConnectHashes() {
		return this.getHelper().getAllConnectHashes();
	}

	public final Collectible getCollectible(int collectibleId) {
		return this.getHelper().getCollectible(collectibleId);
	}

	public final TIntList getCollectibleIdsForFilter(DatabaseFilter filter) {
		return this.getHelper().getCollectibleIdsForFilter(filter);
	}

	/**
	 * Ids of the matching collectibles in the current collection that are in the collection or
	 * for sale.
	 */
	public final List<Integer> getExistingCollectibleIdsInCollection(CoreSearchResult result, boolean byClzId) {
		return this.getExistingCollectibleIds(result, byClzId, CollectionStatus.getCombinedInCollectionStatuses());
	}

	/**
	 * Ids of the matching collectibles in the current collection that are on the wish list or on
	 * order.
	 */
	public final List<Integer> getExistingCollectibleIdsOnWishList(CoreSearchResult result, boolean byClzId) {
		return this.getExistingCollectibleIds(result, byClzId, CollectionStatus.getCombinedOnWishListStatuses());
	}

	/**
	 * Asks the helper once for the matching ids grouped by status within the current collection,
	 * using the empty string when none is set. It then appends the lists for the wanted statuses
	 * in the set's order. An id filed under two of those statuses appears twice.
	 */
	private List<Integer> getExistingCollectibleIds(CoreSearchResult result, boolean byClzId,
		Set<CollectionStatus> collectionStatuses) {

		// Read on every call, so a change of current collection applies to the next lookup.
		String collectionHash = this.prefs.getCurrentCollectionHash();
		ExistIds existIds = this.getHelper().getExistingCollectibleIds(result, byClzId,
			collectionHash != null ? collectionHash : "");
		List<Integer> ids = new ArrayList<>();
		for (CollectionStatus collectionStatus : collectionStatuses) {
			ids.addAll(existIds.getDatabaseIdsForCollectionStatus(collectionStatus));
		}

		return ids;
	}

	public final int getHighestIndexNumberInDatabase() {
		return this.getHelper().getHighestIndexNumberInDatabase();
	}

	public final List<PartialResult> getPartialResultsForCollectibleIds(TIntList collectibleIds,
		SortOption<?> sortOption, License license) {

		// The suspending result arrives as a plain Object from runBlocking and is cast back to the
		// list type.
		return (List<PartialResult>)this.runBlocking((scope, continuation) ->
			this.getHelper().getPartialResultsForCollectibleIds(collectibleIds, sortOption, license, continuation));
	}

	/**
	 * Hands every item of the class to the listener, after telling it the fetch starts.
	 */
	public final void getLookupItems(Class<? extends LookUpItem> lookupItemClass, OnLookupItemFetchListener listener) {
		listener.onWillFetchLookupItems();
		// The LinkedHashSet keeps the helper's order and drops repeated items.
		listener.onDidFetchLookupItems(new LinkedHashSet<LookUpItem>(this.getHelper().getLookupItems(lookupItemClass)));
	}

	public final SubCollectionBase getSubCollectionForHash(String hash) {
		return this.getHelper().getSubCollectionForHashSynchronous(hash);
	}

	public final List<SubCollectionBase> getSubCollections() {
		return this.getHelper().nonSuspendGetSubCollections();
	}

	public final long getTotalNumberOfCollectibles() {
		return this.getHelper().getTotalNumberOfCollectibles();
	}

	public final void mergeSubCollections(SubCollectionBase collectionToRemove, SubCollectionBase mergeWith) {
		this.runBlocking((scope, continuation) ->
			this.getHelper().mergeSubCollections(collectionToRemove, mergeWith, continuation));
	}

	/**
	 * Runs the block in one transaction. An exception from the block rolls the transaction back
	 * and is printed.
	 */
	public final void performInTransaction(TransactionBlock block) {
		// endTransaction commits only if setTransactionSuccessful ran first. A throw from the
		// block skips that call and so rolls back. endTransaction sits in finally, so the
		// transaction is closed on both paths, and the caller sees no exception either way.
		SQLiteDatabase database = this.getHelper().getWritableDatabase();
		database.beginTransaction();
		try {
			block.transaction();
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	public final void removeSubCollection(SubCollectionBase subCollection) {
		this.runBlocking((scope, continuation) -> this.getHelper().removeSubCollection(subCollection, continuation));
	}

	/**
	 * Saves with fresh search text and today as the modified date.
	 */
	public final void saveCollectibleChanges(Collectible collectible) {
		this.runBlocking((scope, continuation) ->
			this.getHelper().saveCollectibleChanges(collectible, true, true, continuation));
	}

	public final DatabaseHelper.SortedPartialResults sortCollectiblesSync(List<? extends PartialResult> partialResults,
		SortOption<?> sortOption, boolean ascending, SortSettings sortSettings) {

		// Copies the input into a new ArrayList, so the helper sorts its own list and not the
		// caller's.
		return this.getHelper().sortPartialResults(new ArrayList<>(partialResults), sortOption, ascending, sortSettings);
	}

	/**
	 * Waits on the calling thread for a suspending helper call.
	 */
	private Object runBlocking(Function2<? super CoroutineScope, ? super Continuation<? super Object>, ?> block) {
		// Runs the block in an empty coroutine context on the calling thread and returns its
		// result as Object for callers to cast. An interrupt while waiting is rethrown as an
		// unchecked IllegalStateException carrying the cause.
		try {
			return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Told before and after getLookupItems fetches the items.
	 */
	public interface OnLookupItemFetchListener {
		void onWillFetchLookupItems();

		void onDidFetchLookupItems(Set<LookUpItem> lookupItems);
	}

	/**
	 * A unit of work for performInTransaction.
	 */
	public interface TransactionBlock {
		void transaction() throws Exception;
	}

	/**
	 * Collects database ids per collection status. Statuses stay in first-added order, and each
	 * status's ids stay in insertion order without repeats.
	 */
	public final static class ExistIds {
		private final Map<CollectionStatus, Set<Integer>> mExistMap = new LinkedHashMap<>();

		public final void addId(int id, CollectionStatus status) {
			// Ids with no status are dropped, so every stored set holds at least one id.
			if (status == null) {
				return;
			}

			Set existing = mExistMap.get(status);
			Set ids = existing;
			if (existing == null) {
				ids = new LinkedHashSet();
				mExistMap.put(status, ids);
			}

			ids.add(id);
		}

		/**
		 * Concatenates the sets in status order; an id under two statuses is listed twice.
		 */
		public final List<Integer> getAllExistingIds() {
			List allIds = new ArrayList();
			Iterator iterator = mExistMap.values().iterator();

			while (iterator.hasNext()) {
				allIds.addAll((Set)iterator.next());
			}

			return allIds;
		}

		/**
		 * Returns a fresh copy the caller may change. A null or absent status gives Kotlin's
		 * shared immutable empty list instead, which rejects additions.
		 */
		public final List<Integer> getDatabaseIdsForCollectionStatus(CollectionStatus status) {
			List emptyList = EmptyList.INSTANCE;
			if (status == null) {
				return emptyList;
			} else {
				Set ids = mExistMap.get(status);
				if (ids != null) {
					List<Integer> result = new ArrayList<>();
					result.addAll(ids);
					return result;
				}

				return emptyList;
			}
		}

		/**
		 * Picks the first status present in a fixed priority: in collection, wish list, for sale,
		 * on order, sold, then not in collection. It returns null when no id was added. For
		 * example, ids under FOR_SALE and SOLD give FOR_SALE.
		 */
		public final CollectionStatus getExistCollectionStatus() {
			Map existMap = this.mExistMap;
			CollectionStatus status = CollectionStatus.IN_COLLECTION;
			if (existMap.get(status) != null) {
				return status;
			} else {
				status = CollectionStatus.ON_WISH_LIST;
				if (existMap.get(status) != null) {
					return status;
				} else {
					status = CollectionStatus.FOR_SALE;
					if (existMap.get(status) != null) {
						return status;
					} else {
						status = CollectionStatus.ON_ORDER;
						if (existMap.get(status) != null) {
							return status;
						} else {
							status = CollectionStatus.SOLD;
							if (existMap.get(status) != null) {
								return status;
							} else {
								status = CollectionStatus.NOT_IN_COLLECTION;
								return existMap.get(status) != null ? status : null;
							}
						}
					}
				}
			}
		}
	}
}
