/*
 * Runs a barcode-driven search queue inside an add screen: a scanner child fragment reads codes,
 * each code not already queued becomes a search that runs in the background, and successful
 * searches are appended to a list fragment and written to a file. mCoreSearchList is the shared
 * queue; it is loaded in onCreate and saved after each change, and mCurrentMissingBarcodeSearch
 * holds the search handed to a submit screen until onActivityResult sees request code 473.
 * Decoding is paused while the child back stack has entries and restarted when it is empty.
 * Results show either as a pushed detail fragment (phone layout) or in a side pane (tablet
 * layout), and subclasses supply search creation, duplicate checks, the help dialog and the submit
 * screen.
 */
package com.renvinia.android.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvinia.CLZStringUtils;
import com.renvinia.CLZUtils;
import com.renvinia.CLZXingAndroid.CaptureFragment;
import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.fragment.AddAutoDetailFragment;
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.interf.LoadingListener;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.CLZSnackBar;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.ObjectPersister;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.view.DraggableSplitView;
import com.renvinia.android.view.DraggableSplitViewOrientation;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * CS is the concrete search type that subclasses create through createSearch, and the queue holds
 * only that type.
 */
public abstract class AddAutoBarcodeSearchFragment<CS extends CoreSearch> extends AddAutoSearchFragment implements CaptureFragment.BarcodeCaptureListener, CoreSearchFragment.CoreSearchFragmentListener, FragmentManager.OnBackStackChangedListener, BarcodeScanFragment.BarcodeScanFragmentListener {

	/**
	 * Tags let onViewCreated find child fragments that the child FragmentManager restored, so they
	 * are reused instead of added twice.
	 */
	protected static final String FRAGMENT_TAG_SEARCHES = "FRAGMENT_TAG_SEARCHES";
	protected static final String FRAGMENT_TAG_SCANNER = "FRAGMENT_TAG_SCANNER";
	protected static final String FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL";
	private static final String FRAGMENT_TAG_CONFIRM_DELETE = "FRAGMENT_TAG_CONFIRM_DELETE";

	/**
	 * Passed to requestPermissions; onRequestPermissionsResult below does not check it.
	 */
	private static final int PERMISSION_REQUEST_CODE_CAMERA = 5673;
	/**
	 * Stores the index of mCurrentMissingBarcodeSearch in the queue rather than the object; -1
	 * means there is none.
	 */
	private static final String STATE_MISSING_BARCODE_SEARCH_INDEX = "STATE_MISSING_BARCODE_SEARCH_INDEX";

	@Inject private AppConstants mAppConstants;
	@Inject private Injector mInjector;
	@Inject private Vibrator mVibrator;
	@Inject private AudioManager mAudioManager;
	@Inject private Prefs mPrefs;
	@Inject private InputMethodManager mInputMethodManager;

	private AddAutoDetailFragment mAddAutoDetailFragment;
	private CoreSearchFragment<CS> mCoreSearchFragment;
	private BarcodeScanFragment mBarcodeScanFragment;

	@Inject private FilePathHelper mFilePathHelper;
	/**
	 * Reads and writes the whole queue at the path from FilePathHelper; built in onCreate before
	 * loadQueue uses it.
	 */
	private ObjectPersister<ArrayList<CS>> mSearchQueuePersister;

	private SoundPool mSoundPool;
	/**
	 * Set by willBecomeActive and cleared by willBecomeInactive; onResume restarts the scanner
	 * only while it is true.
	 */
	private boolean mIsActive = false;
	/**
	 * Replaced by loadQueue in onCreate, so this initial empty list only matters before that call.
	 */
	private ArrayList<CS> mCoreSearchList = new ArrayList<CS>();
	private int mBeepSoundID = 0;
	/**
	 * Volatile because the Timer thread clears it while onBarcodeRead reads it; while true, every
	 * barcode read is ignored.
	 */
	private volatile boolean mScanTimeOut = false;
	/**
	 * Set when a search can be submitted and its submit screen opens; onActivityResult attaches
	 * the returned result to it and then clears it.
	 */
	private CS mCurrentMissingBarcodeSearch;
	private LoadingListener mLoadingListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSearchQueuePersister = new ObjectPersister<ArrayList<CS>>(mFilePathHelper.getSearchQueueFileString());

		// Up to 10 streams on the music stream; the beep loaded next is played in onBarcodeRead.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		mBeepSoundID = mSoundPool.load(getActivity(), R.raw.beep, 1);

		// Drives onBackStackChanged for the child back stack; removed again in onDestroy.
		getChildFragmentManager().addOnBackStackChangedListener(this);

		// Must run before the index restore below, because the saved index refers into the loaded
		// list. With a saved index of 2 and three loaded searches, the third is picked; if only
		// two loaded, the bounds check leaves the field null.
		loadQueue();

		if (savedInstanceState != null) {
			int missingIndex = savedInstanceState.getInt(STATE_MISSING_BARCODE_SEARCH_INDEX, -1);
			if (missingIndex >= 0 && missingIndex < mCoreSearchList.size()) {
				mCurrentMissingBarcodeSearch = mCoreSearchList.get(missingIndex);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// indexOf gives -1 when the field is null or no longer in the queue, which onCreate treats
		// as no pending search.
		outState.putInt(STATE_MISSING_BARCODE_SEARCH_INDEX, mCoreSearchList.indexOf(mCurrentMissingBarcodeSearch));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getChildFragmentManager().removeOnBackStackChangedListener(this);

		mSoundPool.release();
		mSoundPool = null;

		// The queue is written here only when the fragment is being removed; ordinary changes are
		// saved as they happen.
		if (isRemoving()) {
			saveQueue();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Each child fragment is looked up by tag first and created through the injector only if
		// absent; listeners and settings are applied to reused and new instances alike.
		mBarcodeScanFragment = (BarcodeScanFragment)getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SCANNER);
		if (mBarcodeScanFragment == null) {
			mBarcodeScanFragment = mInjector.getInstance(BarcodeScanFragment.class);
		}
		mBarcodeScanFragment.setBarcodeCaptureListener(this);
		mBarcodeScanFragment.setBarcodeScanFragmentListener(this);
		mBarcodeScanFragment.setShouldShowExtensionPicker(shouldShowBarcodeExtensionPicker());
		mBarcodeScanFragment.setManualFocusEnabled(mPrefs.getManualFocusEnabled());
		mBarcodeScanFragment.setOptimizeForOneDimensionalScanning(true);

		mCoreSearchFragment = (CoreSearchFragment<CS>) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEARCHES);
		if (mCoreSearchFragment == null) {
			mCoreSearchFragment = mInjector.getInstance(CoreSearchFragment.class);
		}
		mCoreSearchFragment.setListener(this);
		mCoreSearchFragment.setCoreItems(mCoreSearchList);
		mCoreSearchFragment.setAddListener(this);


		mAddAutoDetailFragment = (AddAutoDetailFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL);
		if (mAddAutoDetailFragment == null) {
			mAddAutoDetailFragment = mInjector.getInstance(getAddAutoDetailFragmentClass());
		}

		mAddAutoDetailFragment.setAddListener(this);

		// The three child fragment fields are assigned before calling super, and the layout
		// managers' onViewCreated below reads them when adding the fragments.
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

		// The scanner is restarted on resume only if this tab was active when it paused.
		if (mIsActive) {
			if (mBarcodeScanFragment != null) {
				mBarcodeScanFragment.willBecomeActive();
			}
		}

		if (getAddTabListener() != null) {
			getAddTabListener().didChangeSelection(this);
		}
	}

	@Override
	public boolean popBackStack() {
		if (!isAdded()) {
			return false;
		}

		if (		 getChildFragmentManager().getBackStackEntryCount() > 0
				&& !getChildFragmentManager().isStateSaved()) {
			getChildFragmentManager().popBackStack();
			return true;
		}

		return false;
	}

	@Override
	public void setLoadingListener(LoadingListener loadingListener) {
		mLoadingListener = loadingListener;
	}

	@Override
	public void willBecomeActive() {
		// Checked first because it may show the rationale dialog or request the permission, and it
		// returns false until the permission is granted.
		boolean hasCameraPermission = checkCameraPermissions();

		mIsActive = true;

		if (mBarcodeScanFragment != null) {
			mBarcodeScanFragment.willBecomeActive();
		}

		if (getActivity() != null) {
			View content = getActivity().findViewById(android.R.id.content);

			if (content != null) {
				content.requestFocus(); // set focus to root layout, making sure search field is not focused

				mInputMethodManager.hideSoftInputFromWindow(content.getWindowToken(), 0); // be sure to hide keyboard
			}
		}

		if (getAddTabListener() != null) {
			getAddTabListener().didChangeSelection(this);
		}

		// The tips open at most once through this path, and only with camera permission; without
		// it, onRequestPermissionsResult opens them later.
		boolean didPopUpBarcodeScanningTips = mPrefs.didPopUpBarcodeScanningTips();
		if (hasCameraPermission && !didPopUpBarcodeScanningTips) {
			showBarcodeHelpMenu(getBarcodeScanFragment());
		}
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public void willBecomeInactive() {
		mIsActive = false;

		if (mBarcodeScanFragment != null) {
			mBarcodeScanFragment.willBecomeInactive();
		}
	}

	@Override
	public void onBarcodeRead(CaptureFragment captureFragment, String barcode, BarcodeFormat barcodeFormat, String extension, BarcodeFormat extensionBarcodeFormat) {
		// Reads arriving within 1500 ms after a new search started are dropped.
		if (mScanTimeOut) {
			return;
		}

		// An EAN-13 code with a leading zero is turned into a 12-digit UPC-A code, e.g.
		// 0012345678905 becomes 012345678905.
		if (barcodeFormat == BarcodeFormat.EAN_13 && barcode.length() == 13 && barcode.charAt(0) == '0') {
			barcode = barcode.substring(1);
			barcodeFormat = BarcodeFormat.UPC_A;
		}

		// Decoding stops while this read is handled; the empty and duplicate branches restart it
		// at once, while a new search restarts it in coreSearchDidEnd.
		captureFragment.pauseDecoding();

		// Barcode and extension are joined with an empty separator; an empty result restarts
		// scanning without searching.
		String code = CLZStringUtils.concatWithSeparator(barcode, extension, "");
		if (TextUtils.isEmpty(code)) {
			captureFragment.startScanning();
			return;
		}

		// Duplicate detection is left to the subclass and compared against the current queue.
		boolean alreadyExists = doesBarcodeSearchExist(mCoreSearchList, code);

		if (!alreadyExists) {
			// Blocks further reads for 1500 ms; each scan creates its own Timer, which cancels
			// itself after clearing the flag.
			mScanTimeOut = true;

			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mScanTimeOut = false;
					timer.cancel();
				}
			}, 1500);

			if (mPrefs.getScanVibrateEnabled()) {
				mVibrator.vibrate(500);
			}
			if (mPrefs.getScanSoundEnabled()) {
				// Plays the beep once (loop 0) at priority 1 and normal rate.
				mSoundPool.play(mBeepSoundID, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 1, 0, 1.0f);
			}

			CS coreSearch = createSearch(code);
			doSearch(coreSearch);
		} else {
			// A code already queued only resumes scanning and shows a message; no search starts.
			captureFragment.startScanning();
			mBarcodeScanFragment.showAlreadyScanned(code + " is already scanned");
		}
	}

	private void doSearch(CS coreSearch) {
		// The search reports back to this fragment through coreSearchDidStart and
		// coreSearchDidEnd.
		coreSearch.startSearchingInBackground(this);
	}

	public BarcodeScanFragment getBarcodeScanFragment() {
		return mBarcodeScanFragment;
	}

	@Override
	public void coreSearchDidStart(CoreSearch coreSearch) {
		super.coreSearchDidStart(coreSearch);

		if (mLoadingListener != null) {
			mLoadingListener.shouldShowLoading();
		}

		if (getAddTabListener() != null) {
			getAddTabListener().didSearch(this);
		}
	}

	@Override
	public void coreSearchDidEnd(CoreSearch coreSearch, CLZResponse response) {
		super.coreSearchDidEnd(coreSearch, response);

		if (mLoadingListener != null) {
			mLoadingListener.shouldHideLoading();
		}

		if (!mCoreSearchList.contains(coreSearch) && !response.isError()) {
			mCoreSearchList.add((CS) coreSearch);
		}

		saveQueue();

		if (getAddTabListener() != null) {
			getAddTabListener().didChangeSelection(this);
		}

		if (mCoreSearchFragment != null && !response.isError()) {
			mCoreSearchFragment.addCoreItemsAndScrollDown(CLZUtils.wrapInList(coreSearch));
		}

		// Pairs with pauseDecoding in onBarcodeRead, so the scanner resumes after every search
		// whatever its outcome.
		mBarcodeScanFragment.startScanning();

		if (coreSearch.canSubmit()) {
			mCurrentMissingBarcodeSearch = (CS) coreSearch;

			willBecomeInactive();

			showSubmitBarcodeScreen((CS)coreSearch);
		}

	}

	@Override
	public void didSelectNoResults(CoreSearchFragment coreSearchFragment, CoreSearch coreSearch) {
		// Ignored when the search cannot be submitted or while the list is in multi-select action
		// mode.
		if (!coreSearch.canSubmit() || isInActionMode()) { return; }

		mCurrentMissingBarcodeSearch = (CS) coreSearch;

		willBecomeInactive();

		showSubmitBarcodeScreen((CS)coreSearch);
	}

	@Override
	public void didSelectSearchResult(CoreSearchFragment coreSearchFragment, CoreSearchResult coreSearchResult) {

		// An empty result XML means details were not fetched yet; they are fetched first with the
		// loading indicator shown, and showDetail runs whatever the response.
		if (TextUtils.isEmpty(coreSearchResult.getResultXML())) {
			coreSearchResult.searchDetails(
					getContext(),
					getIAPHelper(),
					mPrefs,
					new CoreSearchResult.CoreSearchResultDetailListener() {
						@Override
						public void coreDetailSearchDidStart(CoreSearchResult result) {
							if (mLoadingListener != null) {
								mLoadingListener.shouldShowLoading();
							}
						}

						@Override
						public void coreDetailSearchDidFinish(CoreSearchResult result, CLZResponse clzResponse) {
							if (mLoadingListener != null) {
								mLoadingListener.shouldHideLoading();
							}

							showDetail(result);
						}
					}
			);
		} else {
			showDetail(coreSearchResult);
		}

	}

	@Override
	public void shouldClearQueue(CoreSearchFragment coreSearchFragment) {
		// Clears the in-memory queue, refreshes the list, leaves action mode and persists the now
		// empty queue.
		mCoreSearchList.clear();
		if (mCoreSearchFragment != null) {
			mCoreSearchFragment.setCoreItems(mCoreSearchList);
			mCoreSearchFragment.stopActionMode();
		}

		if (getAddTabListener() != null) {
			getAddTabListener().didChangeSelection(this);
		}

		saveQueue();
	}

	@Override
	public void shouldRemoveSearches(CoreSearchFragment coreSearchFragment, List<CoreSearch> coreSearches) {
		// Removes only the chosen searches, then refreshes and saves the same way as clearing.
		mCoreSearchList.removeAll(coreSearches);
		if (mCoreSearchFragment != null) {
			mCoreSearchFragment.setCoreItems(mCoreSearchList);
			mCoreSearchFragment.stopActionMode();
		}

		if (getAddTabListener() != null) {
			getAddTabListener().didChangeSelection(this);
		}

		saveQueue();
	}

	@Override
	public void didChangeSelection(CoreSearchFragment coreSearchFragment) {
		if (getAddTabListener() != null) {
			getAddTabListener().didChangeSelection(this);
		}
	}

	protected abstract CS createSearch(String searchText);
	protected abstract boolean doesBarcodeSearchExist(List<CS> searchList, String barcode);
	protected abstract BarcodeHelpFragment getNewBarcodeHelpFragment();
	protected abstract boolean shouldShowBarcodeExtensionPicker();
	protected abstract void showSubmitBarcodeScreen(CS curCoreSearch);

	@Override
	public void activityAddedSearchResults(List<CoreSearchResult> coreSearchResultList) {
		// Matching searches are collected first and removed in a second loop, since removing while
		// iterating the list would throw ConcurrentModificationException.
		List<CoreSearch> searchesToRemove = new ArrayList<CoreSearch>();

		for (CS cs : mCoreSearchList) {
			if (cs.doesContainResults(coreSearchResultList)) {
				searchesToRemove.add(cs);
			}
		}

		for (CoreSearch cs : searchesToRemove) {
			mCoreSearchList.remove(cs);
		}

		mCoreSearchFragment.setCoreItems(mCoreSearchList);

		if (getAddTabListener() != null) {
			getAddTabListener().didChangeSelection(this);
		}

		if (mAddAutoDetailFragment != null) {
			// The detail pane is cleared because its shown result may be one that was just added.
			mAddAutoDetailFragment.setCoreSearchResult(null);
		}

		saveQueue();

		// Pops a pushed detail fragment (phone layout) once the results are added, unless state is
		// already saved.
		if (		 getChildFragmentManager().getBackStackEntryCount() > 0
				&& !getChildFragmentManager().isStateSaved()) {
			getChildFragmentManager().popBackStack();
		}

	}

	private void showDetail(CoreSearchResult coreSearchResult) {
		// The layout manager decides how details appear: a pushed fragment on phone, the side pane
		// on tablet.
		getLayoutManager().showDetails(coreSearchResult);

		if (getAddTabListener() != null) {
			getAddTabListener().didChangeSelection(this);
		}
	}

	@Override
	public void onBackStackChanged() {
		// Any child back-stack entry covers the scanner, so decoding pauses; when the stack
		// empties, scanning starts again.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			if (mBarcodeScanFragment != null) {
				mBarcodeScanFragment.pauseDecoding();
			}
		} else {
			if (mBarcodeScanFragment != null) {
				mBarcodeScanFragment.startScanning();
			}
		}

		if (getAddTabListener() != null) {
			getAddTabListener().didChangeSelection(this);
		}
	}

	@Override
	public void didInputBarcodeManually(BarcodeScanFragment barcodeScanFragment, String barcode) {
		// Manual entry uses the same duplicate check but skips the EAN-13 conversion, the timeout
		// and the feedback.
		if (!doesBarcodeSearchExist(mCoreSearchList, barcode)) {
			doSearch(createSearch(barcode));
		} else {
			CLZSnackBar.showSnackBar(getActivity(), barcode + " is already in queue", 0);
		}
	}

	@Override
	public final void showBarcodeHelpMenu(BarcodeScanFragment barcodeScanFragment) {
		getBarcodeScanFragment().stopScanning();

		BarcodeHelpFragment barcodeHelpFragment = getNewBarcodeHelpFragment();
		barcodeHelpFragment.setOnDismissListener(new RoboORMSherlockDialogFragment.OnDismissListener() {
			@Override
			public void dialogDidDismiss(RoboORMSherlockDialogFragment dialogFragment) {
				getBarcodeScanFragment().startScanning();
			}
		});
		barcodeHelpFragment.show(getChildFragmentManager(), "BarcodeHelpFragment");

		mPrefs.setDidPopUpBarcodeScanningTips(true);

	}

	private void saveQueue() {
		// A failed write is only logged; the in-memory queue stays as it is.
		if (!mSearchQueuePersister.writeToFile(mCoreSearchList)) {
			Log.d("AddAutoBarcode", "Failed to persist search queue");
		}
	}

	private void loadQueue() {
		// A null result from the file yields a new empty queue, and each loaded search gets its
		// dependencies from the injector.
		mCoreSearchList = mSearchQueuePersister.getFromFile();
		if (mCoreSearchList == null) {
			Log.d("AddAutoBarcode", "Failed to load persistent queue from disk");
			mCoreSearchList = new ArrayList<CS>();
		}

		for (CS coreSearch : mCoreSearchList) {
			coreSearch.injectDependecies(mInjector);
		}
	}

	/**
	 * Returns true only when the camera permission is already granted; otherwise it shows a
	 * rationale dialog or requests the permission and returns false.
	 */
	private boolean checkCameraPermissions() {
		final Activity activity = getActivity();
		if (activity == null) {
			return false;
		}

		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
				final ThreeButtonDialogFragment dialogFragment = ThreeButtonDialogFragment.newInstance(
						"Permissions needed",
						mAppConstants.getAppPrettyName() + " needs the camera permission for barcode scanning",
						mCameraPermissionDialogListener
				);
				dialogFragment.show(getChildFragmentManager());
			} else {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
			}

			return false;
		} else {
			return true;
		}
	}

	/**
	 * The dialog's positive button triggers the same permission request as the direct path above.
	 */
	private ThreeButtonDialogFragment.OnPositiveButtonClickListener mCameraPermissionDialogListener = new ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
		@Override
		public void onPositiveButtonClicked(ThreeButtonDialogFragment fragment) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
		}
	};

	@Override
	public boolean isInActionMode() {
		return (mCoreSearchFragment != null ? mCoreSearchFragment.isInActionMode() : false);
	}

	@Override
	public int getNumberOfSelectionsInActionMode() {
		return (mCoreSearchFragment != null ? mCoreSearchFragment.numberOfSelectedItemsInActionMode() : 0);
	}

	@Override
	public boolean canScanBarcodes() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 473 is handled; the result comes back through the static
		// MissingBarcodeResult field rather than the Intent.
		if (requestCode == 473) {

			CoreSearchResult coreSearchResult = MissingBarcodeResult.MISSING_BARCODE_SEARCHRESULT;
			if (coreSearchResult != null) {
				// The static field is cleared right after reading so a later return cannot pick up
				// the same result again.
				MissingBarcodeResult.MISSING_BARCODE_SEARCHRESULT = null;

				coreSearchResult.setIsSelected(true);
				// The returned result is marked selected and added under the pending search, which
				// onCreate restores by index if the fragment was recreated.
				coreSearchResult.setOverrideBarcodeWithSearch(mCurrentMissingBarcodeSearch);
				mCurrentMissingBarcodeSearch.getCoreSearchResults().add(coreSearchResult);
			} else {
				// With no static result and result code 45, the pending search leaves the queue;
				// the extras give a snackbar message and, when present, the last added ID passed
				// to AddAutoActivity.
				if (resultCode == 45) {
					mCoreSearchList.remove(mCurrentMissingBarcodeSearch);
					if (data != null) {
						String snackBarMessage = data.getStringExtra("ACTIVITY_RESULT_SNACKBARMESSAGE");
						int lastAddedID = data.getIntExtra("ACTIVITY_RESULT_LASTADDEDID", -1);

						CLZSnackBar.showSnackBar(getActivity(), snackBarMessage, -1);
						if (lastAddedID != -1 && getActivity() instanceof AddAutoActivity) {
							AddAutoActivity activity = (AddAutoActivity) getActivity();
							activity.didAddManually();
							activity.setLastAddedID(lastAddedID);
						}
					}
				}
			}

			// In every handled case the queue is saved, the list refreshed, the pending search
			// cleared and scanning reactivated.
			saveQueue();

			mCoreSearchFragment.setCoreItems(mCoreSearchList);

			mCurrentMissingBarcodeSearch = null;

			willBecomeActive();
		}

	}

	/**
	 * Subclasses may override this to use their own detail fragment for both the initial lookup
	 * and the phone detail screen.
	 */
	protected Class<? extends AddAutoDetailFragment> getAddAutoDetailFragmentClass() {
		return AddAutoDetailFragment.class;
	}

	/**
	 * Phone layout: one horizontal split view holds the scanner and the search list, and details
	 * are pushed over them.
	 */
	abstract class PhoneLayoutManagerBarcode extends PhoneLayoutManager {

		DraggableSplitView mSplitView;

		@Override
		void onViewCreated(View view) {

			mSplitView = new DraggableSplitView(view.getContext());
			mSplitView.setListener(this);

			setDragViews(mSplitView);

			super.onViewCreated(view);

			// Fragments are added only if their tag is not yet present, and
			// executePendingTransactions attaches them before they are set as split-view
			// controllers.
			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEARCHES) == null) {
				getChildFragmentManager().beginTransaction().add(mCoreSearchFragment, FRAGMENT_TAG_SEARCHES).commit();
			}

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SCANNER) == null) {
				getChildFragmentManager().beginTransaction().add(mBarcodeScanFragment, FRAGMENT_TAG_SCANNER).commit();
			}

			getChildFragmentManager().executePendingTransactions();

			mRootViewGroup.addView(mSplitView);

			mSplitView.setOrientation(DraggableSplitViewOrientation.HORIZONTAL);
			mSplitView.setFirstController(mBarcodeScanFragment);
			mSplitView.setSecondController(mCoreSearchFragment);

		}

		@Override
		void onViewDestroy() {
			super.onViewDestroy();

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEARCHES) == null) {
				getChildFragmentManager().beginTransaction().remove(mCoreSearchFragment).commit();
			}

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SCANNER) == null) {
				getChildFragmentManager().beginTransaction().remove(mBarcodeScanFragment).commit();
			}

			getChildFragmentManager().executePendingTransactions();

		}

		@Override
		void saveSplitterPositions(Prefs.AddAutoSplitterSettings splitterSettings) {
			super.saveSplitterPositions(splitterSettings);

			if (isInPortraitMode()) {
				splitterSettings.setSpl1Portrait(mSplitView.getSplitPosition());
			} else {
				splitterSettings.setSpl1Landscape(mSplitView.getSplitPosition());
			}
		}

		@Override
		void restoreSplitterPositions(Prefs.AddAutoSplitterSettings splitterSettings) {
			if (isInPortraitMode()) {
				// -1 means no position was saved for this orientation, so the split view keeps its
				// default.
				if (splitterSettings != null && splitterSettings.getSpl1Portrait() != -1) {
					mSplitView.setSplitPosition((int)splitterSettings.getSpl1Portrait());
				}
			} else {
				if (splitterSettings != null && splitterSettings.getSpl1Landscape() != -1) {
					mSplitView.setSplitPosition((int)splitterSettings.getSpl1Landscape());
				}
			}
		}

		@Override
		void showDetails(CoreSearchResult coreSearchResult) {
			// Skipped once state is saved; otherwise a new detail fragment replaces addAutoRoot on
			// the back stack, so back returns to the scanner and onBackStackChanged pauses
			// decoding meanwhile.
			if (!getChildFragmentManager().isStateSaved()) {
				AddAutoDetailFragment fragment = mInjector.getInstance(getAddAutoDetailFragmentClass());
				fragment.setCoreSearchResult(coreSearchResult);
				fragment.setAddListener(AddAutoBarcodeSearchFragment.this);
				FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
				fragmentTransaction.replace(R.id.addAutoRoot, fragment, FRAGMENT_TAG_DETAIL);
				fragmentTransaction.commit();
				getChildFragmentManager().executePendingTransactions();
			}

		}
	}

	/**
	 * Tablet layout: mSplitView1 splits the scanner from mSplitView2, which splits the search list
	 * from the detail pane.
	 */
	abstract class TabletLayoutManagerBarcode extends TabletLayoutManager {

		DraggableSplitView mSplitView2;

		@Override
		void onViewCreated(View view) {

			mSplitView2 = new DraggableSplitView(view.getContext());
			mSplitView2.setListener(this);

			setDragViews(mSplitView2);

			super.onViewCreated(view);

			mCoreSearchFragment.setSelectionMode(1);

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEARCHES) == null) {
				getChildFragmentManager().beginTransaction().add(mCoreSearchFragment, FRAGMENT_TAG_SEARCHES).commit();
			}

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL) == null) {
				getChildFragmentManager().beginTransaction().add(mAddAutoDetailFragment, FRAGMENT_TAG_DETAIL).commit();
			}

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SCANNER) == null) {
				getChildFragmentManager().beginTransaction().add(mBarcodeScanFragment, FRAGMENT_TAG_SCANNER).commit();
			}

			getChildFragmentManager().executePendingTransactions();

			mRootViewGroup.addView(mSplitView1);
			// Portrait stacks the scanner horizontally above the rest; landscape splits
			// vertically, with both splitters defaulting to 30 percent.
			boolean isInPortraitMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

			mSplitView1.setFirstController(mBarcodeScanFragment);
			mSplitView1.setSecondController(mSplitView2);

			mSplitView2.setFirstController(mCoreSearchFragment);
			mSplitView2.setSecondController(mAddAutoDetailFragment);

			mSplitView1.setOrientation(isInPortraitMode ? DraggableSplitViewOrientation.HORIZONTAL : DraggableSplitViewOrientation.VERTICAL);
			mSplitView2.setOrientation(DraggableSplitViewOrientation.VERTICAL);

			if (!isInPortraitMode) {
				mSplitView1.setDefaultSplitPercent(0.3);
				mSplitView2.setDefaultSplitPercent(0.3);
			}
		}

		@Override
		void onViewDestroy() {
			super.onViewDestroy();

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEARCHES) == null) {
				getChildFragmentManager().beginTransaction().remove(mCoreSearchFragment).commit();
			}

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL) == null) {
				getChildFragmentManager().beginTransaction().remove(mAddAutoDetailFragment).commit();
			}

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SCANNER) == null) {
				getChildFragmentManager().beginTransaction().remove(mBarcodeScanFragment).commit();
			}

			getChildFragmentManager().executePendingTransactions();

		}

		@Override
		void showDetails(CoreSearchResult coreSearchResult) {
			// On tablet the detail fragment stays in place and just gets the new result.
			mAddAutoDetailFragment.setCoreSearchResult(coreSearchResult);
		}

		@Override
		void saveSplitterPositions(Prefs.AddAutoSplitterSettings splitterSettings) {
			super.saveSplitterPositions(splitterSettings);

			if (isInPortraitMode()) {
				splitterSettings.setSpl2Portrait(mSplitView2.getSplitPosition());
			} else {
				splitterSettings.setSpl2Landscape(mSplitView2.getSplitPosition());
			}
		}

		@Override
		void restoreSplitterPositions(Prefs.AddAutoSplitterSettings splitterSettings) {
			if (isInPortraitMode()) {
				// Positions are restored only when both splitters have saved values for the
				// current orientation.
				if (splitterSettings != null && splitterSettings.getSpl1Portrait() != -1 && splitterSettings.getSpl2Portrait() != -1) {
					mSplitView1.setSplitPosition((int)splitterSettings.getSpl1Portrait());
					mSplitView2.setSplitPosition((int)splitterSettings.getSpl2Portrait());
				}
			} else {
				if (splitterSettings != null && splitterSettings.getSpl1Landscape() != -1 && splitterSettings.getSpl2Landscape() != -1) {
					mSplitView1.setSplitPosition((int)splitterSettings.getSpl1Landscape());
					mSplitView2.setSplitPosition((int) splitterSettings.getSpl2Landscape());
				}
			}
		}
	}

	@Override
	public boolean hasUnsavedChanges() {
		return false;
	}

	@Override
	public int getLastAddedCollectibleID() {
		return 0;
	}

	@Override
	public void save() {

	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public boolean isAddAuto() {
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean didPopUpBarcodeScanningTips = mPrefs.didPopUpBarcodeScanningTips();
		if (!didPopUpBarcodeScanningTips) {
			showBarcodeHelpMenu(getBarcodeScanFragment());
		}
	}
}
