/*
 * Shows the in-app purchase screen. The layout's toolbar becomes the action bar with an up arrow,
 * and on first creation an IAPFragment is placed in root_framelayout. Activity results go to that
 * fragment before the superclass sees them. Home behaves like back.
 */
package com.renvinia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.fragment.IAPFragment;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class IAPActivity extends RoboORMSherlockActivity
{
    private static final String FRAGMENT_TAG_IAP = "FRAGMENT_TAG_IAP";

    @Inject
    private AppConstants mAppConstants;
    /**
     * Roboguice fills this by view tag once setContentView runs, so it is ready when
     * setSupportActionBar is called.
     */
    @InjectView(tag = "toolbar")
    private Toolbar mToolbar;

    private IAPFragment mIAPFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap);
        // Must come before the getSupportActionBar calls below, so those configure this toolbar.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("In App Purchases");

        if (savedInstanceState == null) {
            mIAPFragment = new IAPFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.root_framelayout, mIAPFragment, FRAGMENT_TAG_IAP).commit();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    // forward results to the purchase fragment
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Results reach the fragment only while this activity holds a reference to it.
        if (mIAPFragment != null) {
            mIAPFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up acts as back, returning to whatever screen opened this one.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
