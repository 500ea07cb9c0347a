/*
 * Runs the screen that edits existing collectibles one at a time, or creates a new one in add
 * mode, by spreading the fields over tab fragments inside a ViewPager. onCreate reads the intent
 * and any saved state, then picks the tab list from EditOptionProvider: for the collectible at
 * mCollectibleIndex in edit mode, or for the option at INTENT_EXTRA_ADD_OPTION_INDEX in add mode.
 * It attaches the shared listener and installs the pager adapter. Menu actions validate every tab,
 * have the fragments write into mCurrentCollectible, persist it through Database, and move between
 * the IDs in mCollectibleIDS. Before finishing, saveActivityResult records index, ID and flags, or
 * the add-mode message, as the activity result. mEditTabList, mCurrentCollectible and
 * mCollectibleIndex are shared by all of these paths, so each must be refreshed together whenever
 * the collectible changes.
 */
package com.renvinia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvinia.CloudResult;
import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.AppPermissionsManager;
import com.renvinia.android.database.Database;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.edit.EditBaseFragment;
import com.renvinia.android.edit.EditOption;
import com.renvinia.android.edit.EditOptionProvider;
import com.renvinia.android.edit.EditPrefillValues;
import com.renvinia.android.edit.EditTab;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.fragment.DirectExportNoSyncDialog;
import com.renvinia.android.fragment.ManagePickListDetailFragment;
import com.renvinia.android.fragment.MultipleValuePickerFragment;
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment;
import com.renvinia.android.fragment.ProgressDialogFragment;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.util.ActivityUtil;
import com.renvinia.android.util.CLZSnackBar;
import com.renvinia.android.util.ConnectivityTester;
import com.renvinia.android.util.CoverUploader;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.io.File;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;

import roboguice.inject.InjectView;

/**
 * EditActivity displays an activity with potentially many EditFragments in a ViewPager. Each EditFragment is
 * dedicated to one of multiple tabs, defined by an EditTab item. Those EditTab items are fetched from the
 * EditOption item specific for this collectible.
 *
 *
 * @see EditBaseFragment
 * @see com.renvinia.android.edit.EditOption
 * @see com.renvinia.android.edit.EditTab
 */
public class EditActivity extends RoboORMSherlockActivity implements ProgressDialogFragment.OnCancelListener, ThreeButtonDialogFragment.OnButtonClickListener, CoverUploader.CoverUploaderListener {

	private static final String LOG = EditActivity.class.getSimpleName();

	// request- and result codes
	public static final int REQUEST_CODE_ADD_MANUALLY = 45;
	public static final int ITEM_EDITED = 135;
	/**
	 * Besides naming a request, this value is passed to setResult as the result code in edit mode,
	 * as REQUEST_CODE_ADD_MANUALLY is in add mode, so the caller can tell the two kinds of result
	 * apart by code.
	 */
	public static final int REQUEST_CODE_EDIT_ACTIVITY = 93;

	// intent keys for creating or start this activity
	public static final String EXTRA_COLLECTIBLE_INDEX = "EXTRA_COLLECTIBLE_INDEX";
	/**
	 * IDs the user can page through with prev and next; EXTRA_COLLECTIBLE_INDEX picks the starting
	 * position in it and defaults to -1 when absent.
	 */
	public static final String EXTRA_COLLECTIBLEID_ARRAY = "EXTRA_COLLECTIBLEID_ARRAY";
	/**
	 * Serialized EditPrefillValues handed to every tab fragment at the end of onCreate; when the
	 * extra is absent, null is handed on instead.
	 */
	public static final String INTENT_EXTRA_PREFILL = "INTENT_EXTRA_PREFILL";
	/**
	 * When true, no collectible is read from the database: the tabs come from the option at
	 * INTENT_EXTRA_ADD_OPTION_INDEX, which defaults to 0, and a new row is inserted only on save.
	 */
	public static final String INTENT_EXTRA_ADD_MODE = "INTENT_EXTRA_ADD_MODE";
	public static final String INTENT_EXTRA_ADD_OPTION_INDEX = "INTENT_EXTRA_ADD_OPTION_INDEX";

	// keys used in activities result
	public static final String RESULT_COLLECTIBLE_INDEX = "RESULT_COLLECTIBLE_INDEX";
	/**
	 * Edit-mode result extras; saveActivityResult fills all four from the current index, the ID at
	 * that index and the two flags.
	 */
	public static final String RESULT_COLLECTIBLE_ID = "RESULT_COLLECTIBLE_ID";
	public static final String RESULT_SAVED_CHANGES = "RESULT_SAVED_CHANGES";
	public static final String RESULT_DID_DELETE = "RESULT_DID_DELETE";

	// keys for saved instance state
	private static final String INSTANCE_STATE_COLLECTIBLE_INDEX = "INSTANCE_STATE_COLLECTIBLE_INDEX";
	/**
	 * Only the index and the two flags are kept across recreation; everything else is re-read from
	 * the intent or rebuilt in onCreate.
	 */
	private static final String INSTANCE_STATE_SAVED_CHANGES = "INSTANCE_STATE_SAVED_CHANGES";
	private static final String INSTANCE_STATE_DID_DELETE = "INSTANCE_STATE_DID_DELETE";
	
	// dialog fragment tags
	private static final String FRAGMENT_TAG_EDIT = "FRAGMENT_TAG_EDIT";
	/**
	 * Shared by both unsaved-changes dialogs, the edit-mode one and the add-mode one, since only
	 * one of them can be shown at a time.
	 */
	private static final String FRAGMENT_TAG_UNSAVED = "FRAGMENT_TAG_UNSAVED";
	private static final String FRAGMENT_TAG_DELETE = "FRAGMENT_TAG_DELETE";
	private static final String FRAGMENT_TAG_COVER = "FRAGMENT_TAG_COVER";
	private static final String FRAGMENT_TAG_UPLOAD_PROGRESS = "FRAGMENT_TAG_UPLOAD_PROGRESS";


	// Object attributes
	@Inject private AppConstants            mAppConstants;
	@Inject private ConnectivityTester      mConnectivityTester;
	@Inject private Database                mDatabase;
	@Inject private Injector                mInjector;
	@Inject private AppPermissionsManager   mAppPermissionManager;
	@Inject private EditOptionProvider      mEditOptionProvider;
	@Inject private Prefs                   mPrefs;
	/**
	 * Set false for one second after prev or next, which hides prev, next and save until
	 * temporarilyDisableMenu restores it.
	 */
	private boolean             mOptionsMenuEnabled = true;
	private EditPrefillValues   mEditPrefillValues;
	/**
	 * Becomes true after any save, navigation or cover change in edit mode; it goes into the
	 * result and survives recreation through the instance state.
	 */
	private boolean             mHasSavedChanges = false;
	/**
	 * Stays -1 unless addManuallySave manages to insert a row.
	 */
	private int                 mLastAddedCollectibleID = -1;
	private boolean             mDidDelete = false;
	/**
	 * Taken only from the intent, so after recreation the same mode is restored from the same
	 * extras.
	 */
	private boolean             mInAddMode;

	@InjectView(tag = "viewPager")                      private ViewPager               mViewPager;
	@InjectView(tag = "tabLayout")                      private TabLayout               mTabLayout;
	@InjectView(tag = "toolbar")                        private Toolbar                 mToolbar;
	@InjectView(tag = "coordinatorLayout")              private CoordinatorLayout       mCoordinatorLayout;
	/**
	 * Looked up by id rather than injected; setExpandAppBar checks it for null before use.
	 */
	private AppBarLayout                                mAppBarLayout;

	/**
	 * Position in mCollectibleIDS; the prev and next handlers clamp it to the range 0 to length -
	 * 1.
	 */
	private int mCollectibleIndex;
	private int[] mCollectibleIDS;
	private int mAddOptionIndex;

	/**
	 * In add mode this stays null until addManuallySave inserts a row.
	 */
	private Collectible mCurrentCollectible;
	/**
	 * Replaced on prev and next with the tab list of the newly loaded collectible's option, and
	 * the pager adapter is rebuilt each time.
	 */
	private List<EditTab> mEditTabList;
	/**
	 * Cover chosen while in add mode, held here because no collectible exists yet; addManuallySave
	 * applies it after the insert.
	 */
	private String mAddManuallyCoverPath;
	/**
	 * Kept so the activity-level button callbacks can tell, by identity, whether the clicked
	 * dialog is this one.
	 */
	private ThreeButtonDialogFragment mUnsavedChangesDialog;
	private ProgressDialogFragment mUploadCoverProgressDialog;
	/**
	 * Set only by the add-mode save branch and returned through the add-mode result.
	 */
	private String mSnackBarMessage;

	// ================================================================================================================
	// INITIALIZATION
	// ================================================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mAppBarLayout = (AppBarLayout)findViewById(R.id.appBarLayout);

		// Reads every launch parameter; missing extras fall back to -1 for the index, false for
		// add mode, 0 for the option index and null for the array and the prefill values.
		if (getIntent() != null) {
			this.mCollectibleIndex = getIntent().getIntExtra(EXTRA_COLLECTIBLE_INDEX, -1);
			this.mCollectibleIDS = getIntent().getIntArrayExtra(EXTRA_COLLECTIBLEID_ARRAY);
			this.mInAddMode = getIntent().getBooleanExtra(INTENT_EXTRA_ADD_MODE, false);
			this.mAddOptionIndex = getIntent().getIntExtra(INTENT_EXTRA_ADD_OPTION_INDEX, 0);
			this.mEditPrefillValues = (EditPrefillValues) getIntent().getSerializableExtra(INTENT_EXTRA_PREFILL);
		}
		// A restored index overrides the intent's index, with the intent value as its fallback, so
		// a rotation keeps the collectible the user had paged to.
		if (savedInstanceState != null) {
			this.mCollectibleIndex = savedInstanceState.getInt(INSTANCE_STATE_COLLECTIBLE_INDEX, mCollectibleIndex);
			this.mHasSavedChanges = savedInstanceState.getBoolean(INSTANCE_STATE_SAVED_CHANGES, false);
			this.mDidDelete = savedInstanceState.getBoolean(INSTANCE_STATE_DID_DELETE, false);
		}
		
		// Edit mode loads the collectible first because both the title and the choice of tabs
		// depend on it; the fragments receive it before the adapter hands them to the pager.
		if (!mInAddMode) {
			mCurrentCollectible = fetchCollectibleFromDatabase();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			updateActionbarTitle();
			mEditTabList = mEditOptionProvider.getEditOptionForCollectible(mCurrentCollectible).getEditTabList();
			loadCollectibleInEditFragment();
		} else {
			// Add mode has no collectible, so the title is cleared and the subtitle shows the
			// chosen option's title instead.
			EditOption editOption = mEditOptionProvider.getEditOptions().get(mAddOptionIndex);
			getSupportActionBar().setTitle(null);
			getSupportActionBar().setSubtitle(editOption.getEditOptionTitle());
			this.mEditTabList = mEditOptionProvider.getEditOptions().get(mAddOptionIndex).getEditTabList();
			// Every fragment of the chosen option is switched to add-manually behaviour before any
			// of them is shown.
			for(EditTab editTab : mEditTabList) {
				editTab.getEditFragment().setInAddManuallyMode();
			}
		}
		// The listener is attached before the adapter exists, so each fragment can already call
		// back once the pager attaches it.
		applyEditListeners();
		mViewPager.setAdapter(new FragmentPagerAdapterImpl(getSupportFragmentManager()));
		mTabLayout.setupWithViewPager(mViewPager);
		// With an unbounded offscreen limit the pager keeps every tab's page instantiated rather
		// than destroying pages out of range, so off-screen tabs keep their state.
		mViewPager.setOffscreenPageLimit(Integer.MAX_VALUE);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// A page that was never laid out has no view yet, so the layout request is made
				// only when the view exists.
				if (mEditTabList.get(position).getEditFragment().getView() != null) {
					mEditTabList.get(position).getEditFragment().getView().requestLayout();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// Prefill values reach the fragments in both modes, after the adapter has been set.
		for (EditTab editTab : mEditTabList) {
			editTab.getEditFragment().setEditPrefillValues(mEditPrefillValues);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh dialog instance is obtained from the injector on every resume, and it decides
		// for itself whether to appear.
		DirectExportNoSyncDialog exportNoSyncDialog = mInjector.getInstance(DirectExportNoSyncDialog.class);
		exportNoSyncDialog.showIfNessecary(this, "derpo");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In edit mode prev is shown only when the index is above 0 and next only below the last
		// index; for example, with 3 IDs at index 2, 2 < 2 is false, so next is hidden. While
		// mOptionsMenuEnabled is false, all three items are hidden.
		if (!mInAddMode) {
			getMenuInflater().inflate(R.menu.menu_edit, menu);
			MenuItem prev = menu.findItem(R.id.edit_menu_prev);
			MenuItem next = menu.findItem(R.id.edit_menu_next);
			MenuItem save = menu.findItem(R.id.edit_menu_save);

			SetEnabled(prev, mOptionsMenuEnabled && mCollectibleIndex > 0);
			SetEnabled(next, mOptionsMenuEnabled && mCollectibleIndex < (mCollectibleIDS.length - 1));
			SetEnabled(save, mOptionsMenuEnabled);
		} else {
			getMenuInflater().inflate(R.menu.add_manually, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Enabled state and visibility always change together, so an unavailable item disappears
	 * rather than showing as greyed out.
	 */
	private static void SetEnabled(MenuItem menuItem, boolean isEnabled) {
		if(isEnabled) {
			menuItem.setEnabled(true);
			menuItem.setVisible(true);
		} else {
			menuItem.setEnabled(false);
			menuItem.setVisible(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Mirrors the three keys that onCreate reads back.
		outState.putInt(INSTANCE_STATE_COLLECTIBLE_INDEX, mCollectibleIndex);
		outState.putBoolean(INSTANCE_STATE_SAVED_CHANGES, mHasSavedChanges);
		outState.putBoolean(INSTANCE_STATE_DID_DELETE, mDidDelete);
	}


	// ================================================================================================================
	// ACTIONBAR
	// ================================================================================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up is routed through onBackPressed so that the same back-stack and unsaved-change checks
		// apply.
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		else if(item.getItemId() == R.id.edit_menu_save) {
			// Saving requires every tab to pass canSave; otherwise the first non-empty message
			// from the tabs is shown and the activity stays open.
			if(canSave()) {
				saveCurrentEdits();
				mHasSavedChanges = true;
				saveActivityResult();
				finish();
			} else {
				CLZSnackBar.showSnackBar(this, cantSaveMessage(), 0);
			}
			return true;
		}
		else if(item.getItemId() == R.id.edit_menu_prev) {
			// Moving to the previous item writes only when some tab differs from the loaded
			// collectible, but it still requires every tab to be valid first.
			if(canSave()) {
				if(hasUnsavedChanges()) {
					saveCurrentEdits();
				}

				// Decrement and then clamp, so at index 0 the index stays 0 and the same
				// collectible is simply reloaded.
				mCollectibleIndex--;
				if(mCollectibleIndex < 0) {
					mCollectibleIndex = 0;
				}

				// The reload order matters: fetch the collectible, take its tab list, attach the
				// listener, load the collectible into the fragments, then install a new adapter so
				// the pager shows the new fragments. Invalidating the menu recomputes prev and
				// next for the new index.
				mCurrentCollectible = fetchCollectibleFromDatabase();
				mEditTabList = mEditOptionProvider.getEditOptionForCollectible(mCurrentCollectible).getEditTabList();
				applyEditListeners();
				loadCollectibleInEditFragment();

				mViewPager.setAdapter(new FragmentPagerAdapterImpl(getSupportFragmentManager()));
				supportInvalidateOptionsMenu();

				// The flag is set true even if nothing was written, so the result reports saved
				// changes after any navigation.
				mHasSavedChanges = true;
				saveActivityResult();
				updateActionbarTitle();
				// Hides the navigation items for one second before the next step can be taken.
				temporarilyDisableMenu();
			} else {
				CLZSnackBar.showSnackBar(this, cantSaveMessage(), 0);
			}
			return true;
		}
		else if(item.getItemId() == R.id.edit_menu_next) {
			if(canSave()) {
				if(hasUnsavedChanges()) {
					saveCurrentEdits();
				}

				// Increment and then clamp to the last index; for example, with 3 IDs, index 2
				// becomes 3 and is clamped back to 2.
				mCollectibleIndex++;
				if(mCollectibleIndex >= mCollectibleIDS.length) {
					mCollectibleIndex = mCollectibleIDS.length - 1;
				}
				
				mCurrentCollectible = fetchCollectibleFromDatabase();
				mEditTabList = mEditOptionProvider.getEditOptionForCollectible(mCurrentCollectible).getEditTabList();
				applyEditListeners();
				loadCollectibleInEditFragment();

				mViewPager.setAdapter(new FragmentPagerAdapterImpl(getSupportFragmentManager()));
				supportInvalidateOptionsMenu();

				mHasSavedChanges = true;
				saveActivityResult();
				updateActionbarTitle();
				temporarilyDisableMenu();
			} else {
				CLZSnackBar.showSnackBar(this, cantSaveMessage(), 0);
			}
			return true;
		}
		else if(item.getItemId() == R.id.edit_menu_delete) {
				// Remove is the positive button of mDeleteOnButtonClickListener; Cancel is the
				// neutral button, which does nothing and leaves dismissal to the dialog.
				ThreeButtonDialogFragment dialog = ThreeButtonDialogFragment.newInstance(null, "Are you sure you want to remove this " + mAppConstants.getCollectibleName().toLowerCase() + "?", "Remove", "Cancel", null, mDeleteOnButtonClickListener);
				dialog.show(getSupportFragmentManager(), FRAGMENT_TAG_DELETE);
			return true;
		}

		else if(item.getItemId() == R.id.add_manually_save) {
			// After the insert attempt, the message names the new collectible's type, or reports
			// an error when no collectible exists. The result is then recorded and the activity
			// finishes in either case.
			if(canSave()) {
				addManuallySave();
				if(mCurrentCollectible != null) {
					mSnackBarMessage = mCurrentCollectible.getTypeForEditActivity() + " added";
				} else {
					mSnackBarMessage = "Error while adding " + mAppConstants.collNameLowerCaseForCount(1);
				}

				saveActivityResult();
				finish();
			} else {
				CLZSnackBar.showSnackBar(this, cantSaveMessage(), 0);
			}
		}

		// Any other item, and the add-mode save branch, which does not return early, record the
		// result again and then reach the superclass handler.
		saveActivityResult();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Relies on mEditTabList order matching the adapter positions, which holds because the adapter
	 * reads the same list.
	 */
	private EditTab currentEditTab() {
		return mEditTabList.get(mViewPager.getCurrentItem());
	}

	/**
	 * Add mode leaves the title set in onCreate untouched.
	 */
	private void updateActionbarTitle() {
		if(mInAddMode) {
		} else if(mCurrentCollectible != null) {
			getSupportActionBar().setTitle(null);
			getSupportActionBar().setSubtitle("Edit " + mCurrentCollectible.getTypeForEditActivity());
		}
	}

	private void updateTitle(String newTitle) {
		// the title is intentionally left unchanged
	}

	/**
	 * The handler posts back to the thread that created it, the one handling the menu, and
	 * restores the items after 1000 ms.
	 */
	private void temporarilyDisableMenu() {
		mOptionsMenuEnabled = false;
		supportInvalidateOptionsMenu();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mOptionsMenuEnabled = true;
				supportInvalidateOptionsMenu();
			}
		}, 1000);
	}



	// ================================================================================================================
	// ANDROID MANAGEMENT
	// ================================================================================================================

	@Override
	public void onBackPressed() {
		//first try and pass the back pressed to the current edit fragment, one of the fragments might do something
		EditTab current = currentEditTab();
		// Back first goes to the current tab's fragment, which may have its own stack to pop.
		if(current.getEditFragment().canPopBackStack()) {
			current.getEditFragment().popBackStack();
		} else {
			// otherwise pop our activity
			updateActionbarTitle();
			// Entries added by pushAddFragment or pushFromBottom sit on the activity's back stack
			// and are popped by the superclass.
			if(getSupportFragmentManager().getBackStackEntryCount() >= 1) {
				super.onBackPressed();
			} else if(!mInAddMode && hasUnsavedChanges()) {
				mUnsavedChangesDialog = ThreeButtonDialogFragment.newInstance("Unsaved changes", "You have unsaved changes, what would you like to do?", "Save Changes", "Cancel", "Discard Changes", mUnsavedOnButtonClickListener);
				mUnsavedChangesDialog.show(getSupportFragmentManager(), FRAGMENT_TAG_UNSAVED);
			} else if(mInAddMode && hasUnsavedAddManuallyChanges()) {
				mUnsavedChangesDialog = ThreeButtonDialogFragment.newInstance("Unsaved changes",
							"You haven't added this " + mAppConstants.collNameLowerCaseForCount(1) + " yet. Are you sure you want to cancel adding this " + mAppConstants.collNameLowerCaseForCount(1) + "?",
					 "Yes", null, "No", this);
				mUnsavedChangesDialog.show(getSupportFragmentManager(), FRAGMENT_TAG_UNSAVED);

			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Save re-checks validity, because the dialog can be confirmed while a tab still blocks
	 * saving. Discard records the result without changing mHasSavedChanges, so only earlier saves
	 * are reported.
	 */
	private ThreeButtonDialogFragment.OnButtonClickListener mUnsavedOnButtonClickListener = new ThreeButtonDialogFragment.OnButtonClickListener() {
		@Override
		public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
			if(!canSave()) {
				dialogFragment.dismiss();
				CLZSnackBar.showSnackBar(EditActivity.this, cantSaveMessage(), 0);
				return;
			}
			saveCurrentEdits();
			mHasSavedChanges = true;
			saveActivityResult();
			finish();
		}

		@Override
		public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {
			dialogFragment.dismiss();
		}

		@Override
		public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {
			saveActivityResult();
			finish();
		}
	};

	/**
	 * The result is recorded with RESULT_DID_DELETE true; the ID is then passed to addToDeleted
	 * before the row itself is deleted, and the activity finishes.
	 */
	private ThreeButtonDialogFragment.OnButtonClickListener mDeleteOnButtonClickListener = new ThreeButtonDialogFragment.OnButtonClickListener() {
		@Override
		public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
			mDidDelete = true;
			saveActivityResult();
			mDatabase.addToDeleted(mCollectibleIDS[mCollectibleIndex]);
			mDatabase.deleteCollectible(mCollectibleIDS[mCollectibleIndex]);
			finish();
		}

		@Override
		public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {
		}

		@Override
		public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {
		}
	};

	/**
	 * Only the add-mode cancel dialog reaches this method; the identity check ignores any other
	 * dialog that happens to call it.
	 */
	@Override
	public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
		if(dialogFragment == mUnsavedChangesDialog) {
			mUnsavedChangesDialog = null;
			super.onBackPressed();
		}
	}

	@Override
	public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {
	}

	@Override
	public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {
		if(dialogFragment == mUnsavedChangesDialog) {
			mUnsavedChangesDialog = null;
		}
	}

	/**
	 * tells if the collectible can be saved. Some fields might require values in order to save the item. User should then 
	 * fill these in the edit fragment.
	 * 
	 * Returns true if it can be saved, false otherwise.
	 * 
	 * @return true if it can be saved, false otherwise.
	 */
	private boolean canSave() {
		// Returns false at the first tab that blocks saving; an empty tab list counts as savable.
		for (EditTab tab : mEditTabList) {
			if(!tab.getEditFragment().canSave()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the first non-empty message in tab order, or null when no tab gives one.
	 */
	private String cantSaveMessage() {
		for (EditTab tab : mEditTabList) {
			String msg = tab.getEditFragment().cantSaveMessage();
			if(!TextUtils.isEmpty(msg)) {
				return msg;
			}
		}
		return null;
	}
	
	/**
	 * Each fragment compares its fields with mCurrentCollectible; the first mismatch means there
	 * are unsaved changes.
	 */
	private boolean hasUnsavedChanges() {
		for (EditTab tab : mEditTabList) {
			if(!tab.getEditFragment().dataEquals(mCurrentCollectible)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each fragment decides, using the preferences, whether its add-mode fields hold anything
	 * worth warning about.
	 */
	private boolean hasUnsavedAddManuallyChanges() {
		for (EditTab tab : mEditTabList) {
			if(tab.getEditFragment().hasUnsavedAddManuallyChanges(mPrefs)) {
				return true;
			}
		}
		return false;
	}
	
	private void fillAddManualDefaults() {
		for (EditTab tab : mEditTabList) {
			tab.getEditFragment().fillAddManualDefaults(mPrefs);
		}
	}

	/**
	 * All fragments write into the same instance in tab order; duplicate fields are then synced
	 * and the collectible is marked dirty and persisted once. mCurrentCollectible must be
	 * non-null.
	 */
	private void saveCurrentEdits() {
		for (EditTab tab : mEditTabList) {
			tab.getEditFragment().saveToCollectible(mCurrentCollectible);
		}
		mCurrentCollectible.syncDuplicateFields();
		mCurrentCollectible.setDirty(true);
		mDatabase.saveCollectibleChanges(mCurrentCollectible);
	}

	/**
	 * mCollectibleIndex must lie inside mCollectibleIDS, or the array access throws.
	 */
	private Collectible fetchCollectibleFromDatabase() {
		return mDatabase.getCollectible(mCollectibleIDS[mCollectibleIndex]);
	}

	/**
	 * Every fragment receives the same Collectible instance.
	 */
	private void loadCollectibleInEditFragment() {
		for (EditTab tab : mEditTabList) {
			tab.getEditFragment().setCollectible(mCurrentCollectible);
		}
	}

	/**
	 * Sets this activity's listener on the edit fragment of every tab.
	 */
	private void applyEditListeners() {
		// emptyIfNull lets this run before any tab list has been assigned.
		for (EditTab editTab : ListUtils.emptyIfNull(mEditTabList)) {
			editTab.getEditFragment().setEditFragmentListener(mEditFragmentListener);
		}
	}

	/**
	 * Creates the result to return to the calling activity. In edit mode the result contains the index and ID of the
	 * edited collectible and flags telling if the user saved any changes or deleted it. In add mode it contains the
	 * snackbar message and the ID of the added collectible.
	 */
	private void saveActivityResult() {
		// A new Intent replaces any earlier result, so the last call before finish decides what
		// the caller receives.
		Intent resultIntent = new Intent();

		if (!this.mInAddMode) {
			resultIntent.putExtra(RESULT_COLLECTIBLE_INDEX, mCollectibleIndex);
			resultIntent.putExtra(RESULT_SAVED_CHANGES, mHasSavedChanges);
			resultIntent.putExtra(RESULT_COLLECTIBLE_ID, mCollectibleIDS[mCollectibleIndex]);
			resultIntent.putExtra(RESULT_DID_DELETE, mDidDelete);
			setResult(REQUEST_CODE_EDIT_ACTIVITY, resultIntent);
		} else {
			resultIntent.putExtra("ACTIVITY_RESULT_SNACKBARMESSAGE", mSnackBarMessage);
			resultIntent.putExtra("ACTIVITY_RESULT_LASTADDEDID", mLastAddedCollectibleID);
			setResult(REQUEST_CODE_ADD_MANUALLY, resultIntent);
		}
	}

	/**
	 * Adds the current Add Item to the database, or shows the in-app purchase screen if it could not be inserted.
	 *
	 */
	public void addManuallySave() {
		// When the database limit exception is thrown, mCurrentCollectible keeps its earlier
		// value, which in add mode is null, so control falls into the purchase-screen branch.
		try {
			mCurrentCollectible = mDatabase.insertNewCollectible();
		} catch (DatabaseHelper.DatabaseLimitException e) {
			e.printStackTrace();
		}
		if(mCurrentCollectible != null) {
			// saveCurrentEdits writes the tab values and persists the new row; the ID is captured
			// for the result. Any pending cover is applied afterwards, saved a second time and
			// then cleared.
			mCurrentCollectible.setDirty(true);
			saveCurrentEdits();
			mLastAddedCollectibleID = mCurrentCollectible.getId();

			if (StringUtils.isNotEmpty(mAddManuallyCoverPath)) {
				mCurrentCollectible.setFrontCoverFile(new File(mAddManuallyCoverPath), false);
				mAddManuallyCoverPath = null;
			}
			mDatabase.saveCollectibleChanges(mCurrentCollectible);
		} else {
			ActivityUtil.showIAPScreen(this, mDatabase, mAppPermissionManager, mAppConstants);
		}
	}


	// ================================================================================================================
	// LISTENERS
	// ================================================================================================================
	private EditBaseFragment.EditFragmentListener mEditFragmentListener = new EditBaseFragment.EditFragmentListener() {

		// The picker is shown as a dialog after focus and keyboard are cleared; updateTitle leaves
		// the title as it is.
		@Override
		public void requestPushMultipleValueFragment(MultipleValuePickerFragment fragment, String id) {
			clearFocusAndDismissKeyboard();
			showAsDialogOnLarge(fragment, id, R.id.fragment_root);
			updateTitle(fragment.getFragmentTitle());

		}

		// Popping goes through onBackPressed, so when no stack has entries this can open the
		// unsaved-changes dialog.
		@Override
		public void requestPopFragment() {
			clearFocusAndDismissKeyboard();
			onBackPressed();
		}

		@Override
		public void requestPushPickItemDetailFromBottom(ManagePickListDetailFragment fragment, String tag) {
			clearFocusAndDismissKeyboard();
			showAsDialogOnLarge(fragment, tag, R.id.fragment_root);
			updateTitle(fragment.windowTitle());
		}

		// In edit mode the cover is persisted at once, apart from the save action: a non-empty
		// path sets the front cover, and an empty or null path clears all front covers. In add
		// mode the path is only stored until the insert.
		@Override
		public void onCoverPicked(String filePath) {
			if (!mInAddMode) {
				if (StringUtils.isNotEmpty(filePath)) {
					mCurrentCollectible.setFrontCoverFile(new File(filePath), false);
					mDatabase.saveCollectibleChanges(mCurrentCollectible);
				} else {

					mCurrentCollectible.clearFrontCovers();
					mDatabase.saveCollectibleChanges(mCurrentCollectible);
				}

				mHasSavedChanges = true;
				saveActivityResult();

			} else {
				mAddManuallyCoverPath = filePath;
			}
		}

		@Override
		public void uploadCover() {
			// The uploader receives this activity both as its context and as its listener, which
			// drives the progress dialog below.
			if(mConnectivityTester.isConnected()) {
				CoverUploader uploader = mInjector.getInstance(CoverUploader.class);
				uploader.uploadCover(EditActivity.this, mCurrentCollectible, EditActivity.this);
			} else {
				CLZSnackBar.showSnackBar(EditActivity.this, "Not connected", 0);
			}
		}

		@Override
		public void setExpandAppBar(boolean setExpanded) {
			// Animates the expand or collapse of the app bar.
			if (mAppBarLayout != null) {
				mAppBarLayout.setExpanded(setExpanded, true);
			}
		}
	};

	@Override
	public void onCoverUploaderDidStart(CoverUploader uploader) {
		// Kept in a field so the finish callback can dismiss it; onCoverUploaderDidStart must
		// therefore run before onCoverUploaderDidFinish.
		mUploadCoverProgressDialog = ProgressDialogFragment.newInstance("Upload Custom Cover", "Uploading", 100,true, false, this);
		mUploadCoverProgressDialog.show(getSupportFragmentManager(), FRAGMENT_TAG_UPLOAD_PROGRESS);
	}

	/**
	 * Cancelling the progress dialog has no effect on the upload.
	 */
	@Override
	public void onProgressFragmentCancel(ProgressDialogFragment progressFragment) {
	}

	@Override
	public void onCoverUploaderDidFinish(CoverUploader uploader, CloudResult cloudResult) {
		mUploadCoverProgressDialog.dismiss();
		mUploadCoverProgressDialog = null;

		// An error with code 3 opens a dialog asking the user to log in through Settings; other
		// errors show their message, and success shows a confirmation.
		if(cloudResult.isError && cloudResult.errorCode == 3) {
			ThreeButtonDialogFragment.newInstance("Log in to CLZ Cloud", "To upload your cover to CLZ Cloud, log in via the Settings menu").show(getSupportFragmentManager(), "randomtag");
		} else if(cloudResult.isError) {
			CLZSnackBar.showSnackBar(EditActivity.this, cloudResult.errorMessage, 0);
		} else {
			CLZSnackBar.showSnackBar(EditActivity.this, "Cover uploaded successfully", 0);
		}
	}

	/**
	 * getItem hands back the fragments already held by the tabs instead of creating new ones.
	 * POSITION_NONE makes the pager treat every page as changed whenever it re-checks positions,
	 * and getCount is 0 while the list is null.
	 */
	class FragmentPagerAdapterImpl extends FragmentStatePagerAdapter {

		FragmentPagerAdapterImpl(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			return mEditTabList.get(position).getEditFragment();
		}

		@Override
		public int getCount() {
			return ListUtils.emptyIfNull(mEditTabList).size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mEditTabList.get(position).getTitle();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Slides the fragment in from the side over the pager's container and puts it on the activity
	 * back stack, so back pops it.
	 */
	protected void pushAddFragment(Fragment fragment, String tag) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.add(R.id.viewPager, fragment, tag);
		fragmentTransaction.commit();
	}

	/**
	 * Same as pushAddFragment, but with vertical slide animations.
	 */
	protected void pushFromBottom(Fragment fragment, String tag) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_top, R.anim.slide_out_top);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.add(R.id.viewPager, fragment, tag);
		fragmentTransaction.commit();

	}

	/**
	 * Hides the soft keyboard for whichever view holds focus, then moves focus to the coordinator
	 * so no text field keeps it.
	 */
	public void clearFocusAndDismissKeyboard() {
		if (mCoordinatorLayout.findFocus() != null) {
			View view = mCoordinatorLayout.findFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// clear the focus from any text fields that still have it
		mCoordinatorLayout.requestFocus();
	}

	/**
	 * Shows the fragment with its own show call under the given tag on the activity's fragment
	 * manager.
	 */
	protected void showAsDialogOnLarge(OptionalFullscreenDialogFragment fragment, String tag, int containerId) {
		fragment.show(getSupportFragmentManager(), tag);
	}

}
