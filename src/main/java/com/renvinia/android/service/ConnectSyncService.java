/*
 * Runs a two-way sync of collectibles with a remote connect service as a background service. For a
 * downsync, backgroundAction turns the item list into a queue, and processNextItem applies one
 * insert, update or delete at a time. Each item finishes only after both dataUpdateCompleted and
 * coverUpdateCompleted have run; whichever runs second saves the collectible and posts the next
 * processNextItem call to mBackgroundHandler. For an upsync, writeUpsyncXML writes the pending
 * changes to an XML file, mangles it into a second file and posts that text to the sync URL.
 * Listener events go through mMainThreadHandler, and the item list and direction must be set
 * before the background action runs.
 */
package com.renvinia.android.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.AppConstants;
import com.renvinia.android.ConnectSyncItem;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.database.Database;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.util.CLZStringMangler;
import com.renvinia.android.util.Cancelable;
import com.renvinia.android.util.CoverDownloader;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The class is both the sync driver and the listener passed to each CoverDownloader it starts, so
 * every finished download re-enters coverUpdateCompleted through onCoreResultDidDownloadCover.
 */
@Deprecated
public class ConnectSyncService extends BackgroundRoboService implements Cancelable, CoverDownloader.OnCoreResultDidDownloadCoverListener
{
    /**
     * Receives sync lifecycle events; each call is posted through mMainThreadHandler instead of
     * being made inside the background work.
     */
    public interface ConnectSyncListener
    {
        /**
         * Sent at the start of backgroundAction, before any item or XML is handled.
         */
        public void onConnectSyncStart(ConnectSyncService connectSyncService);
        /**
         * numItemsProcessed counts the items started before the one named in message, so the first
         * item reports 0; message is an action prefix plus the display name, or only the name when
         * the type matches none of the three checked.
         */
        public void onConnectSyncProgress(ConnectSyncService connectSyncService, String message, int numItemsProcessed);
        /**
         * errorMessage is the response string of a failed search, "Sync canceled" on downsync
         * cancellation, and empty in every other case.
         */
        public void onConnectSyncDone(ConnectSyncService connectSyncService, boolean success, String errorMessage);
    }

    private static final String LOG = ConnectSyncService.class.getSimpleName();

        @Inject private AppConstants mAppConstants;
        @Inject private Database mDatabase;
        /**
         * Used to get a CoverDownloader instance for each cover download.
         */
        @Inject private Injector mInjector;
        /**
         * Supplies the backdrop setting and, for upsync, the account name and password written
         * into the XML header.
         */
        @Inject private Prefs mPrefs;
        @Inject private FilePathHelper mFilePathHelper;

        /**
         * When null, no events are posted; it is checked before each post.
         */
        private ConnectSyncListener mConnectSyncListener;
        /**
         * Downsync adds these items to the queue and drops this reference, so a later downsync
         * needs the list to be set again; upsync reads the list in place.
         */
        private List<ConnectSyncItem> mConnectSyncItemList;
        /**
         * Pending downsync items, consumed with poll until it returns null, which ends the run;
         * set to null when a search error stops the run.
         */
        private Queue<ConnectSyncItem> mConnectSyncItemQueue;
        /**
         * The collectible for the current item, shared by processNextItem and both completion
         * methods, so only one item can be in progress at a time.
         */
        private Collectible mCurrentCollectible;
        private ConnectSyncItem.ConnectSyncDirection mConnectSyncDirection;
        /**
         * Start time of the current item, used only for the TOTAL TIME log line.
         */
        private long mItemTime;
        /**
         * These two flags form a handshake that is reset for each item: whichever completion
         * method finds the other flag already set finishes the item.
         */
        private boolean mIsDataProcessed = false;
        private boolean mAreCoversProcessed = false;
        /**
         * Reset to true for each run. A failed SQL update, XML write or upload clears it, and the
         * final onConnectSyncDone reports it.
         */
        private boolean mSuccess = true;
        /**
         * An item stopped by the trial-limit return is not counted.
         */
        private int mNumItemsProcessed = 0;
        /**
         * Fixed when the list is set, and not changed as items are consumed.
         */
        private int mTotalItems = 0;
        /**
         * Kept across items: an error response stored here by one item makes the next
         * processNextItem call end the run.
         */
        private CoreSearch.Response mLastResponse = null;

        /**
         * One shared sentinel thrown on upsync cancellation; the catch compares by identity to
         * tell a cancel apart from a real failure.
         */
        private Exception mCancelException = new Exception("CANCEL");


        public int getTotalItems() { return mTotalItems; }

        /**
         * Call this before backgroundAction; connectSyncItemList must not be null, because its
         * size is read here.
         */
        public void setConnectSyncItemList(List<ConnectSyncItem> connectSyncItemList)
        {
            mConnectSyncItemList = connectSyncItemList;
            mTotalItems = mConnectSyncItemList.size();
        }

        public void setConnectSyncListener(ConnectSyncListener connectSyncListener)
        {
            mConnectSyncListener = connectSyncListener;
        }


        @Override
        protected void backgroundAction()
        {
            // Clears a cancellation left over from an earlier run, so isCancelled reflects only
            // this run.
            resetCancelled();

            if (mConnectSyncListener != null)
            {
                mMainThreadHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mConnectSyncListener.onConnectSyncStart(ConnectSyncService.this);
                    }
                });
            }

            // Reset here so a repeated run does not carry over the previous outcome or error
            // response.
            mSuccess = true;
            mNumItemsProcessed = 0;
            mLastResponse = null;

            // A direction that is neither DOWNSYNC nor UPSYNC, including null, gets the start
            // event and nothing more.
            if (mConnectSyncDirection == ConnectSyncItem.ConnectSyncDirection.DOWNSYNC) {
                // The capacity is the list size (at least one), so every item fits. ArrayBlockingQueue
                // rejects null elements, so the list must hold no null items.
                mConnectSyncItemQueue = new ArrayBlockingQueue<ConnectSyncItem>(Math.max(1, mConnectSyncItemList.size()), false, mConnectSyncItemList);
                mConnectSyncItemList = null;

                // Only the first item starts in this call; the completion methods post each later
                // processNextItem to mBackgroundHandler.
                processNextItem();
            }
            else if (mConnectSyncDirection == ConnectSyncItem.ConnectSyncDirection.UPSYNC) {
                writeUpsyncXML();
            }
        }

        /**
         * Handles one downsync step. It first ends the run if the previous item left an error
         * response or the run was cancelled, then polls an item; an empty queue reports completion
         * with mSuccess. Each item must end with both dataUpdateCompleted and coverUpdateCompleted
         * being called, in either order and possibly after an async cover download, because that
         * pair schedules the next call. For example, three queued items with no errors lead to
         * four calls, and the last one finds the queue empty.
         */
        private void processNextItem()
        {
            mIsDataProcessed = false;
            mAreCoversProcessed = false;

            // An error response from the previous item is checked before cancellation and stops
            // the run without polling any further.
            if (mLastResponse != null && mLastResponse.isError()) {
                mConnectSyncItemQueue = null;

                if (mConnectSyncListener != null) {
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mConnectSyncListener.onConnectSyncDone(ConnectSyncService.this, false, mLastResponse.getResponseString());
                        }
                    });
                }
            }
            else if (this.isCancelled()) {
                if (mConnectSyncListener != null) {
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mConnectSyncListener.onConnectSyncDone(ConnectSyncService.this, false, "Sync canceled");
                        }
                    });
                }
            }
            else {
                mItemTime = System.currentTimeMillis();

                final ConnectSyncItem currentItem = mConnectSyncItemQueue.poll();

                if (currentItem != null) {
                    ConnectSyncItem.ConnectSyncType itemSyncType = currentItem.getConnectSyncType();

                    // A collectible already stored with this connect hash is preferred; the item's
                    // own associated collectible is the fallback.
                    mCurrentCollectible = mDatabase.getCollectibleForConnectHash(currentItem.getConnectHash());
                    if (mCurrentCollectible == null) {
                        mCurrentCollectible = currentItem.getAssociatedCollectible();
                    }

                    if (mConnectSyncListener != null) {
                        // Copied because the runnable runs later, after mNumItemsProcessed has
                        // been incremented; for the first item it shows 0.
                        final int numProc = mNumItemsProcessed;
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String action = "";

                                if (currentItem.getConnectSyncType() == ConnectSyncItem.ConnectSyncType.INSERT) {
                                    action = "Inserting: ";
                                } else if (currentItem.getConnectSyncType() == ConnectSyncItem.ConnectSyncType.UPDATE) {
                                    action = "Updating: ";
                                } else if (currentItem.getConnectSyncType() == ConnectSyncItem.ConnectSyncType.DELETE) {
                                    action = "Deleting: ";
                                }

                                mConnectSyncListener.onConnectSyncProgress(ConnectSyncService.this, action + currentItem.getDisplayName(), numProc);
                            }
                        });
                    }

                    // A delete has no cover work, so both completions are signalled at once and
                    // the second one posts the next item.
                    if (itemSyncType == ConnectSyncItem.ConnectSyncType.DELETE) {
                        if (mCurrentCollectible != null) {
                            mDatabase.deleteCollectible(mCurrentCollectible);
                        } else {
                            Log.e(LOG, "Could not find collectible to delete");
                        }

                        dataUpdateCompleted();
                        coverUpdateCompleted();
                    } else if (itemSyncType == ConnectSyncItem.ConnectSyncType.UPDATE) {
                        try {
                            // An SQL failure is recorded in mSuccess but does not stop the item;
                            // the cover and save steps still run.
                            mCurrentCollectible.updateWithConnectSyncItem(currentItem);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            mSuccess = false;
                        }

                        // Only a custom cover starts a download, which reports back later through
                        // onCoreResultDidDownloadCover; otherwise the cover side is marked done
                        // now.
                        if (currentItem.shouldDownloadCustomCover()) {
                            CoverDownloader coverDownloader = mInjector.getInstance(CoverDownloader.class);
                            coverDownloader.setCoverFrontUrlString(currentItem.getCustomFrontCoverURLLarge());
                            coverDownloader.setShouldDownloadFrontCover(true);
                            // A backdrop is requested only when the collectible has none and
                            // backdrop downloads are enabled in the preferences.
                            coverDownloader.setShouldDownloadBackdrop(!mCurrentCollectible.hasBackdrop() && mPrefs.getBackdropDownloadEnabled());
                            coverDownloader.asyncDownloadCoversForCollectible(mCurrentCollectible, this);
                        } else {
                            coverUpdateCompleted();
                        }

                        mCurrentCollectible.syncDuplicateFields();
                        mCurrentCollectible.updateSearchFields(false);

                        dataUpdateCompleted();
                    } else if (itemSyncType == ConnectSyncItem.ConnectSyncType.INSERT) {
                        long startTime = System.currentTimeMillis();
                        Log.d(LOG, "------ INSERT -----");
                        long time = System.currentTimeMillis();

                        try {
                            // Creates the new row that the following steps fill in.
                            mCurrentCollectible = mDatabase.insertNewCollectible();
                        }
                        catch (DatabaseHelper.DatabaseLimitException e) {
                            // The trial limit is stored as an error response, so the next
                            // processNextItem call ends the run with this message; the return also
                            // skips the progress count.
                            mLastResponse = new CoreSearch.Response(3, "Database trial limit reached", true);
                            dataUpdateCompleted();
                            coverUpdateCompleted();
                            return;
                        }

                        Log.d(LOG, "New collectible created in " + (System.currentTimeMillis() - time) + "ms");

                        Log.d(LOG, currentItem.getDisplayName());

                        try {
                            // Fills the fields that detail searches are built from; a failure here
                            // is only printed and leaves mSuccess unchanged.
                            mCurrentCollectible.updateForSearchWithConnectSyncItem(currentItem);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        List<CoreSearch> detailSearches = new ArrayList<CoreSearch>();

                        // Only a linked collectible gets detail searches; otherwise the list stays
                        // empty and the else branch applies only the item's fields.
                        if (mCurrentCollectible.isLinked()) {
                            detailSearches = mCurrentCollectible.generateCoreSearches();
                        }


                        if (detailSearches.size() > 0)
                        {
                            CoreSearchResult detailSearchResult = null;

                            for (CoreSearch detailSearch : detailSearches) {

                                // After one search in this loop fails, the remaining searches are
                                // skipped; an error from an earlier item cannot be here, because
                                // processNextItem would already have stopped.
                                if (mLastResponse != null && mLastResponse.isError()) {
                                    break;
                                } else {
                                    time = System.currentTimeMillis();
                                    mLastResponse = detailSearch.startSearchingSynchronously();
                                    // A null response is logged like an error, but it neither
                                    // stops the loop nor removes the new collectible, because the
                                    // later checks require a non-null response.
                                    if (mLastResponse == null || mLastResponse.isError()) {
                                        Log.e(LOG, "Search error: " + (mLastResponse == null ? "no response" : mLastResponse.getResponseString() + " - Code:" + mLastResponse.getResponseCode()));
                                        // No download starts on failure, so the cover side is
                                        // marked done here.
                                        coverUpdateCompleted();
                                    }
                                    else
                                    {
                                        detailSearchResult = detailSearch.getSearchResult();
                                        detailSearchResult.parseCoverURLS();

                                        // The item's custom cover URL replaces the front cover URL
                                        // from the search result.
                                        if (currentItem.shouldDownloadCustomCover()) {
                                            detailSearchResult.setCoverFrontUrlString(currentItem.getCustomFrontCoverURLLarge());
                                        }

                                        Log.d(LOG, "Details searched in " + (System.currentTimeMillis() - time) + "ms");

                                        time = System.currentTimeMillis();
                                        mCurrentCollectible.updateWithSearchResult(detailSearch.getSearchResult(), true);
                                        Log.d(LOG, "Central data updated in " + (System.currentTimeMillis() - time) + "ms");

                                        try {
                                            time = System.currentTimeMillis();
                                            mCurrentCollectible.updateWithConnectSyncItem(currentItem);
                                            Log.d(LOG, "Personal fields updated in " + (System.currentTimeMillis() - time) + "ms");
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                            mSuccess = false;
                                        }

                                        // Each successful search starts its own download, with
                                        // this service as the listener.
                                        CoverDownloader coverDownloader = mInjector.getInstance(CoverDownloader.class);
                                        coverDownloader.setCovers(detailSearchResult);
                                        coverDownloader.setShouldDownloadFrontCover(true);
                                        coverDownloader.setShouldDownloadBackdrop(!mCurrentCollectible.hasBackdrop() && mPrefs.getBackdropDownloadEnabled());
                                        coverDownloader.asyncDownloadCoversForCollectible(mCurrentCollectible, this);
                                    }
                                }
                            }
                        } else {
                            try {
                                time = System.currentTimeMillis();
                                mCurrentCollectible.updateWithConnectSyncItem(currentItem);
                                Log.d(LOG, "Personal fields updated in " + (System.currentTimeMillis() - time) + "ms");
                            } catch (SQLException e) {
                                e.printStackTrace();
                                mSuccess = false;
                            }

                            if (currentItem.shouldDownloadCustomCover()) {
                                CoverDownloader coverDownloader = mInjector.getInstance(CoverDownloader.class);
                                coverDownloader.setCoverFrontUrlString(currentItem.getCustomFrontCoverURLLarge());
                                coverDownloader.setShouldDownloadFrontCover(true);
                                // Unlike the update path, this download sets no backdrop request.
                                coverDownloader.asyncDownloadCoversForCollectible(mCurrentCollectible, this);
                            }
                            else {
                                coverUpdateCompleted();
                            }
                        }

                        // True only when a search for this item returned an error response.
                        boolean isError = ((mLastResponse != null) && mLastResponse.isError());

                        if (isError) {
                            try {
                                // The new collectible is removed inside a batch task after a
                                // failed search; errors from the removal are only printed.
                                mDatabase.getDaoForClass(Collectible.class).callBatchTasks(new Callable<Object>() {
                                    @Override
                                    public Object call() throws Exception {
                                        mDatabase.deleteCollectible(mCurrentCollectible);
                                        return null;
                                    }
                                });
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mCurrentCollectible.syncDuplicateFields();
                            mCurrentCollectible.updateSearchFields(false);
                        }

                        // Marks the data side done; if a cover download is still running, its
                        // callback finishes the item instead.
                        dataUpdateCompleted();
                    }

                    // Counted once the item's work has started, not when its async cover download
                    // ends.
                    mNumItemsProcessed++;
                }
                else {
                    // The queue is empty, so the run's overall mSuccess is reported with an empty
                    // message.
                    if (mConnectSyncListener != null) {
                        final boolean isSuccessful = mSuccess;
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mConnectSyncListener.onConnectSyncDone(ConnectSyncService.this, isSuccessful, "");
                            }
                        });
                    }

                }
            }
        }

        /**
         * Marks the data side of the current item done. If the cover side already finished, it
         * syncs duplicate fields, saves the collectible, refreshes the search fields and posts the
         * next processNextItem. Posting the call instead of making it directly keeps each item in
         * its own handler message, rather than growing the call stack with every item.
         */
        private void dataUpdateCompleted()
        {
            mIsDataProcessed = true;

            if (mAreCoversProcessed) {
                long time = System.currentTimeMillis();

                mCurrentCollectible.syncDuplicateFields();
                mDatabase.saveCollectibleChanges(mCurrentCollectible);
                mCurrentCollectible.updateSearchFields(false);
                Log.d(LOG, "Collectible saved in " + (System.currentTimeMillis() - time) + "ms");

                Log.d(LOG, "TOTAL TIME: " + (System.currentTimeMillis() - mItemTime) + "ms");

                mBackgroundHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        processNextItem();
                    }
                });
            }
        }

        /**
         * Counterpart of dataUpdateCompleted for the cover side. When the data side is already
         * done, it only saves, without the duplicate-field and search-field steps, and then posts
         * the next item.
         */
        private void coverUpdateCompleted()
        {
            mAreCoversProcessed = true;

            if (mIsDataProcessed) {
                long time = System.currentTimeMillis();
                mDatabase.saveCollectibleChanges(mCurrentCollectible);
                Log.d(LOG, "Collectible saved in " + (System.currentTimeMillis() - time) + "ms");

                Log.d(LOG, "TOTAL TIME: " + (System.currentTimeMillis() - mItemTime) + "ms");

                mBackgroundHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        processNextItem();
                    }
                });
            }
        }

    /**
     * Called when a download started with this listener ends; it counts as the cover side of the
     * current item.
     */
    @Override
    public void onCoreResultDidDownloadCover()
    {
        this.coverUpdateCompleted();
    }

    /**
     * Must be set before backgroundAction; it selects the queue path or the XML upload path.
     */
    public void setConnectSyncDirection(ConnectSyncItem.ConnectSyncDirection connectSyncDirection)
    {
        mConnectSyncDirection = connectSyncDirection;
    }

    /**
     * Builds and sends the upsync payload. Items are grouped by type and written to one XML file
     * in the order updates, inserts, deletes. CLZStringMangler then mangles the file into a second
     * file, and that text is posted as form field q to the connect sync URL. Each stage after
     * writing runs only while mSuccess is true and the run is not cancelled.
     */
    private void writeUpsyncXML()
    {
        List<ConnectSyncItem> updatesList = new ArrayList<ConnectSyncItem>();
        List<ConnectSyncItem> insertsList = new ArrayList<ConnectSyncItem>();
        List<ConnectSyncItem> deletesList = new ArrayList<ConnectSyncItem>();

        // Types other than these three cases are left out of the XML.
        for (ConnectSyncItem connectSyncItem : mConnectSyncItemList) {
            switch (connectSyncItem.getConnectSyncType()) {
                case INSERT:
                    insertsList.add(connectSyncItem);
                    break;
                case UPDATE:
                    updatesList.add(connectSyncItem);
                    break;
                case DELETE:
                    deletesList.add(connectSyncItem);
                    break;
            }
        }

        PackageManager manager = this.getPackageManager();
        // Stays null if the package lookup fails, and the header is then built with a null
        // version.
        String appVersion = null;
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }

        Writer writer = null;

        try { // try block to safely close the file

            // The file is written as UTF-8 to match the declaration written next.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mFilePathHelper.getCloudUpSyncXMLFilePath()), "utf-8"));
            writer.write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
            writer.write("<renvinia>");
            // The header is built from the app name, version, stored account name and password,
            // and the action string update.
            writer.write(CLZStringUtils.getCLZCloudMetaHeader(mAppConstants.getConnectSyncAppName(), appVersion, mPrefs.getClzUserName(), mPrefs.getClzPassword(), "update"));

            writer.write("<data>");
            writer.write("<updates>");
            // Each section wraps its entries in elements named from the collectible tag string T,
            // giving <Tinfo><Tlist>...</Tlist></Tinfo>.
            writer.write("<" + mAppConstants.getConnectXMLCollectibleTagString() + "info>");
            writer.write("<" + mAppConstants.getConnectXMLCollectibleTagString() + "list>");
            for (ConnectSyncItem syncItem : updatesList) {
                // Checked before each item, so a cancel leaves a partial file that the later
                // stages then skip.
                if (this.isCancelled()) {
                    throw mCancelException;
                }

                // Updates and inserts send the full XML generated by the associated collectible.
                writer.write(syncItem.getAssociatedCollectible().generateConnectXML());
            }
            writer.write("</" + mAppConstants.getConnectXMLCollectibleTagString() + "list>");
            writer.write("</" + mAppConstants.getConnectXMLCollectibleTagString() + "info>");
            writer.write("</updates>");
            writer.write("<inserts>");
            writer.write("<" + mAppConstants.getConnectXMLCollectibleTagString() + "info>");
            writer.write("<" + mAppConstants.getConnectXMLCollectibleTagString() + "list>");
            for (ConnectSyncItem syncItem : insertsList) {
                if (this.isCancelled()) {
                    throw mCancelException;
                }
                writer.write(syncItem.getAssociatedCollectible().generateConnectXML());
            }
            writer.write("</" + mAppConstants.getConnectXMLCollectibleTagString() + "list>");
            writer.write("</" + mAppConstants.getConnectXMLCollectibleTagString() + "info>");
            writer.write("</inserts>");
            writer.write("<deletes>");
            writer.write("<" + mAppConstants.getConnectXMLCollectibleTagString() + "info>");
            writer.write("<" + mAppConstants.getConnectXMLCollectibleTagString() + "list>");
            for (ConnectSyncItem syncItem : deletesList) {
                if (this.isCancelled()) {
                    throw mCancelException;
                }
                // Deletes send only the connect hash, wrapped in the collectible tag.
                writer.write("<" + mAppConstants.getConnectXMLCollectibleTagString() + ">");
                writer.write("<hash>");
                writer.write(syncItem.getConnectHash());
                writer.write("</hash>");
                writer.write("</" + mAppConstants.getConnectXMLCollectibleTagString() + ">");
            }
            writer.write("</" + mAppConstants.getConnectXMLCollectibleTagString() + "list>");
            writer.write("</" + mAppConstants.getConnectXMLCollectibleTagString() + "info>");
            writer.write("</deletes>");
            writer.write("</data>");

            writer.write("</renvinia>");

        } catch (Exception exception) {
            exception.printStackTrace();
            // Only the shared cancel sentinel is exempt from marking the run as failed.
            if (exception != mCancelException) {
                mSuccess = false;
            }
        }
        finally {
            // If the writer was never created, calling close on null throws, and the empty catch
            // absorbs that along with any close error.
            try {writer.close();} catch (Exception ex) {/*ignore*/}
        }

        if (mSuccess && !isCancelled()) {
            CLZStringMangler.mangleStreaming(mFilePathHelper.getCloudUpSyncXMLFilePath(), mFilePathHelper.getCloudUpSyncMangledXMLFilePath(), mFilePathHelper, this);
        }


        if (mSuccess && !isCancelled()) {
            String urlString = "";
            String bodyString = "";

            FileInputStream bodyStream = null;
            try {
                // A read failure leaves bodyString empty, and the post is still sent.
                bodyStream = new FileInputStream(new File(mFilePathHelper.getCloudUpSyncMangledXMLFilePath()));
                bodyString = IOUtils.toString(bodyStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(bodyStream);
            }

            urlString = mAppConstants.getConnectSyncURLString();

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost requestPost = new HttpPost(urlString);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The whole mangled document is sent as one URL-encoded form field.
            nameValuePairs.add(new BasicNameValuePair("q", bodyString));

            try {
                requestPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            HttpResponse response;
            BufferedInputStream bis = null;
            ByteArrayOutputStream bos = null;

            try {
                HttpParams httpParameters = httpClient.getParams();
                // The connect timeout and the read timeout are both 8000 ms, that is 8 seconds.
                int timeoutConnection = 8000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 8000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                response = httpClient.execute(requestPost);

                bis = new BufferedInputStream(response.getEntity().getContent());
                bos = new ByteArrayOutputStream();
                int bytesRead;
                byte[] buffer = new byte[8192];

                // Copies the reply in chunks of up to 8192 bytes until read returns -1 at the end
                // of the stream.
                while ((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
                byte[] dataArray = bos.toByteArray();

                // This UTF-8 decode is replaced on the next line by the unmangled text.
                String responseString = new String(dataArray, "utf-8");

                // The reply is only logged; its content does not affect mSuccess.
                responseString = CLZStringMangler.unmangledString(dataArray);

                Log.d(LOG, responseString);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                mSuccess = false;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                mSuccess = false;
            } catch (Exception e) {
                e.printStackTrace();
                mSuccess = false;
            } finally {
                // Each stream is closed in its own try, so a failure closing one does not skip the
                // other.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Always posted, even after cancellation. The upsync path sets mSuccess to false only on a
        // write error or an unexpected upload error, otherwise it reports the value backgroundAction set.
        if (mConnectSyncListener != null) {
            final boolean isSuccessful = mSuccess;
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectSyncListener.onConnectSyncDone(ConnectSyncService.this, isSuccessful, "");
                }
            });
        }


    }

}
