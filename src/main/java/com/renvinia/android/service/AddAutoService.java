/*
 * Adds a queue of search results to the local database as collectibles, one item per step on a
 * background handler thread, and reports to a listener on the main thread. A caller binds to reach
 * the service, then sets the listener, add mode and media check, fills the queue with
 * setAllCoreSearchResults and calls start. Each step handles one item and posts the next step. An
 * item that already exists can pause the run on a listener prompt until
 * continueAddAnywayWithAnswer or continueMoveToCollectionWithAnswer is called. The run ends on an
 * empty queue, on cancel or on a database limit, and each of these ends calls reset.
 */
package com.renvinia.android.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.renvinia.CLZUtils;
import com.renvinia.android.AppConstants;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.database.Database;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.iap.IapHelper;
import com.renvinia.android.search.CoreSearchParametersBase;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.CoverDownloader;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.collections4.ListUtils;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import roboguice.service.RoboService;

@Deprecated
public class AddAutoService extends RoboService {

    private static final String LOG = AddAutoService.class.getSimpleName();
    private static final String BACKGROUND_THREAD_NAME = "AddAutoServiceBackgroundThread";

    /**
     * Error code placed in the finishing response when inserting a new collectible hits the
     * database limit.
     */
    public static final int ERROR_CODE_DBLIMIT = 344;

    /**
     * Returned from onBind, so a bound client reaches this same instance through getService.
     */
    private final AddAutoServiceBinder mBinder = new AddAutoServiceBinder();

    @Inject
    private Database mDatabase;
    @Inject
    private Prefs mPrefs;
    @Inject
    private Injector mInjector;
    @Inject
    private IapHelper mIapHelper;
    @Inject
    private AppConstants mAppConstants;
    @Inject
    private FilePathHelper mFilePathHelper;

    /**
     * Created in onCreate, so it posts to the main thread; start, progress and finish callbacks go
     * through it, the two prompts do not.
     */
    private Handler mMainThreadHandler;

    /**
     * Keeps start from beginning a second run while one is in progress; cleared when the queue
     * runs empty and by reset.
     */
    private boolean mIsRunning;

    /**
     * Runs processNextAddItem and everything it calls, including database writes, detail fetches
     * and cover downloads, as one posted step after another.
     */
    private HandlerThread mBackgroundHandlerThread;
    private Handler mBackgroundThreadHandler;


    /**
     * Stays null until setAllCoreSearchResults or reset assigns it, so it has to be filled before
     * start polls it.
     */
    private Queue<AddItem> mAddItems;
    /**
     * Kept across steps while the listener is asked about it, and set to null once handled so the
     * next step polls a fresh item.
     */
    private AddItem mCurrentAddItem;
    private List<CoreSearchResult> mAllCoreSearchResults;
    /**
     * Results that were inserted or moved; copied into the list handed to
     * onAddAutoServiceDidFinish.
     */
    private Set<CoreSearchResult> mAddedCoreSearchResults = new HashSet<CoreSearchResult>();

    /**
     * Status for newly inserted collectibles; null leaves whatever setDefaultValues and
     * applyFieldDefaults set. Reset clears it, so each run has to set it again.
     */
    private AddAutoService.AddMode mInsertCollectionStatus;
    /**
     * Read only while setAllCoreSearchResults looks up existing collectibles, so it must be set
     * before that call to take effect.
     */
    private boolean mShouldCheckMedia = true;

    public void setShouldCheckMedia(boolean checkMedia) {
        mShouldCheckMedia = checkMedia;
    }

    public AddAutoService.AddMode getInsertCollectionStatus() {
        return mInsertCollectionStatus;
    }

    public void setInsertCollectionStatus(AddAutoService.AddMode insertCollectionStatus) {
        mInsertCollectionStatus = insertCollectionStatus;
    }

    private AddAutoServiceListener mAddAutoServiceListener;

    /**
     * Service-wide answers, set only by a TO_ALL reply and then applied to every later item of
     * that kind; plain YES and NO are stored on the item instead.
     */
    private Answer mAddAnywayAnswer = null;
    private Answer mMoveToCollectionAnswer = null;
    private boolean mIsCancelled = false;
    /**
     * Id of the most recently saved collectible; reset sets it to -1 so a run that adds nothing
     * reports -1.
     */
    private int mLastAddedCollectibleID;

    /**
     * Only sets the flag and posts a step, so it also ends a run that is paused on a prompt; a
     * step already running finishes first.
     */
    public void cancel() {
        mIsCancelled = true;

        processNextAddItemInBackground();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The no-argument Handler binds to the calling thread's looper, which for onCreate is the
        // main thread.
        mMainThreadHandler = new Handler();

        mBackgroundHandlerThread = new HandlerThread(BACKGROUND_THREAD_NAME, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mBackgroundHandlerThread.start();

        mBackgroundThreadHandler = new Handler(mBackgroundHandlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Quitting the looper drops any steps still queued on it.
        mBackgroundHandlerThread.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void start() {
        // A second call during a run does nothing; start callback is posted before the first step.
        if (!mIsRunning) {
            mIsRunning = true;

            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                        mAddAutoServiceListener.onAddAutoServiceDidStart(AddAutoService.this);
                }
            });

            processNextAddItemInBackground();
        }
    }

    private void processNextAddItemInBackground() {
        mBackgroundThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                processNextAddItem();
            }
        });
    }

    /**
     * Returns all run state to empty so the same bound instance can run again; the listener and
     * mShouldCheckMedia are kept, while the queue is emptied and must be refilled.
     */
    private void reset() {
        mIsCancelled = false;
        mIsRunning = false;
        mAddItems = new LinkedList<>();
        mAllCoreSearchResults = new ArrayList<>();
        mAddedCoreSearchResults = new HashSet<>();
        mInsertCollectionStatus = null;
        mAddAnywayAnswer = null;
        mMoveToCollectionAnswer = null;
        mLastAddedCollectibleID = -1;
        mCurrentAddItem = null;
    }

    /**
     * Each branch either posts the next step, ends the run, or calls a prompt and returns without
     * posting, which leaves the run idle until a continue method posts again.
     */
    private void processNextAddItem() {
        if (mIsCancelled) {
            // Steps already posted would report the cancel a second time.
            mBackgroundThreadHandler.removeCallbacksAndMessages(null);
            // Reports what was added so far with the message Cancelled, then resets state.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    new Exception("Cancelled");

                    CLZResponse response = new CLZResponse(false, -1, "Cancelled");
                    mAddAutoServiceListener.onAddAutoServiceDidFinish(
                        AddAutoService.this,
                        response,
                        new ArrayList<>(mAddedCoreSearchResults),
                        mLastAddedCollectibleID);
                    reset();
                }
            });
        } else {
            // A non-null current item is being revisited after a prompt answer, so no new item is
            // polled.
            if (mCurrentAddItem == null) {
                mCurrentAddItem = mAddItems.poll();
            }

            if (mCurrentAddItem == null) {
                mIsRunning = false;

                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CLZResponse response = new CLZResponse(false, -1, null);
                        List<CoreSearchResult> addedCoreSearchResults = new ArrayList<>(mAddedCoreSearchResults);
                        int lastAddedCollectibleID = mLastAddedCollectibleID;
                        // Reset first, so the listener may start a new run from the callback.
                        reset();
                        mAddAutoServiceListener.onAddAutoServiceDidFinish(
                            AddAutoService.this,
                            response,
                            addedCoreSearchResults,
                            lastAddedCollectibleID);
                    }
                });
            } else {
                // Both values are 0 and only the message reaches the listener with a progress of
                // 0, e.g. Adding: followed by the item's own progress string.
                int progress = 0;
                int max = 0;
                final String message = "Adding: " + mCurrentAddItem.getResult().getAddAutoProgressString();
                postProgress(progress, max, message);

                // Wish-list matches are checked before collection matches, so an item found in
                // both places only goes through the move question.
                if (!mCurrentAddItem.hasExisting()) {
                    addAddItem(mCurrentAddItem);
                } else if (mCurrentAddItem.hasExistingOnWishList()) {

                    // A global YES_TO_ALL or the item's YES moves the wish-list entries; a NO
                    // inserts the result as a separate new collectible instead.
                    if ((mMoveToCollectionAnswer == Answer.YES_TO_ALL) || (mCurrentAddItem.mMoveToCollectionAnswer == Answer.YES)) {
                        moveToCollection(mCurrentAddItem);
                    } else if ((mMoveToCollectionAnswer == Answer.NO_TO_ALL) || (mCurrentAddItem.mMoveToCollectionAnswer == Answer.NO)) {
                        addAddItem(mCurrentAddItem);
                    } else {
                        // Prompts on this background thread and returns without posting; the flag
                        // tells the listener whether queued items would raise the same question.
                        if (mCurrentAddItem.mMoveToCollectionAnswer == null) {
                            mAddAutoServiceListener.onShouldMoveToCollection(this, mCurrentAddItem, addQueueHasFurtherItemsToMoveToCollection());
                        }
                    }
                } else if (mCurrentAddItem.hasExistingInCollection()) {
                    if ((mAddAnywayAnswer == Answer.YES_TO_ALL) || (mCurrentAddItem.mAddAnywayAnswer == Answer.YES)) {
                        addAddItem(mCurrentAddItem);
                    } else if ((mAddAnywayAnswer == Answer.NO_TO_ALL) || (mCurrentAddItem.mAddAnywayAnswer == Answer.NO)) {
                        // A declined duplicate is skipped without touching the database.
                        mCurrentAddItem = null;

                        processNextAddItemInBackground();
                    } else {
                        if (mCurrentAddItem.mAddAnywayAnswer == null) {
                            mAddAutoServiceListener.onShouldAddAnyway(this, mCurrentAddItem, addQueueHasFurtherItemsToAddAnyway());
                        }
                    }
                } else {
                    addAddItem(mCurrentAddItem);
                }
            }
        }
    }

    /**
     * Scans only the still-queued items, not the current one, so it is false when the current item
     * is the last wish-list match.
     */
    private boolean addQueueHasFurtherItemsToMoveToCollection() {
        for (AddItem item : mAddItems) {
            if (item.hasExistingOnWishList()) {
                return true;
            }
        }

        return false;
    }

    private boolean addQueueHasFurtherItemsToAddAnyway() {
        for (AddItem item : mAddItems) {
            if (item.hasExistingInCollection()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Expects mCurrentAddItem still set. YES marks the item so the revisit inserts it; NO drops it
     * along with every queued item holding the same result object. A null answer sets nothing, so
     * the revisit prompts again.
     */
    public void continueAddAnywayWithAnswer(Answer answer) {
        if (answer == Answer.YES) {
            mCurrentAddItem.mAddAnywayAnswer = Answer.YES;
        } else if (answer == Answer.YES_TO_ALL) {
            mCurrentAddItem.mAddAnywayAnswer = Answer.YES;
            mAddAnywayAnswer = Answer.YES_TO_ALL;
        } else if (answer == Answer.NO) {
            filterOutSearchResult(mCurrentAddItem.getResult());
            mCurrentAddItem = null;
        } else if (answer == Answer.NO_TO_ALL) {
            filterOutSearchResult(mCurrentAddItem.getResult());
            mCurrentAddItem = null;
            mAddAnywayAnswer = Answer.NO_TO_ALL;
        }

        processNextAddItemInBackground();
    }

    /**
     * YES or NO is stored on the item and decided on the revisit: YES moves the wish-list entries,
     * NO inserts a new collectible. Unlike the add-anyway path, NO does not drop the result.
     */
    public void continueMoveToCollectionWithAnswer(Answer answer) {
        if (answer == Answer.YES) {
            mCurrentAddItem.mMoveToCollectionAnswer = Answer.YES;
        } else if (answer == Answer.YES_TO_ALL) {
            mCurrentAddItem.mMoveToCollectionAnswer = Answer.YES;
            mMoveToCollectionAnswer = Answer.YES_TO_ALL;
        } else if (answer == Answer.NO) {
            mCurrentAddItem.mMoveToCollectionAnswer = Answer.NO;
        } else if (answer == Answer.NO_TO_ALL) {
            mCurrentAddItem.mMoveToCollectionAnswer = Answer.NO;
            mMoveToCollectionAnswer = Answer.NO_TO_ALL;
        }

        processNextAddItemInBackground();
    }

    /**
     * Loads the result's details from Core, waiting on the calling background thread.
     */
    private void fetchDetails(CoreSearchResult result) {
        try {
            // runBlocking drives the suspending searchDetails to completion; an interrupt surfaces
            // as an unchecked IllegalStateException out of the step.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> result.searchDetails(this, mIapHelper, mPrefs, mAppConstants, continuation));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates nothing new: each wish-list match is refreshed from the result, set to in collection
     * and saved. The last id wins, e.g. ids 7 and 9 leave mLastAddedCollectibleID at 9.
     */
    private void moveToCollection(AddItem addItem) {
        CoreSearchResult result = addItem.mResult;

        if (!result.isLoaded()) {
            fetchDetails(result);
        }

        for (int collectibleID : addItem.mExistingOnWishList) {
            Collectible collectible = mDatabase.getCollectible(collectibleID);
            collectible.updateWithSearchResult(result, Collectible.UpdateFromCoreType.UPDATE_FROM_CORE, false, new CoreSearchParametersBase(this, mIapHelper, mPrefs));
            collectible.setCollectionStatus(CollectionStatus.IN_COLLECTION);
            collectible.setDirty(true);

            mDatabase.saveCollectibleChanges(collectible);

            mLastAddedCollectibleID = collectible.getId();
        }

        addItem.mResult.clearExistStatus();
        mAddedCoreSearchResults.add(addItem.mResult);

        mCurrentAddItem = null;
        processNextAddItemInBackground();
    }

    /**
     * Only a database limit on insert is caught; it skips detail loading, covers and saving, still
     * removes the result from the queue, and ends the whole run with an error response.
     */
    private void addAddItem(AddItem addItem) {
        CoreSearchResult coreSearchResult = addItem.mResult;

        Exception exception = null;

        long start = System.currentTimeMillis();
        Log.d(LOG, "------ INSERT -----");
        start = System.currentTimeMillis();

        Collectible collectible = null;
        try {
            collectible = mDatabase.insertNewCollectible();
            collectible.setDefaultValues();
            collectible.applyFieldDefaults();
        } catch (DatabaseHelper.DatabaseLimitException x) {
            exception = x;
        }

        if ((exception == null) && !coreSearchResult.isLoaded()) {
            fetchDetails(coreSearchResult);
        }

        if (exception == null) {
            collectible.updateWithSearchResult(coreSearchResult, Collectible.UpdateFromCoreType.ADD_FROM_CORE, true, new CoreSearchParametersBase(this, mIapHelper, mPrefs));
        }

        if (exception == null) {
            collectible.setDirty(true);

            // Cover URLs are parsed before the downloader reads them from the result.
            coreSearchResult.parseCoverURLS();

            // downloadCoversForCollectible

            CoverDownloader coverDownloader = mInjector.getInstance(CoverDownloader.class);
            coverDownloader.setShouldDownloadFrontCover(true);
            // Front cover always; backdrop only when the new collectible has none and the
            // preference enables it.
            coverDownloader.setShouldDownloadBackdrop(!collectible.hasBackdrop() && mPrefs.getBackdropDownloadEnabled());
            coverDownloader.setCovers(coreSearchResult);
            coverDownloader.downloadCoversForCollectible(collectible);

            collectible.syncDuplicateFields();

            if (mInsertCollectionStatus == AddMode.COLLECTION) {
                collectible.setCollectionStatus(CollectionStatus.IN_COLLECTION);
            } else if (mInsertCollectionStatus == AddMode.WISH_LIST) {
                collectible.setCollectionStatus(CollectionStatus.ON_WISH_LIST);
            }

            // Appends after the highest existing index: with a highest index of 41 the new
            // collectible gets 42.
            collectible.setIndex(mDatabase.getHighestIndexNumberInDatabase() + 1);

            coreSearchResult.postProcessCollectible(collectible, mFilePathHelper);

            mDatabase.saveCollectibleChanges(collectible);

            coreSearchResult.cleanUp();

            mLastAddedCollectibleID = collectible.getId();
            mAddedCoreSearchResults.add(coreSearchResult);

            coreSearchResult.clearExistStatus();
        }

        // Runs on success and on the limit failure, removing queued items that hold this same
        // result object, so a result queued twice is added once.
        filterOutSearchResult(coreSearchResult);

        mCurrentAddItem = null;

        if (exception != null) {
            final Exception finalException = exception;
            // Remaining queued items are dropped by reset after the listener gets the error and
            // what was added before the limit.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    final CLZResponse response;
                    if (finalException instanceof  DatabaseHelper.DatabaseLimitException) {
                        response = new CLZResponse(true, ERROR_CODE_DBLIMIT, "Database limit reached");
                    } else {
                        response = new CLZResponse(true, -1, finalException.getLocalizedMessage());
                    }
                    mAddAutoServiceListener.onAddAutoServiceDidFinish(
                        AddAutoService.this,
                        response,
                        new ArrayList<>(mAddedCoreSearchResults),
                        mLastAddedCollectibleID);
                    reset();
                }
            });
        } else {
            processNextAddItemInBackground();
        }
    }

    /**
     * Compares by reference, so only items built from this exact result instance are removed;
     * equal but separate results stay queued.
     */
    private void filterOutSearchResult(CoreSearchResult result) {
        List<AddItem> removeAddItems = new ArrayList<>();
        for (AddItem addItem : mAddItems) {
            if (addItem.mResult == result) {
                removeAddItems.add(addItem);
            }
        }
        mAddItems.removeAll(removeAddItems);
    }

    public List<CoreSearchResult> getAllCoreSearchResults() {
        return mAllCoreSearchResults;
    }

    /**
     * One queue item per result; matching collection and wish-list ids are looked up once, here. A
     * null list gives an empty queue while getAllCoreSearchResults then returns null.
     */
    public void setAllCoreSearchResults(List<CoreSearchResult> allCoreSearchResults) {
        mAllCoreSearchResults = allCoreSearchResults;
        mAddItems = new LinkedList<>();
        for (CoreSearchResult result : ListUtils.emptyIfNull(allCoreSearchResults)) {
            AddItem addItem = new AddItem(result);
            addItem.mExistingCollectibles = mDatabase.getExistingCollectibleIdsInCollection(result, mShouldCheckMedia);
            addItem.mExistingOnWishList = mDatabase.getExistingCollectibleIdsOnWishList(result, mShouldCheckMedia);
            mAddItems.add(addItem);
        }
    }

    public AddAutoServiceListener getAddAutoServiceListener() {
        return mAddAutoServiceListener;
    }

    public void setAddAutoServiceListener(AddAutoServiceListener addAutoServiceListener) {
        mAddAutoServiceListener = addAutoServiceListener;
    }

    /**
     * Skipped when no listener is set; maxProgress is accepted but not forwarded.
     */
    private void postProgress(final int progress,final int maxProgress, final String message) {
        if (mAddAutoServiceListener != null) {
            mMainThreadHandler.post(new Runnable() {
                public void run() {
                    mAddAutoServiceListener.onAddAutoServiceProgress(AddAutoService.this, message, progress);
                }
            });
        }
    }

    public class AddAutoServiceBinder extends Binder {
        public AddAutoService getService() {
            return AddAutoService.this;
        }
    }

    /**
     * The two should-methods are called on the background thread and must be answered through the
     * matching continue method for the run to go on.
     */
    public interface AddAutoServiceListener {
        void onAddAutoServiceDidStart(AddAutoService client);
        void onShouldMoveToCollection(AddAutoService client, AddItem addItem, boolean moreFurtherItemsToMoveToCollection);
        void onShouldAddAnyway(AddAutoService client, AddItem addItem, boolean moreFurtherItemsToAddAnyway);
        void onAddAutoServiceProgress(AddAutoService client, String message, int progress);
        void onAddAutoServiceDidFinish(AddAutoService client, CLZResponse response, List<CoreSearchResult> lastAddedCoreSearchResults, int lastAddedCollectibleID);
    }

    /**
     * The id lists start empty, so an item whose lookups have not run counts as new.
     */
    public class AddItem {
        CoreSearchResult mResult;

        private List<Integer> mExistingCollectibles;
        private List<Integer> mExistingOnWishList;

        private Answer mAddAnywayAnswer;
        private Answer mMoveToCollectionAnswer;

        public AddItem(CoreSearchResult result) {
            mExistingCollectibles = new ArrayList<>();
            mExistingOnWishList = new ArrayList<>();

            mResult = result;
        }

        public CoreSearchResult getResult() {
            return mResult;
        }

        /**
         * True when either the collection list or the wish-list list holds an id.
         */
        public boolean hasExisting() {
            return !(CLZUtils.isEmpty(mExistingCollectibles) && CLZUtils.isEmpty(mExistingOnWishList));
        }

        boolean hasExistingInCollection() {
            return !CLZUtils.isEmpty(mExistingCollectibles);
        }

        boolean hasExistingOnWishList() {
            return !CLZUtils.isEmpty(mExistingOnWishList);
        }
    }

    /**
     * YES_TO_ALL and NO_TO_ALL are also kept service-wide to answer later items without asking.
     */
    public enum Answer {
        YES,
        YES_TO_ALL,
        NO,
        NO_TO_ALL
    }

    public enum AddMode {
        COLLECTION,
        WISH_LIST;

        /**
         * Case-sensitive match on the constant name with COLLECTION as fallback: WISH_LIST gives
         * WISH_LIST, while wish_list, an unknown name or null gives COLLECTION.
         */
        public static AddMode getAddModeForString(String str) {
            AddMode mode = COLLECTION;
            for (AddMode m : values()) {
                if (m.name().equals(str)) {
                    mode = m;
                    break;
                }
            }

            return mode;
        }
    }
}
