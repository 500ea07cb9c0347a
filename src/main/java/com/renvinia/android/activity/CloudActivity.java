/*
 * Hosts the cloud sync screen: it sets up the toolbar with an up arrow and the sync title, then
 * places a single sync fragment in the layout root. The screen is kept on while the activity
 * lives, and a Wi-Fi lock is created here and released on destroy if it is held. The back button
 * and the up arrow both go through the fragment's running state. While a sync runs they cancel it
 * instead of leaving, so a second press is needed once the sync has stopped.
 */
package com.renvinia.android.activity;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.renvinia.R;
import com.renvinia.android.fragment.CloudV2Fragment;
import com.renvinia.android.fragment.OldProgressDialogFragment;
import com.google.inject.Inject;
import com.google.inject.Injector;

import roboguice.inject.InjectView;

public class CloudActivity extends RoboORMSherlockActivity implements OldProgressDialogFragment.OnCancelListener {

    /** Set boolean {@link #INTENT_INPUT_SYNC_IMMEDIATELY} to start Sync automatically when screen is shown. */
    public static final String INTENT_INPUT_SYNC_IMMEDIATELY = "INTENT_INPUT_SYNC_IMMEDIATELY";

    public static final String INTENT_RESULT_HAS_SYNC_CHANGES = "INTENT_RESULT_HAS_SYNC_CHANGES";

    public static final int REQUEST_CODE = 214;
    public static final int INTENT_RESULT_CODE = 573;

    private static final String LOG = CloudActivity.class.getSimpleName();
    /**
     * The same tag is used to add the fragment and to look it up again after recreation.
     */
    private static final String FRAGMENT_TAG_CLOUDV2 = "FRAGMENT_TAG_CLOUDV2";

    @InjectView(tag = "toolbar") private Toolbar mToolbar;

    @Inject private Injector mInjector;
    @Inject private WifiManager mWifiManager;

    private WifiManager.WifiLock mWifiLock;

    private CloudV2Fragment mCloudV2Fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import_cloud);

        setSupportActionBar(mToolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Only created here; onDestroy releases it only if it is held, so an unacquired lock is
        // left alone.
        mWifiLock = mWifiManager.createWifiLock("CLZIMPORT");

        // Cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String actionBarTitle = getResources().getString(R.string.mainMenuCloudSync);
        actionBar.setTitle(actionBarTitle);

        // On recreation the fragment manager restores the fragment itself, so adding a new one
        // would stack a duplicate. The intent extra is therefore read only on first creation, and
        // the restored fragment keeps its own state.
        if (savedInstanceState == null) {
            mCloudV2Fragment = mInjector.getInstance(CloudV2Fragment.class);

            boolean shouldSyncImmediately = getIntent().getBooleanExtra(INTENT_INPUT_SYNC_IMMEDIATELY, false);
            mCloudV2Fragment.setShouldSyncImmediately(shouldSyncImmediately);

            // Zero enter and exit animations show the fragment without animation; the push_right
            // animations apply only when the transaction is popped.
            getSupportFragmentManager().beginTransaction()
                                       .setCustomAnimations(0, 0, R.anim.push_right_in, R.anim.push_right_out)
                                       .add(R.id.activity_import_cloud_root, mCloudV2Fragment, FRAGMENT_TAG_CLOUDV2)
                                       .commit();
        } else {
            mCloudV2Fragment = (CloudV2Fragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CLOUDV2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // A null fragment, for example if the lookup by tag failed, counts as not running and
            // falls through to normal up navigation.
            if (mCloudV2Fragment != null && mCloudV2Fragment.isRunning()) {
                mCloudV2Fragment.cancelSync();
                Toast.makeText(this, "Canceling Sync...", Toast.LENGTH_SHORT).show();
            } else {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProgressFragmentCancel(OldProgressDialogFragment progressDialogFragment) {
        // popBackStackImmediate runs synchronously, so each pass sees the reduced count and the
        // loop ends at zero; with an empty stack nothing happens.
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the up-arrow handling so both exits cancel a running sync first.
        if (mCloudV2Fragment != null && mCloudV2Fragment.isRunning()) {
            mCloudV2Fragment.cancelSync();
            Toast.makeText(this, "Canceling Sync...", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

}
