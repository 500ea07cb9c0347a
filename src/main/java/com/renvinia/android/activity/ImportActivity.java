/*
 * Presents two tabbed pages, cloud sync and direct import, in a ViewPager whose page is kept in
 * step with the action-bar tabs in both directions. Selecting a tab moves the pager, and swiping
 * the pager selects the tab. Pages are created by a FragmentPagerAdapter and found again through
 * the tags that adapter gives them. The activity creates a wifi lock and keeps the screen on, and
 * onDestroy undoes both. When the cloud page reports a finished login, the pager's container is
 * replaced by a ConnectChangesFragment listing the sync items, and the tabs are switched off.
 */
package com.renvinia.android.activity;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.app.NavUtils;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.renvinia.R;
import com.renvinia.android.ConnectSyncItem;
import com.renvinia.android.fragment.CLZCloudFragment;
import com.renvinia.android.fragment.ConnectChangesFragment;
import com.renvinia.android.fragment.ImportFragment;
import com.renvinia.android.fragment.RoboORMSherlockFragment;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.List;

import roboguice.inject.InjectView;

@Deprecated
public class ImportActivity extends RoboORMSherlockActivity implements ActionBar.TabListener, CLZCloudFragment.CLZCloudFragmentListener
{
    private static final String LOG = ImportActivity.class.getSimpleName();

    /**
     * Enum order fixes tab positions and the pager's page count: CLZCLOUD is position 0 and
     * IMPORT_DIRECT is position 1, matching the cases in getItem.
     */
    private static enum Tab
    {
        CLZCLOUD("CLZ Cloud", R.drawable.ic_tab_clzcloud),
        IMPORT_DIRECT("Import", R.drawable.ic_tab_import_direct);

        public String mTitle;
        public int mIconID;
        private Tab(String title, int iconID)
        {
            mTitle = title;
            mIconID = iconID;
        }
    }

    @Inject
    private InputMethodManager mInputMethodManager;

    @Inject
    private WifiManager mWifiManager;
    @Inject
    private Injector mInjector;

    @InjectView(tag="activity_import_viewpager")
    private ViewPager mViewPager;

    private WifiManager.WifiLock mWifiLock;
    private ConnectChangesFragment mConnectChangesFragment;
    private static final String FRAGMENT_TAG_CHANGES = "FRAGMENT_TAG_CHANGES";

    private CLZCloudFragment mCLZCloudFragment;

    private ImportFragment mImportFragment;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Tabs are added in enum order, so tab positions equal pager positions.
        for (Tab importActivityTab : Tab.values()) {
            getSupportActionBar().addTab(getSupportActionBar().newTab().setText(importActivityTab.mTitle).setIcon(importActivityTab.mIconID).setTabListener(this));
        }


        mWifiLock = mWifiManager.createWifiLock("CLZIMPORT");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The listener keeps the tab selection following swipes.
        mViewPager.setOnPageChangeListener(mViewPagerOnPageChangeListener);
        mViewPager.setAdapter(mFragmentPagerAdapter);

        // After recreation these find the pages the FragmentManager restored; on first creation
        // they may still be null because the adapter has not added its pages yet.
        mCLZCloudFragment = getCLZCloudFragment();
        mImportFragment = getImportFragment();
        // Non-null only when an earlier instance had already shown the changes screen.
        mConnectChangesFragment = (ConnectChangesFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CHANGES);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releasing a reference-counted lock that is not held throws, hence the isHeld check.
        if (mWifiLock != null && mWifiLock.isHeld()) mWifiLock.release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // Hides any open keyboard so it does not stay over the newly shown page.
        mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        // The pager listener then calls setSelectedNavigationItem with the same position, which
        // only reselects this tab, so the two listeners do not loop.
        mViewPager.setCurrentItem(tab.getPosition());

        if (tab.getPosition() == 0 && getCLZCloudFragment() != null) {
        } else if (tab.getPosition() == 1 && getImportFragment() != null) {
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        if (tab.getPosition() == 0 && getCLZCloudFragment() != null) {
        } else if (tab.getPosition() == 1 && getImportFragment() != null) {
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {

    }

    // tag that FragmentPagerAdapter gives its fragments
    private static String makeFragmentName(int viewId, int index) {
        // Example: a view id of 2131 and index 1 give "android:switcher:2131:1".
        return "android:switcher:" + viewId + ":" + index;
    }

    private CLZCloudFragment getCLZCloudFragment() {
        // Returns null before the adapter has added the page, and after onLoginComplete has
        // replaced the pager's container.
        return (CLZCloudFragment)getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 0));
    }
    private ImportFragment getImportFragment() {
        return (ImportFragment)getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 1));
    }

    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
    {
        @Override
        public void finishUpdate(ViewGroup container)
        {
            super.finishUpdate(container);

            if (getCLZCloudFragment() != null) {
            }

            if (getImportFragment() != null) {
            }
        }

        @Override
        public int getCount()
        {
            // Tied to the enum, so adding a tab also needs a case in getItem.
            return Tab.values().length;
        }

        @Override
        public Fragment getItem(int position)
        {
            // The adapter calls this only when no fragment exists yet under the page's tag, so the
            // fields are reassigned only for new pages.
            RoboORMSherlockFragment fragment = null;

            switch (position) {
                case 0:
                {
                    mCLZCloudFragment = new CLZCloudFragment();
                    fragment = mCLZCloudFragment;
                    break;
                }

                case 1:
                {
                    // Page 1 is the ImportFragmentBooks variant, held through the ImportFragment
                    // type.
                    mImportFragment = new ImportFragmentBooks();
                    fragment = mImportFragment;
                    break;
                }
            }

            return fragment;
        }
    };

    private ViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // Syncs swipes back to the tabs.
            getSupportActionBar().setSelectedNavigationItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    @Override
    public void onLoginComplete(CLZCloudFragment sender, List<ConnectSyncItem> loginResults, ConnectSyncItem.ConnectSyncDirection direction)
    {
        // Reuses a fragment restored by tag; otherwise one is taken from the injector and given
        // the sync direction.
        if (mConnectChangesFragment == null) {

            mConnectChangesFragment = mInjector.getInstance(ConnectChangesFragment.class);
            mConnectChangesFragment.setConnectSyncDirection(direction);
        }

        // The item list is replaced on every login result.
        mConnectChangesFragment.setConnectSyncItemList(loginResults);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replacing into the pager's own container id removes the pager's page fragments; the tag
        // lets onCreate find this fragment after recreation.
        fragmentTransaction.replace(mViewPager.getId(), mConnectChangesFragment, FRAGMENT_TAG_CHANGES);
        fragmentTransaction.commit();

        // Standard mode removes the tabs, which no longer apply to the changes screen.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
}
