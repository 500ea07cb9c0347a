/*
 * Tracks how many collectibles the app may store and whether that limit allows another insert.
 * injectManually must run before any other method, because it sets the context, prefs, database
 * and shared preferences the rest use, and it loads the saved limit into memory.
 * refreshAppPermissions posts WillRefreshDBLimitEvent on the default EventBus and sends a
 * "user_status" query. When a limit is parsed from the reply it is written to preferences and to
 * the in-memory field, and then the optional callback runs and DidRefreshDBLimitEvent is posted,
 * on error too. A limit of DB_LIMIT_UNLIMITED means no cap at all.
 */
package com.renvinia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvinia.android.database.Database;
import com.renvinia.android.enums.CollectionStatusFilter;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.ContextUtils;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.QueryExecutor;
import com.renvinia.android.util.VTDHelp;
import com.renvinia.android.util.XMLQueryBuilder;
import com.ximpleware.BookMark;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import org.greenrobot.eventbus.EventBus;

public abstract class AppPermissionsManager
{
    /**
     * Sentinel kept both in preferences and in mCurrentDatabaseLimit; canInsertNewCollectible
     * skips counting for it, and hasBought returns true.
     */
    public static final int DB_LIMIT_UNLIMITED = -1;

    private static final String TAG = "AppPermissionsManager";
    private static final String REQUEST_URL = "https://connect.vendor.example/query";

    private static final String APM_PREF_KEY_DB_LIMIT = "APM_PREF_KEY_DB_LIMIT"; //don't change this, will make existing users loose their DB limit

    public AppConstants mAppConstants;
    public Prefs mPrefs;
    public Context mContext;
    public Database mDatabase;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * In-memory copy of the saved limit, updated together with preferences by the refresh and by
     * setUnlimited.
     */
    private int mCurrentDatabaseLimit;

    private EventBus mBus = EventBus.getDefault();

    /**
     * Posted on the default EventBus just before and after a refresh, so subscribers can bracket
     * it.
     */
    public static class WillRefreshDBLimitEvent {
    }

    public static class DidRefreshDBLimitEvent
    {}

    public interface AppPermissionsManagerRefreshCallback
    {
        void didCompleteRefresh(CLZResponse clzResponse);
    }

    public int getCurrentDatabaseLimit()
    {
        return mCurrentDatabaseLimit;
    }

    public void injectManually(AppConstants appConstants, Prefs prefs, Context context, Database database)
    {
        mAppConstants = appConstants;
        mPrefs = prefs;
        mContext = context;
        mDatabase = database;

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mSharedPreferences.edit();

        // Uses mSharedPreferences and mAppConstants, so it must stay after the assignments above.
        mCurrentDatabaseLimit = getSavedDatabaseLimit();
    }

    public void refreshAppPermissions(final AppPermissionsManagerRefreshCallback callback)
    {
        // Paired with DidRefreshDBLimitEvent at the end of the query callback.
        mBus.post(new WillRefreshDBLimitEvent());
        String outerTag = "renvinia";
        String connectName = mAppConstants.getConnectUtilAppName();
        String userName = mPrefs.getClzUserName();
        String password = mPrefs.getClzPassword();
        String appVersion = ContextUtils.threeNumberAppVersionString(mContext);

        XMLQueryBuilder.XMLQueryBuilderVars vars = new XMLQueryBuilder.XMLQueryBuilderVars(outerTag, connectName, userName, password, appVersion);

        XMLQueryBuilder builder = new XMLQueryBuilder(vars, "user_status");

        QueryExecutor.executeQuery(mContext, REQUEST_URL, builder.queryString(), QueryExecutor.QueryType.POST, true, new CLZResponse.DefaultParser(), new QueryExecutor.QueryExecutorCallback()
        {
            @Override
            public void didExecuteQuery(String responseString, CLZResponse clzResponse)
            {
                if (!clzResponse.isError()) {
                    BookMark bookMark = VTDHelp.rootBookmarkForXMLString(responseString);
                    if (bookMark != null) {

                        try {
                            VTDNav nav = bookMark.getNav();
                            // The limit changes only when the reply holds data/userstatus;
                            // otherwise the saved and in-memory limits stay as they were, but the
                            // callback and event below still fire.
                            if (nav.toElement(VTDNav.FIRST_CHILD, "data")) {
                                if (nav.toElement(VTDNav.FIRST_CHILD, "userstatus")) {
                                    int dbLimit = VTDHelp.intForTag(nav, "limit");
                                    // Persisted before the field is updated; commit is
                                    // synchronous, so the value is stored before the callback
                                    // runs.
                                    setSavedDatabaseLimit(dbLimit);
                                    mCurrentDatabaseLimit = dbLimit;
                                }
                            }
                        } catch (NavException e) {
                            // A navigation failure only leaves the limit unchanged; the flow still
                            // reaches the callback and event.
                            e.printStackTrace();
                        }

                    }

                } else {
                    Log.e(TAG, "Error updating database limit: " + clzResponse.getResponseMessage());
                }

                // The callback is optional; passing null just skips it.
                if (callback != null) {
                    callback.didCompleteRefresh(clzResponse);
                }

                mBus.post(new DidRefreshDBLimitEvent());

            }
        });
    }

    private int getSavedDatabaseLimit()
    {
        // Falls back to the app's default free limit when nothing has been saved yet.
        return mSharedPreferences.getInt(APM_PREF_KEY_DB_LIMIT, mAppConstants.getDefaultFreeDatabaselimit());
    }

    private void setSavedDatabaseLimit(int dbLimit)
    {
        mEditor.putInt(APM_PREF_KEY_DB_LIMIT, dbLimit);
        mEditor.commit();
    }

    public boolean canInsertNewCollectible()
    {
        // Example: a limit of 100 with 99 stored items allows an insert, but with 100 items it
        // does not; items of every collection status are counted.
        int dbLimit = mCurrentDatabaseLimit;
        if (dbLimit == DB_LIMIT_UNLIMITED) {
            return true;
        } else {
            int numCollectibles = mDatabase.countCollectibles(CollectionStatusFilter.ALL, null);
            if (numCollectibles >= dbLimit) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void setUnlimited()
    {
        setSavedDatabaseLimit(DB_LIMIT_UNLIMITED); // -1 unlimited.
        mCurrentDatabaseLimit = DB_LIMIT_UNLIMITED;
    }
    public boolean hasBought()
    {
        // Example: a limit of 150 gives true, 100 gives false, and -1 gives true.
        return getCurrentDatabaseLimit()> 100 || getCurrentDatabaseLimit() == DB_LIMIT_UNLIMITED;
    }
}
