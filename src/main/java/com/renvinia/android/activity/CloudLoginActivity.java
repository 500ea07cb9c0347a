/*
 * Hosts a single CloudLoginFragment in the activity_cloudlogin root container and titles the
 * action bar for the cloud login. On first creation the fragment is added under a fixed tag. After
 * recreation the existing one is found by that tag instead, so no duplicate is added. Home
 * navigates up to the parent activity.
 */
package com.renvinia.android.activity;

import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.view.MenuItem;

import com.renvinia.R;
import com.renvinia.android.fragment.CloudLoginFragment;
import com.google.inject.Inject;
import com.google.inject.Injector;

@Deprecated
public class CloudLoginActivity extends RoboORMSherlockActivity
{
    private static final String LOG = CloudLoginActivity.class.getSimpleName();

    public static final int REQUEST_CODE_CHOSEN_LOGIN = 23;
    private static final String FRAGMENT_TAG_CLOUDLOGIN = "FRAGMENT_TAG_CLOUDLOGIN";

    @Inject
    private Injector mInjector;

    private CloudLoginFragment mCloudLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudlogin);

        getSupportActionBar().setTitle("CLZ Cloud Login");

        if (savedInstanceState == null) {
            // Taken from the injector rather than constructed with new, so its injected fields are
            // filled.
            mCloudLoginFragment = mInjector.getInstance(CloudLoginFragment.class);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_cloudlogin_root, mCloudLoginFragment, FRAGMENT_TAG_CLOUDLOGIN).commit();
        } else {
            mCloudLoginFragment = (CloudLoginFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CLOUDLOGIN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the declared parent in the same task rather than simply finishing.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
