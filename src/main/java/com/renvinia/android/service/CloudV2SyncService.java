/*
 * Runs a two-way sync between the local collectible database and a remote cloud collection by
 * POSTing XML requests and parsing the XML replies. start resets the counters, stores the
 * SyncParameters and calls startBackgroundAction. backgroundAction then runs four phases in order:
 * getChanges downloads remote changes chunk by chunk and applies each SyncItem through the data
 * delegate; each dirty local item is uploaded, with a cover upload when the server has no cover;
 * local deletes are sent in batches; and if the server's update count moved unexpectedly, a
 * catch-up getChanges runs. The delegate writes each item and the last update count, clear count,
 * date and user ID to Prefs as it goes. Listeners are told of progress and results through
 * runnables posted on mMainThreadHandler. Every phase checks mLastSyncResponse and isCancelled()
 * before continuing.
 */
package com.renvinia.android.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.renvinia.CLZStringUtils;
import com.renvinia.CloudResult;
import com.renvinia.XMLStringBuilder;
import com.renvinia.android.AppConstants;
import com.renvinia.android.AppPermissionsManager;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.database.Database;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.DeletedBase;
import com.renvinia.android.sync.BackdropDownloadDelegate;
import com.renvinia.android.sync.SyncItem;
import com.renvinia.android.sync.SyncableItem;
import com.renvinia.android.util.CLZStringMangler;
import com.renvinia.android.util.CoverDownloader;
import com.renvinia.android.util.CoverUploader;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.VTDHelp;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.ximpleware.BookMark;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sync service whose sync state lives in instance fields, reset by start and again at the end of
 * backgroundAction. A second start is ignored while mIsRunning is true.
 */
public class CloudV2SyncService extends BackgroundRoboService
{
    private static final String LOG = "CloudV2SyncService";

    @Inject
    private AppConstants mAppConstants;
    @Inject
    private AppPermissionsManager mAppPermissionsManager;
    @Inject
    private Database mDatabase;
    /**
     * Used to get a new CoreSearch, CoverDownloader or CoverUploader for each item, so no per-item
     * download or search state is carried over between items.
     */
    @Inject
    private Injector mInjector;
    /**
     * Holds the sync variables: last update count, last clear count, last sync date and last
     * synced user ID. saveCollectibleAndSyncVars reads them for its checks and writes them after
     * each item.
     */
    @Inject
    private Prefs mPrefs;
    /**
     * Consulted in addLocal, together with the backdrop preference, to decide whether a newly
     * added item also gets its backdrop downloaded.
     */
    @Inject
    private BackdropDownloadDelegate mBackdropDownloadDelegate;

    /**
     * Set true in start and false at the end of backgroundAction. cancel uses it to choose between
     * queueing its callback and calling it at once.
     */
    private boolean mIsRunning = false;
    /**
     * When true, backgroundAction posts none of the cancel, error or success notifications at the
     * end. The delegate's error paths use a silent cancel because they have already posted their
     * own error.
     */
    private boolean mCancelsSilently = false;
    /**
     * Grows by the updates plus deletes reported by each getsyncstate reply, so a catch-up
     * getChanges raises it again.
     */
    private int mMaxProgress = 0;
    /**
     * Advanced once per downloaded item, skipped items included, and by the partition size for
     * each delete batch. Dirty-item uploads do not advance it.
     */
    private int mProgress = 0;

    /**
     * Set by start and read throughout backgroundAction. The catch-up phase uses a copy with a
     * different last update count instead.
     */
    private SyncParameters mSyncParameters;
    /**
     * Reply to the most recent request. Every loop stops once its isError() is true, the final
     * notification reports it, and it is set back to null at the end of backgroundAction.
     */
    private SyncResponse mLastSyncResponse;
    /**
     * State from the latest getsyncstate reply. Its up-delete chunk size sets the delete batch
     * size.
     */
    private SyncStateData mLastSycStateData;
    /**
     * Running USN cursor. It is seeded from the last update count, moved to each chunk's
     * chunkhighusn while downloading, then set to the update count the server returns after each
     * upload.
     */
    private int mUpdateCount;
    /**
     * A value of -1 means no catch-up is needed. The first USN mismatch during uploads sets it to
     * the expected USN minus 2, and later mismatches leave it unchanged.
     */
    private int mIncrementalSyncFromUSN = -1;

    /**
     * Counts remote changes applied locally: adds, updates, deletes and conflicts.
     * mRemoteChangesProcessed counts server acknowledgements of uploads and deletes; cover uploads
     * are not counted. start resets both.
     */
    private int mLocalChangesProcessed;
    private int mRemoteChangesProcessed;

    /**
     * A HashSet, so registering the same listener twice has no extra effect. It is iterated inside
     * posted runnables.
     */
    private Set<SyncServiceListener> mSyncServiceListeners = new HashSet<SyncServiceListener>();
    /**
     * Filled by cancel while a sync runs. The end of backgroundAction drains it in FIFO order.
     */
    private Queue<SyncCancelCallback> mSyncCancelCallbacks = new LinkedList<SyncCancelCallback>();

    /**
     * Maps the numeric <code> of a server <response> to a name. UNDEFINED (-1) is the fallback and
     * is also used for errors this class raises itself.
     */
    public static enum SyncResponseCode
    {
        MAINTENANCE(0),
        INVALID_XML(101),
        INVALID_ACTION(102),
        INVALID_LOGIN(103),
        INVALID_SUBSCRIPTION(104),
        EXPIRED_SUBSCRIPTION(105),
        CLEANED_UP_SUBSCRIPTION(106),
        MISSING_PARAMETER(107),
        MISSING_DATA(108),
        USN_TOO_HIGH(109),
        LOGIN_SUCCESS(201),
        RESET_SUCCESS(202),
        STATE_SUCCESS(203),
        CHUNK_SUCCESS(204),
        INSERT_SUCCESS(205),
        UPDATE_SUCCESS(206),
        DELETE_SUCCESS(207),
        UPLOAD_SUCCESS(208),
        SYNC_ERROR(300),
        UPLOAD_ERROR(302),
        UNDEFINED(-1);

        private int mCode;
        private SyncResponseCode(int code)
        {
            mCode = code;
        }

        /**
         * Linear scan over values(). A code with no match, for example 999, yields UNDEFINED
         * rather than null.
         */
        public static SyncResponseCode responseForCode(int code)
        {
            for (SyncResponseCode syncResponseCode : SyncResponseCode.values()) {
                if (syncResponseCode.mCode == code) {
                    return syncResponseCode;
                }
            }

            return UNDEFINED;
        }
    }

    /**
     * Outcome of one request, taken from the <response> element by parseSyncResponse or built
     * directly for locally detected errors. The private constructor keeps construction inside this
     * class.
     */
    public static class SyncResponse
    {
        private boolean mIsError;
        private SyncResponseCode mSyncResponseCode;
        private String mResponseMessage;

        private SyncResponse(boolean isError, SyncResponseCode syncResponseCode, String responseMessage)
        {
            super();
            this.mIsError = isError;
            this.mSyncResponseCode = syncResponseCode;
            this.mResponseMessage = responseMessage;
        }

        public boolean isError()
        {
            return this.mIsError;
        }

        public SyncResponseCode getSyncResponseCode()
        {
            return this.mSyncResponseCode;
        }

        public String getResponseMessage()
        {
            return this.mResponseMessage;
        }
    }

    /**
     * Connection and cursor data for one sync run. mLastUpdateCount is sent as "afterusn". The
     * three tag names give the nesting info > list > item used both in upload bodies and when
     * reading replies.
     */
    public static class SyncParameters
    {
        private String mSyncURL;
        private String mUsername;
        private String mPassword;
        private Date mLastSyncDate;
        private int mLastUpdateCount;
        private int mLastClearCount;
        private String mXMLTagName;
        private String mXMLListTagName;
        private String mXMLInfoTagName;
        private String mAppVersion;
        private int mDatasetVersion;

        /**
         * In this parameter order, lastClearCount and datasetVersion come after appVersion, not
         * beside the other counters. The catch-up copy in backgroundAction follows this order.
         */
        public SyncParameters(String syncURL, String username, String password, Date lastSyncDate, int lastUpdateCount,
                              String XMLTagName, String XMLListTagName, String XMLInfoTagName, String appVersion,
                              int lastClearCount, int datasetVersion)
        {
            super();
            this.mSyncURL = syncURL;
            this.mUsername = username;
            this.mPassword = password;
            this.mLastSyncDate = lastSyncDate;
            this.mLastUpdateCount = lastUpdateCount;
            this.mXMLTagName = XMLTagName;
            this.mXMLListTagName = XMLListTagName;
            this.mXMLInfoTagName = XMLInfoTagName;
            this.mAppVersion = appVersion;
            this.mLastClearCount = lastClearCount;
            this.mDatasetVersion = datasetVersion;
        }

        /**
         * Lists everything except the password, with placeholders for a null URL or date, one
         * entry per line.
         */
        public String getDebugInfo()
        {
            List<String> info = new ArrayList<String>();
            info.add("Sync Parameters:");
            info.add("----------------");
            info.add("URL: " + (this.mSyncURL != null ? this.mSyncURL.toString() : "no url"));
            info.add("User name: " + this.mUsername);
            info.add("Last sync date: "+(this.mLastSyncDate != null ? this.mLastSyncDate.toString() : "no date"));
            info.add("Last update count: "+this.mLastUpdateCount);
            info.add("Last clear count: "+this.mLastClearCount);
            info.add("Dataset version: "+this.mDatasetVersion);
            return StringUtils.join(info,"\n");
        }
    }

    /**
     * Values from the <meta> element of a sync-state reply. If the XML cannot be parsed, has no
     * meta, or navigation throws, fields keep their defaults (null, 0, false). Chunk sizes drive
     * the download "max" and the delete batch size.
     */
    public static class FastSyncStateData
    {
        private Date mTime;
        private int mUpdateCount;
        private Date mFullSyncBefore;
        private boolean mIsCleared;
        private int mClearCount;
        private int mDownChunkSize;
        private int mUpChangeChunkSize;
        private int mUpDeleteChunkSize;
        private String mUserID;

        private FastSyncStateData(String xml)
        {
            super();
            // A null root means the string did not parse, and the constructor then leaves every
            // field at its default.
            BookMark root = VTDHelp.rootBookmarkForXMLString(xml);
            if (root != null) {
                VTDNav nav = root.getNav();
                try {
                    // Moves the cursor to the first child named meta. The tag reads below are
                    // relative to that element.
                    if ( nav.toElement(VTDNav.FC, "meta") ) {
                        this.mTime = parseServerDate(VTDHelp.textForTag(nav, "time"));
                        this.mUpdateCount = VTDHelp.intForTag(nav, "updatecount");
                        this.mFullSyncBefore = parseServerDate(VTDHelp.textForTag(nav, "fullsyncbefore"));
                        this.mIsCleared = VTDHelp.boolForTag(nav, "iscleared");
                        this.mClearCount = VTDHelp.intForTag(nav, "clearcount");
                        this.mDownChunkSize = VTDHelp.intForTag(nav, "sizechunk");
                        this.mUpChangeChunkSize = VTDHelp.intForTag(nav, "sizeupdates");
                        this.mUpDeleteChunkSize = VTDHelp.intForTag(nav, "sizedeletes");
                        // Read last because the cursor then moves into the user element. The
                        // meta-level tags are all read before that.
                        if (nav.toElement(VTDNav.FC, "user")) {
                            this.mUserID = VTDHelp.textForTag(nav, "id");
                        }
                    }
                }
                catch (NavException e) {
                    e.printStackTrace();
                }
            }
        }

        public Date getFullSyncBefore()
        {
            return this.mFullSyncBefore;
        }

        public boolean isCleared()
        {
            return this.mIsCleared;
        }

        public int getDownChunkSize()
        {
            return this.mDownChunkSize;
        }

        public int getUpChangeChunkSize()
        {
            return this.mUpChangeChunkSize;
        }

        public int getUpDeleteChunkSize()
        {
            return this.mUpDeleteChunkSize;
        }

        public String getUserID()
        {
            return mUserID;
        }

        public int getUpdateCount()
        {
            return mUpdateCount;
        }

        public int getClearCount()
        {
            return mClearCount;
        }

        public Date getTime()
        {
            return this.mTime;
        }
    }

    /**
     * Adds the totals that only the full getsyncstate reply carries. The XML is parsed a second
     * time to reach the same meta element.
     */
    public static class SyncStateData extends FastSyncStateData
    {
        private int mTotal;
        private int mUpdates;
        private int mDeletes;

        private SyncStateData(String xml)
        {
            super(xml);
            BookMark root = VTDHelp.rootBookmarkForXMLString(xml);
            if (root != null) {
                VTDNav nav = root.getNav();
                try {
                    if ( nav.toElement(VTDNav.FC, "meta") ) {
                        this.mTotal = VTDHelp.intForTag(nav, "total");
                        this.mUpdates = VTDHelp.intForTag(nav, "updates");
                        this.mDeletes = VTDHelp.intForTag(nav, "deletes");
                    }
                }
                catch (NavException e) {
                    e.printStackTrace();
                }
            }
        }

        public int getTotal()
        {
            return this.mTotal;
        }

        public int getUpdates()
        {
            return this.mUpdates;
        }

        public int getDeletes()
        {
            return this.mDeletes;
        }

        /**
         * Sum used by getSyncStateAnalysis. For example, 7 updates and 3 deletes give 10.
         */
        public int getTotalRemoteChanges()
        {
            return this.mUpdates + this.mDeletes;
        }

        public String description()
        {
            List<String> descriptionList = new ArrayList<String>();
            descriptionList.add("Sync state Data:");
            descriptionList.add("----------------");
            descriptionList.add("Server time: "+(getTime() != null ? getTime().toString() : "empty"));
            descriptionList.add("Update count: "+getUpdateCount());
            descriptionList.add("Full sync before: "+getFullSyncBefore());
            descriptionList.add("Total: " + this.mTotal);
            descriptionList.add("Updates: "+this.mUpdates);
            descriptionList.add("Deletes: "+this.mDeletes);
            descriptionList.add("User ID: "+getUserID());
            descriptionList.add("Clear count: "+getClearCount());
            descriptionList.add("Down chunk size: "+getDownChunkSize());
            descriptionList.add("Up change chunk size: "+getUpChangeChunkSize());
            descriptionList.add("Up delete chunk size: "+getUpDeleteChunkSize());

            return StringUtils.join(descriptionList, "\n");
        }
    }

    /**
     * Meta of a chunk, update, delete or cover-upload reply. parseSyncMeta always returns an
     * object, with zero or null fields when parsing fails.
     */
    public static class SyncMeta
    {
        private String mAction;
        private int mUpdateCount;
        private int mClearCount;
        private Date mTime;
        private String mUserID;
        private String mUserName;
        private int mChunkHighUSN;

        /**
         * chunkhighusn is the value getChanges moves mUpdateCount to after each chunk. updatecount
         * is what uploads record as the new USN.
         */
        public static SyncMeta parseSyncMeta(String xml)
        {
            SyncMeta meta = new SyncMeta();

            BookMark root = VTDHelp.rootBookmarkForXMLString(xml);
            if (root != null) {
                VTDNav nav = root.getNav();
                try {
                    if ( nav.toElement(VTDNav.FC, "meta") ) {
                        meta.mAction = VTDHelp.textForTag(nav, "action");
                        meta.mClearCount = VTDHelp.intForTag(nav, "clearcount");
                        meta.mUpdateCount = VTDHelp.intForTag(nav, "updatecount");
                        meta.mTime = parseServerDate(VTDHelp.textForTag(nav, "time"));
                        meta.mChunkHighUSN = VTDHelp.intForTag(nav, "chunkhighusn");
                        if (nav.toElement(VTDNav.FC, "user")) {
                            meta.mUserID = VTDHelp.textForTag(nav, "id");
                            meta.mUserName = VTDHelp.textForTag(nav, "name");
                        }
                    }
                }
                catch (NavException e) {
                    e.printStackTrace();
                }
            }

            return meta;
        }

        public int getChunkHighUSN()
        {
            return mChunkHighUSN;
        }

        public Date getTime()
        {
            return this.mTime;
        }

        public int getUpdateCount()
        {
            return this.mUpdateCount;
        }

        public int getClearCount()
        {
            return this.mClearCount;
        }

        public String getAction()
        {
            return this.mAction;
        }

        public String getUserName()
        {
            return this.mUserName;
        }

        public String getUserID()
        {
            return mUserID;
        }

        public String getDescription()
        {
            return "action: " + this.mAction + "updatecount: " + Integer.toString(mUpdateCount) +
                    " clearcount: "+Integer.toString(this.mClearCount);
        }
    }

    /**
     * Boundary between the sync loop and storage. The loop only asks for GUID lists and items, and
     * hands each remote change or server acknowledgement back to one of these hooks.
     */
    public static interface SyncServiceDataDelegate
    {
        public List<String> getDirtyGUIDs();
        public List<String> getDeletedGUIDs();
        public SyncableItem getSyncableItemForGUID(String GUID);
        public void addLocal(SyncItem syncItem, SyncMeta syncMeta);
        public void updateLocal(SyncItem syncItem, SyncMeta syncMeta);
        public void deleteLocal(SyncItem syncItem, SyncMeta syncMeta);
        public void conflictLocal(SyncItem syncItem, SyncMeta syncMeta);
        public void willSendAddEditToServer(SyncableItem syncableItem);
        public void serverDidUpdate(SyncableItem syncableItem, SyncMeta syncMeta);
        public void serverDidDelete(String guid, SyncMeta syncMeta);
        public void serverDidReceiveCover(SyncableItem syncableItem, SyncMeta syncMeta);
        public void didReceiveErrorWhileUploadingCover(SyncableItem syncableItem, SyncMeta syncMeta, String errorMessage);
    }

    /**
     * Database-backed implementation. Each apply or acknowledge hook ends with
     * saveCollectibleAndSyncVars, so the stored update count advances one item at a time.
     */
    private SyncServiceDataDelegate mSyncServiceDataDelegate = new SyncServiceDataDelegate()
    {
        public List<String> getDirtyGUIDs()
        {
            return CloudV2SyncService.this.mDatabase.getDirtyGUIDs();
        }

        public List<String> getDeletedGUIDs()
        {
            return CloudV2SyncService.this.mDatabase.getDeletedGUIDs();
        }

        public SyncableItem getSyncableItemForGUID(final String GUID)
        {
            return CloudV2SyncService.this.mDatabase.getCollectibleForConnectHash(GUID);
        }

        // Looks up full details with CoreSearch from the sync XML, downloads covers outside the
        // database transaction, then inserts, fills and saves a new collectible inside the
        // transaction.
        public void addLocal(final SyncItem syncItem, final SyncMeta syncMeta)
        {
            Log.d(LOG, "add local: " + syncItem.getDescription() + " meta { " + syncMeta.getDescription() + "}");
            final CoreSearch search = CloudV2SyncService.this.mInjector.getInstance(CoreSearch.class);
            search.configureSearchWithCloudSyncXml(syncItem.getXML());
            if (search.canSearchDetails()) {
                CoreSearch.Response response = search.startSearchingSynchronously();
                if (response.isError())
                {
                    // Silent cancel, so backgroundAction does not post a second notification.
                    // Listeners get this specific error instead, and nothing is inserted for the
                    // item.
                    CloudV2SyncService.this.cancel(true, null);
                    mMainThreadHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                                listener.syncServiceDidStopWithError(CloudV2SyncService.this, new SyncResponse(
                                        true, SyncResponseCode.UNDEFINED, "Couldn't retrieve CLZ Core data."));
                            }
                        }
                    });
                    return;
                }
            }

            final CoverDownloader coverDownloader = CloudV2SyncService.this.mInjector.getInstance(CoverDownloader.class);

            CoreSearchResult result = null;

            String frontCoverUrl = syncItem.getFrontCoverUrl();
            // Only the first search result is used. It supplies the poster, backdrop and
            // preview-art URLs, and the front cover URL when the sync item has none.
            if (search.getCoreSearchResults().size() > 0) {
                final CoreSearchResult finalResult = (CoreSearchResult) search.getCoreSearchResults().get(0);
                finalResult.parseCoverURLS();

                result = finalResult;

                // The sync item's own front cover URL takes precedence. For example, a non-empty
                // URL from the sync XML is kept and the search result's URL is ignored.
                if (TextUtils.isEmpty(frontCoverUrl)) { frontCoverUrl = finalResult.getCoverFrontUrlString(); }

                coverDownloader.setPosterUrlString(finalResult.getPosterUrlString());
                coverDownloader.setBackDropUrlString(finalResult.getBackDropUrlString());
                coverDownloader.setBackDropMediumString(finalResult.getBackDropMediumString());
                coverDownloader.setBackDropLargeString(finalResult.getBackDropLargeString());
                coverDownloader.setPreviewArtString(finalResult.getPreviewArtString());
            }

            coverDownloader.setCoverFrontUrlString(frontCoverUrl);
            coverDownloader.setShouldDownloadFrontCover(true);
            // The backdrop is downloaded only when the preference is on and the delegate accepts
            // this item's sync XML.
            coverDownloader.setShouldDownloadBackdrop(mPrefs.getBackdropDownloadEnabled() && mBackdropDownloadDelegate.shouldDownloadBackdropForSyncXML(syncItem.getXML()));

            // Network downloads finish before performInTransaction starts, so the transaction only
            // covers database writes.
            final CoverDownloader.CoverFiles coverFiles = coverDownloader.downloadCovers();

            final CoreSearchResult finalResult = result;
            CloudV2SyncService.this.mDatabase.performInTransaction(new Database.TransactionBlock()
            {
                public void transaction() throws Exception
                {
                    Collectible newCollectible;

                    try {
                        newCollectible = CloudV2SyncService.this.mDatabase.insertNewCollectible();
                    } catch (DatabaseHelper.DatabaseLimitException e) {
                        CloudV2SyncService.this.cancel(true, null);
                        mMainThreadHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                                    listener.syncServiceDidStopWithDBLimitError(CloudV2SyncService.this);
                                }
                            }
                        });

                        throw new Exception();
                    }

                    // Fill order: search result when present, then cover files, then the sync
                    // item, then updateFromCoreAdditionally. Each call works on the state the
                    // previous ones left.
                    if (finalResult != null)
                        newCollectible.updateWithSearchResult(finalResult, false);

                    newCollectible.updateWithCovers(coverFiles, true);
                    newCollectible.updateWithSyncItem(syncItem);
                    newCollectible.updateFromCoreAdditionally();

                    // The USN comes from the item itself, not from the chunk meta, so the stored
                    // update count tracks the last item actually saved. Time, user ID and clear
                    // count come from the meta.
                    int usn = syncItem.getUSN();
                    Date time = syncMeta.getTime();
                    String userID = syncMeta.getUserID();
                    int clearCount = syncMeta.getClearCount();

                    saveCollectibleAndSyncVars(newCollectible, usn, time, userID, clearCount);

                    final Collectible finalCollectible = newCollectible;
                    mMainThreadHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                                listener.didAddLocal(CloudV2SyncService.this, finalCollectible);
                            }
                        }
                    });
                }
            });
            CloudV2SyncService.this.mLocalChangesProcessed++;
        }

        // The caller only reaches this for an existing, clean item. After applying the sync item,
        // it compares the server's large cover size with the local file and downloads the cover
        // again when they differ.
        public void updateLocal(final SyncItem syncItem, final SyncMeta syncMeta)
        {
            Log.d(LOG, "update local: " + syncItem.getDescription() + " meta { " + syncMeta.getDescription() + "}");
            final Collectible collectible = CloudV2SyncService.this.mDatabase.getCollectibleForConnectHash(syncItem.getGUID());
            collectible.updateWithSyncItem(syncItem);

            BookMark rootBookmark = VTDHelp.rootBookmarkForXMLString(syncItem.getXML());
            VTDNav nav = rootBookmark.getNav();
            // Server-side size of the large front cover, read from the item XML. It is compared
            // below with the local file length.
            long connectCoverFileSize = VTDHelp.intForTag(nav, "coverfrontfilesizelarge");
            long coverFileSize = 0;

            if (StringUtils.isNotEmpty(collectible.getFrontCoverLargePath())) {
                try {
                    File file = new File(collectible.getFrontCoverLargePath());
                    // File.length() returns 0 for a file that does not exist, so a missing file
                    // counts as no local cover.
                    coverFileSize = file.length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // check for missing local large cover
            if (((connectCoverFileSize > 0) && (coverFileSize == 0)) ||
                (connectCoverFileSize == -1) && (coverFileSize == 0)) {
                // Local large cover missing while the server reports a size above 0 or exactly -1.
                // Example: server 52000 and local 0 gives a download; server 0 and local 0
                // downloads nothing.
                String coverURLString = VTDHelp.textForTag(nav, "coverfrontlarge");
                if (StringUtils.isEmpty(coverURLString)) {
                    coverURLString = VTDHelp.textForTag(nav, "coverfrontdefault");
                }

                // If both the large and default URLs are empty, nothing is downloaded and the
                // existing cover path stays.
                if (StringUtils.isNotEmpty(coverURLString)) {
                    CoverDownloader coverDownloader = CloudV2SyncService.this.mInjector.getInstance(CoverDownloader.class);
                    coverDownloader.setCoverFrontUrlString(coverURLString);
                    coverDownloader.setShouldDownloadFrontCover(true);

                    CoverDownloader.CoverFiles files = coverDownloader.downloadCovers();

                    // The cover path is replaced only when the download produced a file. A failed
                    // download keeps the old reference.
                    if (files.getFrontCoverFile() != null) {
                        collectible.setFrontCoverFile(files.getFrontCoverFile(), true);
                    }
                }
            } else {
                // Both sizes positive: a difference of 3 or more triggers a download. For example,
                // 52000 against 51999 keeps the file, while 52000 against 52003 downloads it
                // again.
                double delta = Math.abs(coverFileSize - connectCoverFileSize);
                //file sizes within a 2 byte range are not treated as a difference
                if ((connectCoverFileSize > 0) && (coverFileSize > 0)) {
                    if (delta > 2) {
                        String coverURLString = VTDHelp.textForTag(nav, "coverfrontlarge");
                        if (StringUtils.isEmpty(coverURLString)) {
                            coverURLString = VTDHelp.textForTag(nav, "coverfrontdefault");
                        }

                        if (StringUtils.isNotEmpty(coverURLString)) {
                            CoverDownloader coverDownloader = CloudV2SyncService.this.mInjector.getInstance(CoverDownloader.class);
                            coverDownloader.setCoverFrontUrlString(coverURLString);
                            coverDownloader.setShouldDownloadFrontCover(true);

                            CoverDownloader.CoverFiles files = coverDownloader.downloadCovers();

                            if (files.getFrontCoverFile() != null) {
                                collectible.setFrontCoverFile(files.getFrontCoverFile(), true);
                            }
                        }
                    }
                }
            }

            // Saves even when no cover was downloaded, because the item's data and the USN still
            // have to be recorded.
            saveCollectibleAndSyncVars(collectible, syncItem.getUSN(), syncMeta.getTime(), syncMeta.getUserID(),
                                       syncMeta.getClearCount());
            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                        listener.didUpdateLocal(CloudV2SyncService.this, collectible);
                    }
                }
            });
            CloudV2SyncService.this.mLocalChangesProcessed++;
        }

        // Also reached for a server delete of a GUID with no local row. The collectible is then
        // null, nothing is deleted, and listeners get a null title.
        public void deleteLocal(final SyncItem syncItem, final SyncMeta syncMeta)
        {
            Log.d(LOG, "delete local: " + syncItem.getDescription() + " meta { " + syncMeta.getDescription() + "}");
            final Collectible collectible = CloudV2SyncService.this.mDatabase.getCollectibleForConnectHash(syncItem.getGUID());
            // The title is captured before deletion because the row is gone afterwards.
            final String syncLogTitle = collectible != null ? collectible.getSyncLogTitle() : null;
            if (collectible != null) {
                CloudV2SyncService.this.mDatabase.deleteCollectible(collectible);
            }
            // The sync vars are saved even when nothing was deleted, so the stored update count
            // still moves past this item.
            saveCollectibleAndSyncVars(null, syncItem.getUSN(), syncMeta.getTime(), syncMeta.getUserID(),
                                       syncMeta.getClearCount());
            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                        listener.didDeleteLocal(CloudV2SyncService.this, syncLogTitle);
                    }
                }
            });
            CloudV2SyncService.this.mLocalChangesProcessed++;
        }

        // Reached when the server changed an item that is dirty locally, whether the server
        // updated or deleted it. updateConflictWithWithSyncItem merges it, and the USN advances as
        // for any other item.
        public void conflictLocal(final SyncItem syncItem, final SyncMeta syncMeta)
        {
            Log.d(LOG, "conflict local: " + syncItem.getDescription() + " meta { " + syncMeta.getDescription() + "}");
            final Collectible collectible = CloudV2SyncService.this.mDatabase.getCollectibleForConnectHash(syncItem.getGUID());
            collectible.updateConflictWithWithSyncItem(syncItem);
            saveCollectibleAndSyncVars(collectible, syncItem.getUSN(), syncMeta.getTime(), syncMeta.getUserID(),
                                       syncMeta.getClearCount());
            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                        listener.didEncounterConflict(CloudV2SyncService.this, collectible);
                    }
                }
            });
            CloudV2SyncService.this.mLocalChangesProcessed++;
        }

        public void willSendAddEditToServer(SyncableItem syncableItem)
        {
        }

        // Called after an upload is accepted. The item's USN becomes the reply's updatecount and
        // its dirty flag is cleared. The same update count, not an item USN, is stored in Prefs.
        public void serverDidUpdate(final SyncableItem syncableItem, SyncMeta syncMeta)
        {
            Log.d(LOG, "serverDidUpdate: " + syncableItem.getDisplayString() + " meta { " + syncMeta.getDescription() +
                    "}");

            final Collectible collectible = (Collectible) syncableItem;
            collectible.setUSN(syncMeta.getUpdateCount());
            collectible.setDirty(false);
            saveCollectibleAndSyncVars(collectible, syncMeta);
            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                        listener.didAddRemote(CloudV2SyncService.this, collectible);
                    }
                }
            });
            CloudV2SyncService.this.mRemoteChangesProcessed++;
        }

        public void serverDidDelete(String guid, SyncMeta syncMeta)
        {
            Log.d(LOG, "serverDidDelete: " + guid + " meta { " + syncMeta.getDescription() + "}");
            // The tombstone is read before it is removed so its title is still there for
            // listeners. Removing it keeps the GUID out of the next delete batch.
            final DeletedBase deleted = CloudV2SyncService.this.mDatabase.getDeletedItemForGUID(guid);
            CloudV2SyncService.this.mDatabase.deleteDeleteForGUID(guid);
            saveCollectibleAndSyncVars(null, syncMeta);
            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                        listener.didDeleteRemote(CloudV2SyncService.this, deleted.getTitle());
                    }
                }
            });
            CloudV2SyncService.this.mRemoteChangesProcessed++;
        }

        // Same bookkeeping as serverDidUpdate, but mRemoteChangesProcessed is not incremented
        // because the item itself was already counted.
        public void serverDidReceiveCover(SyncableItem syncableItem, SyncMeta syncMeta)
        {
            Log.d(LOG, "serverDidReceiveCover: " + syncableItem.getDisplayString() + " meta { " +
                    syncMeta.getDescription() + "}");
            final Collectible collectible = (Collectible) syncableItem;
            collectible.setUSN(syncMeta.getUpdateCount());
            collectible.setDirty(false);
            saveCollectibleAndSyncVars(collectible, syncMeta);
            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                        listener.didUploadCover(CloudV2SyncService.this, collectible);
                    }
                }
            });
        }

        // Marks the item dirty again so the next sync uploads it again. It saves through mDatabase
        // directly, leaving the stored update count untouched.
        public void didReceiveErrorWhileUploadingCover(SyncableItem syncableItem, SyncMeta syncMeta,
                                                       final String errorMessage)
        {
            Log.d(LOG, "serverDidReceiveCover: " + syncableItem.getDisplayString() + " meta { " +
                    syncMeta.getDescription() + "}");
            final Collectible collectible = (Collectible) syncableItem;
            collectible.setDirty(true);
            collectible.syncDuplicateFields();
            CloudV2SyncService.this.mDatabase.saveCollectibleChanges(collectible);
            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                        listener.didFailOnUploadingCover(CloudV2SyncService.this, errorMessage, collectible);
                    }
                }
            });
        }

        // Uses the meta's update count as the USN, since upload replies carry no per-item USN.
        private boolean saveCollectibleAndSyncVars(final Collectible collectible, SyncMeta syncMeta)
        {
            return saveCollectibleAndSyncVars(collectible, syncMeta.getUpdateCount(), syncMeta.getTime(),
                                              syncMeta.getUserID(), syncMeta.getClearCount());
        }

        // Persists the collectible and the four sync vars unless a guard trips. It returns false
        // and saves nothing on a USN of 0, or on a clear count above the stored one once a USN is
        // stored. Example: stored USN 40, stored clear count 2, meta clear count 3 gives an error
        // and a silent cancel.
        private boolean saveCollectibleAndSyncVars(final Collectible collectible, final int usn, final Date time,
                                                   final String userID, final int clearCount)
        {
            boolean saved = false;
            final int currentUSN = CloudV2SyncService.this.mPrefs.getLastUpdateCount();
            final int currentClearCount = CloudV2SyncService.this.mPrefs.getLastClearCount();

            // The error is posted before the silent cancel, so it is the only stop notification
            // listeners receive for this run.
            if (usn == 0) {
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                            listener.syncServiceDidStopWithError(CloudV2SyncService.this, new SyncResponse(
                                    true, SyncResponseCode.UNDEFINED, "Invalid USN returned from server, local: " +
                                    currentUSN+ " server: "+usn));
                        }
                    }
                });
                CloudV2SyncService.this.cancel(true, null);
            } else if ((currentUSN > 0) && (clearCount > currentClearCount)) {
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                            listener.syncServiceDidStopWithError(CloudV2SyncService.this, new SyncResponse(
                                    true, SyncResponseCode.UNDEFINED, "Server clear count increased during sync"));
                        }
                    }
                });
                CloudV2SyncService.this.cancel(true, null);
            } else {
                if (collectible != null) {
                    collectible.syncDuplicateFields();
                    CloudV2SyncService.this.mDatabase.saveCollectibleChanges(collectible);
                }
                // Written after every item, so the stored values always match the last change
                // actually saved, even if the run stops midway.
                CloudV2SyncService.this.mPrefs.setLastUpdateCount(usn);
                CloudV2SyncService.this.mPrefs.setLastSyncDate(time);
                CloudV2SyncService.this.mPrefs.setLastSyncedUserID(userID);
                CloudV2SyncService.this.mPrefs.setLastClearCount(clearCount);
                saved = true;
            }

            return saved;
        }
    };

    public int getLocalChangesProcessed()
    {
        return this.mLocalChangesProcessed;
    }

    public int getRemoteChangesProcessed()
    {
        return this.mRemoteChangesProcessed;
    }

    /**
     * Result of getSyncStateAnalysis. Checks run in the declared order, and the first match wins.
     */
    public static enum SyncState
    {
        DIFFERENT_ACCOUNT,
        FIRST_TIME_SYNC,
        OLD_PROTOCOL,
        CLOUD_RESET,
        OK
    }

    /**
     * Checks account, first sync and cloud reset in turn. Example: stored user "a", server user
     * "b", 12 updates gives DIFFERENT_ACCOUNT. If the server reports nothing at all, the account
     * check falls through. With lastUSN -1, 0 remote changes gives FIRST_TIME_SYNC and 5 gives
     * OLD_PROTOCOL. lastClearCount 2 against a server value of 3 gives CLOUD_RESET, and a stored
     * clear count of 0 never does.
     */
    public static SyncState getSyncStateAnalysis(String lastSyncUserID, int lastUSN, int lastClearCount, SyncStateData stateData)
    {
        // has the user logged into a different account then the current account
        if (StringUtils.isNotEmpty(lastSyncUserID) &&
                !CLZStringUtils.equalsCaseInsensitive(lastSyncUserID, stateData.getUserID())) {
            if ((stateData.getUpdateCount() > 0) || (stateData.getTotalRemoteChanges() > 0)) {
                return SyncState.DIFFERENT_ACCOUNT;
            }
        }

        // no update count has been stored locally yet
        if (lastUSN == -1) {
            if (stateData.getTotalRemoteChanges() == 0) {
                return SyncState.FIRST_TIME_SYNC;
            } else if (stateData.getTotalRemoteChanges() > 0) {
                return SyncState.OLD_PROTOCOL;
            }
        }

        if ((lastClearCount > 0) && (lastClearCount < stateData.getClearCount())) {
            return SyncState.CLOUD_RESET;
        }

        // everything is okay start the regular sequence of syncing
        return SyncState.OK;
    }

    /**
     * Same sequence built on the fast reply, which has no totals. The server's updatecount takes
     * their place, so with lastUSN -1 any non-empty cloud gives OLD_PROTOCOL.
     */
    public static SyncState getSyncStateAnalysis(String lastSyncUserID, int lastUSN, int lastClearCount, FastSyncStateData fastStateData)
    {
        // has the user logged into a different account then the current account
        if (StringUtils.isNotEmpty(lastSyncUserID) &&
                !CLZStringUtils.equalsCaseInsensitive(lastSyncUserID, fastStateData.getUserID())) {
            //for the fast sync call we only have the update count to fall back on, not the totals
            if (fastStateData.getUpdateCount() > 0) {
                return SyncState.DIFFERENT_ACCOUNT;
            }
        }

        // no update count has been stored locally yet
        if (lastUSN == -1) {
            if (fastStateData.getUpdateCount() == 0) {
                return SyncState.FIRST_TIME_SYNC;
            } else if (fastStateData.getUpdateCount() > 0) {
                return SyncState.OLD_PROTOCOL;
            }
        }

        if ((lastClearCount > 0) && (lastClearCount < fastStateData.getClearCount())) {
            return SyncState.CLOUD_RESET;
        }

        // everything is okay start the regular sequence of syncing
        return SyncState.OK;
    }


    /**
     * Builds the common request prefix: declaration, root, meta with action, versions, OS and
     * user, then an open <data>. Callers append their body and must finish with closeXML. The
     * password is sent as its hex MD5 digest.
     */
    public static XMLStringBuilder xmlMeta(String metaAction, SyncParameters parameters)
    {
        XMLStringBuilder retval = new XMLStringBuilder();

        retval.appendDeclaration();
        retval.append("<renvinia>");
        retval.append("<meta>");
        retval.appendWithTagName(metaAction, "action");
        retval.appendWithTagName(parameters.mAppVersion, "appversion");
        retval.appendWithTagName(parameters.mDatasetVersion, "datasetversion");
        retval.appendWithTagName("android","os");
        retval.append("<user>");
        retval.appendWithTagName(parameters.mUsername, "name");
        retval.appendWithTagName(DigestUtils.md5Hex(parameters.mPassword), "password");
        retval.append("</user>");
        retval.append("</meta>");
        retval.append("<data>");

        return retval;
    }

    /**
     * Closes <data> and the root on the given builder, which is changed in place, and returns the
     * full request.
     */
    public static String closeXML(XMLStringBuilder xmlStringBuilder)
    {
        xmlStringBuilder.append("</data>");
        xmlStringBuilder.append("</renvinia>");
        return xmlStringBuilder.toString();
    }

    /**
     * Starts as an error and only clears it when a <response> element parses. Parseable XML
     * without <response> stays "Invalid XML Received". Unparseable non-empty text includes the raw
     * body in the message. A null or empty body, which is what three failed network attempts
     * produce, gives the timeout message.
     */
    private static SyncResponse parseSyncResponse(String xml)
    {
        boolean isError = true;
        SyncResponseCode responseCode = SyncResponseCode.UNDEFINED;
        String responseMessage = "Invalid XML Received";

        BookMark root = VTDHelp.rootBookmarkForXMLString(xml);
        if (root != null) {
            VTDNav nav = root.getNav();
            try {
                if ( nav.toElement(VTDNav.FC, "response") ) {
                    isError = VTDHelp.boolForTag(nav, "iserror");
                    responseCode = SyncResponseCode.responseForCode(VTDHelp.intForTag(nav, "code"));
                    responseMessage = VTDHelp.textForTag(nav, "message");
                }
            }
            catch (NavException e) {
                e.printStackTrace();
            }
        } else if (StringUtils.isNotEmpty(xml)) {
            responseMessage = "Invalid XML Received: "+xml;
        } else {
            responseMessage = "Server timeout: No data received from server";
        }

        return new SyncResponse(isError, responseCode, responseMessage);
    }

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" format with English locale rules and returns null
     * when parsing fails. A new formatter per call avoids sharing SimpleDateFormat state across
     * threads.
     */
    private static Date parseServerDate(String dateString)
    {
        Date returnDate = null;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            returnDate = df.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnDate;
    }

    private static String timeToString(Date date)
    {
        String timeString = "";
        if(date != null) {
            timeString = date.toString();
        }
        return timeString;
    }

    public static interface SyncStateCallback
    {
        public void callback(SyncStateData syncStateData, SyncResponse syncResponse);
    }

    public static interface FastSyncStateCallback
    {
        public void callback(FastSyncStateData syncStateData, SyncResponse syncResponse);
    }

    /**
     * Asks for the sync state after the parameters' last update count. The reply is wrapped in
     * SyncStateData even on error, in which case its fields are just defaults.
     */
    public static void getSyncState(final SyncParameters parameters, boolean synchronous, final SyncStateCallback callback)
    {
        XMLStringBuilder builder = xmlMeta("getsyncstate", parameters);
        builder.appendWithTagName(parameters.mLastUpdateCount, "afterusn");

        getResultXML(closeXML(builder), synchronous, parameters, new SyncQueryCallback()
        {
            public void callback(final String responseXML, final SyncResponse syncResponse)
            {
                callback.callback(new SyncStateData(responseXML), syncResponse);
            }
        });
    }

    /**
     * Same request with the "getfastsyncstate" action, parsed into the smaller FastSyncStateData.
     */
    public static void getFastSyncState(final SyncParameters parameters, boolean synchronous, final FastSyncStateCallback callback)
    {
        XMLStringBuilder builder = xmlMeta("getfastsyncstate", parameters);
        builder.appendWithTagName(parameters.mLastUpdateCount, "afterusn");

        getResultXML(closeXML(builder), synchronous, parameters, new SyncQueryCallback()
        {
            public void callback(final String responseXML, final SyncResponse syncResponse)
            {
                callback.callback(new FastSyncStateData(responseXML), syncResponse);
            }
        });
    }

    /**
     * Queued by cancel and run once the running sync has finished, or immediately when no sync is
     * running.
     */
    public static abstract class SyncCancelCallback
    {
        public abstract void callback();
    }
    public static interface SyncQueryCallback
    {
        public void callback(String responseXML, SyncResponse syncResponse);
    }

    /**
     * With synchronous false, the request runs on a new background-priority HandlerThread and the
     * callback is posted to the main looper. The thread quits after the request returns. With
     * synchronous true, both run on the caller's thread, which is how backgroundAction uses it.
     */
    private static void getResultXML(final String queryXML, boolean synchronous, final SyncParameters parameters, final SyncQueryCallback callback)
    {
        if (synchronous == false) {
            final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

            final HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            Handler mBackgroundHandler = new Handler(thread.getLooper());
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    CloudV2SyncService.getResultXML(queryXML, parameters, new SyncQueryCallback() {
                        @Override
                        public void callback(final String responseXML, final SyncResponse syncResponse) {
                            mainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.callback(responseXML, syncResponse);
                                }
                            });
                        }
                    });
                    thread.quit();
                }
            });
        } else {
            getResultXML(queryXML, parameters, callback);
        }
    }

    /**
     * Sends exactly one POST, with up to three attempts, and always calls the callback once. If
     * every attempt fails, the callback gets a null body and the timeout SyncResponse.
     */
    private static void getResultXML(String queryXML, final SyncParameters parameters, final SyncQueryCallback callback)
    {
        // Characters not allowed in XML 1.0 are removed before mangling, so the server receives
        // well-formed text.
        queryXML = CLZStringUtils.stripIllegalCharactersForXml10(queryXML);

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(parameters.mSyncURL);
        // 15000 ms socket read timeout, applied through the client parameter name
        // "http.socket.timeout".
        httpClient.getParams().setParameter("http.socket.timeout", new Integer(15000));

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String mangledString = CLZStringMangler.mangledString(queryXML);

        // The whole mangled query travels as the single form field "q".
        nameValuePairs.add(new BasicNameValuePair("q", mangledString));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        String resultXML = null;

        boolean success = false;

        //try up to 3 times, retrying after an IO error
        int retryCount = 3;

        // Attempt counting: retryCount goes 3 to 2 to 1 with success still false, so an
        // IOException retries. On the third pass it reaches 0 and forces success to true, so that
        // attempt is the last whatever happens.
        while (!success) {
            retryCount--;
            if (retryCount == 0) {
                success = true;
            }

            try {
                byte[] inputBytes = new byte[8192];
                int bytesRead;

                long startTime = System.currentTimeMillis();
                HttpResponse response = httpClient.execute(httpPost);
                if (CLZApplication.DEBUG) {
                    Log.v(LOG, "Sync XML retrieved in: " + (System.currentTimeMillis() - startTime) + "ms");
                }

                bis = new BufferedInputStream(response.getEntity().getContent());
                bos = new ByteArrayOutputStream();

                while ((bytesRead = bis.read(inputBytes, 0, inputBytes.length)) != -1) {
                    bos.write(inputBytes, 0, bytesRead);
                }

                byte[] xmlData = bos.toByteArray();

                resultXML = CLZStringMangler.unmangledString(xmlData);
                // Set once the body is fully read, before the UTF-8 fallback. Only an IOException
                // from execute or the read loop causes a retry.
                success = true;

                // A null from unmangledString means the body was not mangled, so the raw bytes are
                // decoded as UTF-8.
                if (resultXML == null) {
                    //data is not mangled, read it as plain UTF-8
                    try {
                        resultXML = new String(xmlData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Streams are closed and nulled after every attempt, so a retry starts with fresh
                // streams.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    bis = null;
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    bos = null;
                }
            }
        }

        // The client is created per call and shut down once the attempts are done.
        httpClient.getConnectionManager().shutdown();

        SyncResponse syncResponse = parseSyncResponse(resultXML);
        callback.callback(resultXML, syncResponse);
    }

    /**
     * Implements the eight per-item callbacks as no-ops, so a subclass only writes the six
     * lifecycle methods and any item events it needs.
     */
    public static abstract class SimpleSyncServiceListener implements SyncServiceListener
    {
        public void didAddLocal(CloudV2SyncService syncService, Collectible collectible) {}
        public void didUpdateLocal(CloudV2SyncService syncService, Collectible collectible) {}
        public void didDeleteLocal(CloudV2SyncService syncService, String syncTitle) {}
        public void didEncounterConflict(CloudV2SyncService syncService, Collectible collectible) {}
        public void didAddRemote(CloudV2SyncService syncService, Collectible collectible) {}
        public void didDeleteRemote(CloudV2SyncService syncService, String syncTitle) {}
        public void didUploadCover(CloudV2SyncService syncService, Collectible collectible) {}
        public void didFailOnUploadingCover(CloudV2SyncService syncService, String errorMessage, Collectible collectible) {}
    }

    /**
     * This class posts every callback through mMainThreadHandler except syncServiceWillSync, which
     * start calls directly on the caller's thread.
     */
    public static interface SyncServiceListener
    {
        public void syncServiceWillSync(CloudV2SyncService syncService);
        public void syncServiceDidCancel(CloudV2SyncService syncService);
        public void syncServiceDidStopWithError(CloudV2SyncService syncService, SyncResponse syncResponse);
        public void syncServiceDidStopWithDBLimitError(CloudV2SyncService syncService);
        public void syncServiceDidSync(CloudV2SyncService syncService);
        public void syncServiceDidUpdateProgress(CloudV2SyncService syncService, String debugMessage, int progress,
            int maxProgress);
        public void didAddLocal(CloudV2SyncService syncService, Collectible collectible);
        public void didUpdateLocal(CloudV2SyncService syncService, Collectible collectible);
        public void didDeleteLocal(CloudV2SyncService syncService, String syncTitle);
        public void didEncounterConflict(CloudV2SyncService syncService, Collectible collectible);
        public void didAddRemote(CloudV2SyncService syncService, Collectible collectible);
        public void didDeleteRemote(CloudV2SyncService syncService, String syncTitle);
        public void didUploadCover(CloudV2SyncService syncService, Collectible collectible);
        public void didFailOnUploadingCover(CloudV2SyncService syncService, String errorMessage, Collectible collectible);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Runs the phases in order: download, upload dirty items, send deletes, then catch up if
     * needed. It ends with one notification, drains the cancel callbacks and resets the run state.
     */
    @Override
    protected void backgroundAction()
    {
        // Seeds the USN cursor in case getChanges skips its chunk loop because nothing changed
        // remotely.
        mUpdateCount = mSyncParameters.mLastUpdateCount;

        writeToLog("Start sync");
        writeToLog(mSyncParameters.getDebugInfo());

        // Must come first, because it sets mLastSyncResponse and mLastSycStateData, which every
        // later phase reads.
        getChanges(mSyncParameters);

        // send local updates
        if ( !mLastSyncResponse.isError() && !isCancelled() ) {
            // One request per dirty GUID. The check at the top of each iteration stops the loop
            // after the first failed request or a cancel.
            List<String> dirtyGUIDs = mSyncServiceDataDelegate.getDirtyGUIDs();
            for(final String dirtyGUID : dirtyGUIDs)
            {
                if ( mLastSyncResponse.isError() || isCancelled())
                    break;

                sendProgressUpdate();

                final SyncableItem syncableItem = mSyncServiceDataDelegate.getSyncableItemForGUID(dirtyGUID);
                // A GUID that no longer resolves to an item is skipped without a request.
                if (syncableItem != null) {
                    XMLStringBuilder sb = xmlMeta("update", mSyncParameters);
                    // Body nesting is updates > info tag > list tag, wrapping the item XML from
                    // getCloudV2XML.
                    sb.appendOpenTag("updates").appendOpenTag(mSyncParameters.mXMLInfoTagName).appendOpenTag(
                            mSyncParameters.mXMLListTagName);

                    sb.append(syncableItem.getCloudV2XML());

                    sb.appendCloseTag(mSyncParameters.mXMLListTagName).appendCloseTag(mSyncParameters.mXMLInfoTagName).appendCloseTag("updates");

                    // Each accepted update should raise the server count by exactly one. Example:
                    // mUpdateCount 40 gives an expected 41. A reply of 43 means other clients
                    // wrote in between, so the catch-up start is set to 39.
                    final int expectedUSN = mUpdateCount + 1;

                    mSyncServiceDataDelegate.willSendAddEditToServer(syncableItem);

                    final String query = closeXML(sb);

                    // Synchronous, so the callback, including any cover upload, finishes before
                    // the next dirty item starts.
                    getResultXML(query, true, mSyncParameters, new SyncQueryCallback() {
                        @Override
                        public void callback(String responseXML, SyncResponse syncResponse) {


                            CloudV2SyncService.this.mLastSyncResponse = syncResponse;

                            if ( !CloudV2SyncService.this.mLastSyncResponse.isError() ) {
                                writeToLog("Update sent for: " + dirtyGUID);
                                SyncMeta syncMeta = SyncMeta.parseSyncMeta(responseXML);
                                // Taken from the reply whether or not it matches, so the next
                                // expected USN is based on the server's real count.
                                mUpdateCount = syncMeta.getUpdateCount();
                                mSyncServiceDataDelegate.serverDidUpdate(syncableItem, syncMeta);

                                //let's see if others are updating this cloud
                                if (syncMeta.getUpdateCount() != expectedUSN) {
                                    if (CloudV2SyncService.this.mIncrementalSyncFromUSN == -1) {
                                        int incremental_usn = expectedUSN - 2;
                                        CloudV2SyncService.this.mIncrementalSyncFromUSN = incremental_usn;
                                        writeToLog("Expected update count mismatch, getting items from USN: "+CloudV2SyncService.this.mIncrementalSyncFromUSN);
                                    }
                                }
                                VTDNav nav = VTDHelp.rootBookmarkForXMLString(responseXML).getNav();
                                // Walks data > info > list > item in the reply to read the cover
                                // sizes the server now holds for this item.
                                if ( VTDHelp.toFC(nav, "data") && VTDHelp.toFC(nav, mSyncParameters.mXMLInfoTagName) && VTDHelp.toFC(nav, mSyncParameters.mXMLListTagName) && VTDHelp.toFC(nav, mSyncParameters.mXMLTagName) ) {
                                    long connectCoverSizeFull = VTDHelp.intForTag(nav, "coverfrontfilesize");
                                    // The full size falls back to the default size when it is 0.
                                    // An upload happens only when both are 0 and the local cover
                                    // file is non-empty. Example: full 0, default 0, local 48000
                                    // gives an upload; default 3000 gives none.
                                    boolean hasDefaultCover = VTDHelp.intForTag(nav, "coverfrontfilesizedefault") > 0;
                                    if (connectCoverSizeFull == 0) {
                                        connectCoverSizeFull = VTDHelp.intForTag(nav, "coverfrontfilesizedefault");
                                    }

                                    String frontCoverPath = syncableItem.getCloudV2CoverPath();
                                    long coverFileSize = FilePathHelper.fileSize(frontCoverPath);

                                    if (!hasDefaultCover && connectCoverSizeFull == 0 && coverFileSize > 0){
                                        CoverUploader uploader = mInjector.getInstance(CoverUploader.class);

                                        // The uploadcover request identifies the item only by its
                                        // hash. CoverUploader sends the image along with it.
                                        XMLStringBuilder coverUploadXML = xmlMeta("uploadcover", mSyncParameters);
                                        coverUploadXML.appendOpenTag(mSyncParameters.mXMLInfoTagName);
                                        coverUploadXML.appendOpenTag(mSyncParameters.mXMLListTagName);
                                        coverUploadXML.appendOpenTag(mSyncParameters.mXMLTagName);
                                        coverUploadXML.appendWithTagName(dirtyGUID, "hash");
                                        coverUploadXML.appendCloseTag(mSyncParameters.mXMLTagName);
                                        coverUploadXML.appendCloseTag(mSyncParameters.mXMLListTagName);
                                        coverUploadXML.appendCloseTag(mSyncParameters.mXMLInfoTagName);

                                        int expectedCoverUSN = mUpdateCount + 1;
                                        CloudResult uploadResult = uploader.uploadCoverSynchronously(CloudV2SyncService.this,
                                                                                                     (Collectible) syncableItem, closeXML(coverUploadXML), mSyncParameters.mSyncURL);

                                        // Response and meta come from the same reply. On error the
                                        // meta, possibly all defaults, still goes to the error
                                        // hook.
                                        CloudV2SyncService.SyncResponse coverUploadResponse = CloudV2SyncService.parseSyncResponse(uploadResult.resultXML);
                                        CloudV2SyncService.SyncMeta coverUploadMeta = CloudV2SyncService.SyncMeta.parseSyncMeta(uploadResult.resultXML);
                                        if (!coverUploadResponse.isError()) {
                                            writeToLog("Cover sent for: " + dirtyGUID);
                                            mUpdateCount = coverUploadMeta.getUpdateCount();
                                            if (expectedCoverUSN != coverUploadMeta.getUpdateCount()) {
                                                if (CloudV2SyncService.this.mIncrementalSyncFromUSN == -1) {
                                                    int incremental_usn = expectedCoverUSN - 2;
                                                    CloudV2SyncService.this.mIncrementalSyncFromUSN = incremental_usn;
                                                    writeToLog("Expected update count mismatch, getting items from USN: "+CloudV2SyncService.this.mIncrementalSyncFromUSN);
                                                }
                                            }
                                            mSyncServiceDataDelegate.serverDidReceiveCover(syncableItem, coverUploadMeta);
                                        } else {
                                            mSyncServiceDataDelegate.didReceiveErrorWhileUploadingCover(syncableItem, coverUploadMeta, coverUploadResponse.getResponseMessage());
                                        }
                                    }
                                }
                            } else {
                                // The error is already in mLastSyncResponse, so the loop stops at
                                // the next iteration and the final notification reports it.
                                Log.d(LOG, "Error for request:\n"+query);
                            }
                        }
                    });
                }
            }
        }

        // send local deletes
        if ( !mLastSyncResponse.isError() && !isCancelled() ) {
            List<String> deletedItems = mSyncServiceDataDelegate.getDeletedGUIDs();
            if (deletedItems.size() > 0) {
                // Batches use the server's up-delete chunk size. For example, 25 GUIDs with a
                // chunk size of 10 give batches of 10, 10 and 5. ListUtils.partition requires that
                // size to be above 0.
                List<List<String>> deletedPartitions = ListUtils.partition(deletedItems,
                                                                           mLastSycStateData.getUpDeleteChunkSize());
                for (final List<String> partition : deletedPartitions) {
                    if ( isCancelled() || mLastSyncResponse.isError() )
                        break;

                    sendProgressUpdate();

                    XMLStringBuilder sb = xmlMeta("delete", mSyncParameters);
                    sb.appendOpenTag("deletes")
                      .appendOpenTag(mSyncParameters.mXMLInfoTagName)
                      .appendOpenTag(mSyncParameters.mXMLListTagName);
                    // Each GUID is sent as an item element holding only its hash.
                    for (final String deletedGUID : partition) {
                        sb.appendOpenTag(mSyncParameters.mXMLTagName)
                          .appendOpenTag("hash")
                          .append(deletedGUID)
                          .appendCloseTag("hash")
                          .appendCloseTag(mSyncParameters.mXMLTagName);

                    }
                    sb.appendCloseTag(mSyncParameters.mXMLListTagName)
                      .appendCloseTag(mSyncParameters.mXMLInfoTagName)
                      .appendCloseTag("deletes");

                    final String query = closeXML(sb);

                    getResultXML(query, true, mSyncParameters, new CloudV2SyncService.SyncQueryCallback() {
                        @Override
                        public void callback(String responseXML, SyncResponse syncResponse) {
                            // Every GUID in the batch is acknowledged with the same meta, so each
                            // save records the same update count.
                            mLastSyncResponse = syncResponse;
                            writeToLog("Deletes sent for: " + StringUtils.join(partition, ", "));
                            if (!mLastSyncResponse.isError()) {
                                SyncMeta meta = SyncMeta.parseSyncMeta(responseXML);
                                for (final String deletedGUID : partition) {
                                    mSyncServiceDataDelegate.serverDidDelete(deletedGUID, meta);
                                }
                            } else {
                                Log.d(LOG, "Error for request:\n"+query);
                            }
                        }
                    });

                    // Advanced by the batch size whether or not the request succeeded.
                    mProgress += partition.size();
                }
            }
        }

        //Do we have to do another incremental sync to synchronize the cloud collection when there are USN mismatches
        //meaning other clients are sending data at the same time
        if (mIncrementalSyncFromUSN >= 0) {
            writeToLog("Cloud collection changed during sending of changes. Incremental sync starting from: "+mIncrementalSyncFromUSN);

            // Copy of the current parameters with only the last update count replaced by the
            // catch-up start, so getChanges asks for everything after that USN.
            SyncParameters newParameters = new SyncParameters(mSyncParameters.mSyncURL, mSyncParameters.mUsername,
                                                              mSyncParameters.mPassword, mSyncParameters.mLastSyncDate,
                                                              mIncrementalSyncFromUSN, mSyncParameters.mXMLTagName,
                                                              mSyncParameters.mXMLListTagName,
                                                              mSyncParameters.mXMLInfoTagName,
                                                              mSyncParameters.mAppVersion, mSyncParameters.mLastClearCount,
                                                              mSyncParameters.mDatasetVersion);

            // Overwrites mLastSyncResponse again, so a failure here decides the final
            // notification.
            getChanges(newParameters);
        }

        // Exactly one of cancel, error or success is posted unless the cancel was silent. A cancel
        // takes precedence over an error.
        if (mCancelsSilently == false) {
            if (isCancelled()) {
                mMainThreadHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                            listener.syncServiceDidCancel(CloudV2SyncService.this);
                        }
                    }
                });
            } else if (mLastSyncResponse.isError()) {
                final SyncResponse finalResponse = mLastSyncResponse;
                mMainThreadHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                            listener.syncServiceDidStopWithError(CloudV2SyncService.this, finalResponse);
                        }
                    }
                });
            } else {
                mMainThreadHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                            listener.syncServiceDidSync(CloudV2SyncService.this);
                        }
                    }
                });
            }
        }

        // Posted after the final notification, so queued cancel callbacks run after listeners hear
        // the outcome, in the order they were queued.
        mMainThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                while (true) {
                    SyncCancelCallback cancelCallback = mSyncCancelCallbacks.poll();
                    if (cancelCallback != null)
                        cancelCallback.callback();
                    else
                        break;
                }
            }
        });

        // Undoes the cache setup from start so lookups after the sync do not use the sync-time
        // cache.
        CloudV2SyncService.this.mDatabase.clearCaches();
        CloudV2SyncService.this.mDatabase.disableLookupItemGetOrInsertCache();

        // Run state is reset so a new start is accepted. The progress and change counters are kept
        // so their getters still report this run.
        mIsRunning = false;
        mLastSyncResponse = null;
        mLastSycStateData = null;
        mIncrementalSyncFromUSN = -1;
    }

    public void addSyncServiceListener(SyncServiceListener listener)
    {
        this.mSyncServiceListeners.add(listener);
    }

    public void removeSyncServiceListener(SyncServiceListener listener)
    {
        this.mSyncServiceListeners.remove(listener);
    }

    /**
     * Ignored without any callback when parameters are null or a sync is running. Otherwise it
     * resets counters and cancel flags, notifies listeners synchronously, enables the lookup
     * cache, then starts the background work.
     */
    public void start(SyncParameters syncParameters)
    {
        if (syncParameters == null)
            return;

        if (mSyncServiceDataDelegate == null)
            return;

        if (mIsRunning)
            return;

        mLocalChangesProcessed = 0;
        mRemoteChangesProcessed = 0;
        mProgress = 0;
        mMaxProgress = 0;

        // Field inherited from BackgroundRoboService, cleared here so a cancel from the previous
        // run does not stop this one.
        mIsCancelled = false;
        mCancelsSilently = false;

        mIsRunning = true;

        mSyncParameters = syncParameters;

        for (SyncServiceListener listener : this.mSyncServiceListeners) {
            listener.syncServiceWillSync(this);
        }

        CloudV2SyncService.this.mDatabase.clearCaches();
        CloudV2SyncService.this.mDatabase.enableLookupItemGetOrInsertCache();

        startBackgroundAction();
    }

    /**
     * While running, queues the callback and requests cancellation, and the last call's silently
     * value wins. When idle, the callback runs at once on the caller's thread.
     */
    public void cancel(boolean silently, SyncCancelCallback cancelCallback)
    {
        if (mIsRunning) {
            if (cancelCallback != null)
                this.mSyncCancelCallbacks.add(cancelCallback);
            mCancelsSilently = silently;
            super.cancel();
        } else {
            if (cancelCallback != null)
                cancelCallback.callback();
        }
    }

    /**
     * Fetches the sync state after parameters.mLastUpdateCount and, if the server count differs,
     * pulls chunks until the cursor reaches it. Example: last 100, server 250, chunk size 50:
     * afterusn 100 gives chunkhighusn 150, then 200, then 250, and the loop ends.
     */
    private void getChanges(final SyncParameters parameters)
    {
        CloudV2SyncService.getSyncState(parameters, true, new CloudV2SyncService.SyncStateCallback() {
            @Override
            public void callback(final SyncStateData syncStateData, SyncResponse syncResponse) {
                mLastSyncResponse = syncResponse;
                mLastSycStateData = syncStateData;

                if (!mLastSyncResponse.isError() && !isCancelled()) {
                    mMaxProgress += syncStateData.getUpdates();
                    mMaxProgress += syncStateData.getDeletes();

                    if (syncStateData.getUpdateCount() != parameters.mLastUpdateCount) {
                        mUpdateCount = parameters.mLastUpdateCount;

                        // Fetched once before the chunk loop. Remote changes to these GUIDs are
                        // skipped so the pending local delete is sent later in the delete phase.
                        final List<String> deletedList = mSyncServiceDataDelegate.getDeletedGUIDs();

                        while (mUpdateCount < syncStateData.getUpdateCount()) {
                            if (isCancelled()) {
                                writeToLog("Break chunk loop, sync canceled");
                                break;
                            }

                            if (mLastSyncResponse.isError()) {
                                writeToLog("Breal chunk loop, error encountered");
                                break;
                            }

                            XMLStringBuilder sb = CloudV2SyncService.xmlMeta("getsyncchunk", parameters);
                            sb.appendWithTagName(mUpdateCount, "afterusn");
                            sb.appendWithTagName(syncStateData.getDownChunkSize(), "max");

                            writeToLog("GetChunk - afterUSN: " + mUpdateCount + " - max: " + syncStateData.getDownChunkSize());
                            CloudV2SyncService.getResultXML(CloudV2SyncService.closeXML(sb), true, parameters, new SyncQueryCallback() {
                                @Override
                                public void callback(String responseXML, SyncResponse syncResponse) {
                                    mLastSyncResponse = syncResponse;

                                    if (!mLastSyncResponse.isError() && !isCancelled()) {
                                        SyncMeta meta = SyncMeta.parseSyncMeta(responseXML);
                                        // Moves the cursor to the chunk's highest USN, so the next
                                        // request asks for changes after it.
                                        mUpdateCount = meta.mChunkHighUSN;

                                        // Items are cut out by plain string search for each
                                        // <tag>...</tag> pair and parsed one at a time. For
                                        // example, two item elements give two SyncItems, and
                                        // scanning stops when no begin or end tag remains after
                                        // the current position.
                                        String beginTag = "<" + parameters.mXMLTagName + ">";
                                        String endTag = "</" + parameters.mXMLTagName + ">";

                                        int start = 0;
                                        List<SyncItem> syncItems = new ArrayList<SyncItem>();

                                        for (;;) {
                                            int nextStart = responseXML.indexOf(beginTag, start);
                                            if (nextStart == -1)
                                                break;

                                            int nextEnd = responseXML.indexOf(endTag, start);
                                            if (nextEnd == -1)
                                                break;

                                            start = nextEnd + endTag.length();
                                            String subString = responseXML.substring(nextStart, start);

                                            syncItems.add(SyncItem.parseSyncItem(subString));
                                        }

                                        for (SyncItem syncItem : syncItems) {
                                            // Counted before the cancel and skip checks, so
                                            // skipped items still advance progress.
                                            mProgress++;

                                            if (isCancelled()) {
                                                break;
                                            }

                                            if (deletedList.contains(syncItem.getGUID())) {
                                                writeToLog("Skipping: " + syncItem.getGUID() + " has been deleted locally");
                                                continue;
                                            }

                                            sendProgressUpdate();

                                            // Decision table: no local item means delete or add. A
                                            // clean local item means delete or update. A dirty
                                            // local item is always a conflict, even when the
                                            // server deleted it.
                                            SyncableItem existingSyncableItem = mSyncServiceDataDelegate.getSyncableItemForGUID(syncItem.getGUID());
                                            if (existingSyncableItem == null) {
                                                if (syncItem.isDeleted()) {
                                                    writeToLog("Delete locally: " + syncItem.getGUID());
                                                    mSyncServiceDataDelegate.deleteLocal(syncItem, meta);
                                                } else {
                                                    writeToLog("Add locally: " + syncItem.getGUID());
                                                    mSyncServiceDataDelegate.addLocal(syncItem, meta);
                                                }
                                            } else if (existingSyncableItem.isDirty() == false) {
                                                if (syncItem.isDeleted()) {
                                                    writeToLog("Delete locally: " + syncItem.getGUID());
                                                    mSyncServiceDataDelegate.deleteLocal(syncItem, meta);
                                                } else {
                                                    writeToLog("Update locally: " + syncItem.getGUID());
                                                    mSyncServiceDataDelegate.updateLocal(syncItem, meta);
                                                }
                                            } else {
                                                writeToLog("Conflict: " + syncItem.getGUID());
                                                mSyncServiceDataDelegate.conflictLocal(syncItem, meta);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void writeToLog(String logLine)
    {
    }

    /**
     * The runnable reads mProgress and mMaxProgress when it runs, not when it is posted, so a
     * listener may see later values than at the time of the call.
     */
    private void sendProgressUpdate()
    {
        mMainThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (SyncServiceListener listener : CloudV2SyncService.this.mSyncServiceListeners) {
                    listener.syncServiceDidUpdateProgress(CloudV2SyncService.this, "", mProgress, mMaxProgress);
                }
            }
        });
    }

    public boolean isRunning()
    {
        return mIsRunning;
    }
}
