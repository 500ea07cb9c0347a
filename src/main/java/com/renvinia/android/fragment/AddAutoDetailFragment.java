/*
 * Shows one search result as HTML in a WebView, with an add button in a bottom toolbar.
 * setCoreSearchResult renders at once, or sets a flag for onViewCreated when the view does not
 * exist yet. Rendering runs on an AsyncTask that builds preview XML, applies an XSL transform and
 * loads the HTML with a file base URL under the preview templates directory. Every link tap is
 * intercepted and routed through handleLinkUrl. The add button reports to the listener with its
 * collection status, loaded from prefs and refreshed on ChangeAddModeEvent while the fragment is
 * registered on EventBus between onViewCreated and onDestroyView.
 */
package com.renvinia.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.renvinia.R;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.add.AddAutoAddButton;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.PreviewTemplateXSLTransformer;
import com.renvinia.android.view.ResizableController;
import com.renvinia.android.view.Size;
import com.google.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import roboguice.inject.InjectView;

public class AddAutoDetailFragment<CSR extends CoreSearchResult> extends RoboORMSherlockFragment implements CoreSearchResult.CoreSearchResultDetailListener, ResizableController {
	private static final String LOG = "AddAutoDetailFragment";

	@Inject
	private FilePathHelper mFilePathHelper;
	@Inject
	private Prefs mPrefs;
	@Inject
	private PreviewTemplateXSLTransformer mPreviewTemplateXSLTransformer;

	@InjectView(tag = "addauto_details_webview")
	protected WebView mWebView;
	@InjectView(tag = "root_framelayout")
	private FrameLayout mRootFrameLayout;
	@InjectView(tag = "toolbar")
	private Toolbar mBottomToolbar;
	@InjectView(tag = "addbutton")
	protected AddAutoAddButton mAddAutoAddButton;

	/**
	 * This is the shared default bus. Registration only lasts while the view exists.
	 */
	protected EventBus mEventBus = EventBus.getDefault();

	/**
	 * Implemented by the host, which performs the add, the status picker and full-screen images
	 * for this fragment.
	 */
	public interface AddAutoDetailFragmentListener {
		void shouldShowAddAutoCollectionStatusDialogFragment(View anchorView);
		void shouldAddSearchResultFromDetailFragment(AddAutoDetailFragment addAutoDetailFragment, CoreSearchResult searchResult, CollectionStatus collectionStatus);
		void shouldShowImageFullScreenFromDetailFragment(AddAutoDetailFragment addAutoDetailFragment, String url);
	}

	protected CSR mCoreSearchResult;

	/**
	 * Read off the main thread when the preview XML is built, so it must be set before a load
	 * starts to take effect.
	 */
	private boolean mIsLargeLayout = false;
	private AddAutoDetailFragmentListener mAddAutoDetailFragmentListener;
	private View mExpandView;
	/**
	 * Makes the add button pulse only once per result, on the first onResume after the result is
	 * set.
	 */
	private boolean mDidPulseAddButton = false;
	private boolean mHideAddButton = false;

	public void setAddAutoDetailFragmentListener(AddAutoDetailFragmentListener listener) {
		mAddAutoDetailFragmentListener = listener;
	}

	public void setHideAddButton(boolean hideAddButton) {
		mHideAddButton = hideAddButton;
	}

	public CSR getCoreSearchResult() {
		return mCoreSearchResult;
	}

	public void setCoreSearchResult(CSR coreSearchResult) {
		// The pulse flag is reset for the new result, but the pulse itself only happens at the
		// next onResume.
		mDidPulseAddButton = false;

		mCoreSearchResult = coreSearchResult;
		
		// mWebView is null until views are injected, so the load is deferred through the flag and
		// picked up in onViewCreated.
		if (mWebView != null) {
			loadIntoWebView(coreSearchResult);
		}else {
			shouldLoadCoreSearchResultOnViewCreated = true;
		}


		updateAddButtonVisibility();
	}

	@Nullable @Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Subclasses can swap the layout, but it must still contain views tagged for every
		// InjectView field.
		View view = inflater.inflate(getLayoutResourceId(), container, false);

		return view;
	}

	protected int getLayoutResourceId() {
		return R.layout.fragment_addauto_details;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	private class LoadWebViewTask extends AsyncTask<CoreSearchResult,Void,String> {
		@Override
		protected void onPreExecute() {
			// In debug builds the WebView cache is cleared before each render, so template changes
			// show up.
			if (CLZApplication.DEBUG) {
				mWebView.clearCache(true);
			}
		}

		@Override
		protected String doInBackground(CoreSearchResult... searchResults) {

			String xmlText = null;
			// With no usable argument the HTML stays null, and onPostExecute then loads an empty
			// page.
			if (searchResults != null && searchResults.length > 0 && searchResults[0] != null) {
				xmlText = searchResults[0].generatePreviewTemplateXML(mIsLargeLayout);

				xmlText = mPreviewTemplateXSLTransformer.transformXML(xmlText);
			}

			return xmlText;
		}

		@Override
		protected void onPostExecute(String html) {
			// The base URL lets relative paths in the HTML resolve against the preview templates
			// directory.
			String baseUrl = "file://" + mFilePathHelper.getPreviewTemplatesPath();
			mWebView.loadDataWithBaseURL(baseUrl, html, "text/html", null, null);

			// AsyncTask skips onPostExecute for a cancelled task, so only a load that completes
			// clears this reference.
			mLoadWebViewTask = null;
		}
	}
	/**
	 * Holds the running load so that a newer load can cancel it.
	 */
	private @Nullable AddAutoDetailFragment<CSR>.LoadWebViewTask mLoadWebViewTask;
	/**
	 * Set when a result arrives before the WebView exists, and consumed once in onViewCreated.
	 */
	private boolean shouldLoadCoreSearchResultOnViewCreated = false;

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Colour 0 is transparent, so the layout behind shows through the page.
		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setAllowFileAccess(true); // file:// can be insecure
		mWebView.getSettings().setSupportZoom(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Returning null lets the WebView fetch every resource itself.
				return null;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String uri) {
				// Returning true stops the WebView from ever navigating away from the preview.
				// Whatever handleLinkUrl returns, the link is consumed.
				handleLinkUrl(uri);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});


		mAddAutoAddButton.setAddButtonListener(new AddAutoAddButton.AddAutoAddButtonInterface() {
			@Override
			public void addButtonPushed(AddAutoAddButton addAutoAddButton) {
				// The toasts with codes 3 and 4 tell a missing listener apart from a missing
				// result.
				if (mAddAutoDetailFragmentListener != null && mCoreSearchResult != null) {
					mAddAutoDetailFragmentListener.shouldAddSearchResultFromDetailFragment(AddAutoDetailFragment.this, getCoreSearchResult(), addAutoAddButton.getCollectionStatus());
				}  else if (mAddAutoDetailFragmentListener == null) {
					Toast.makeText(getContext(), "Error while adding: Code 3",Toast.LENGTH_LONG).show();
				} else if (mCoreSearchResult == null) {
					Toast.makeText(getContext(), "Error while adding: Code 4", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void addButtonOptionButtonPushed() {
				if (mAddAutoDetailFragmentListener != null && mAddAutoAddButton != null) {
					mAddAutoDetailFragmentListener.shouldShowAddAutoCollectionStatusDialogFragment(mAddAutoAddButton);
				}
			}
		});

		// The status is set before the text because the text is derived from it.
		mAddAutoAddButton.setCollectionStatus(mPrefs.getAddAutoCollectionStatus());
		updateAddButtonText();

		updateAddButtonVisibility();

		mEventBus.register(this);

		// Renders the result that was stored before the view existed.
		if (shouldLoadCoreSearchResultOnViewCreated) {
			shouldLoadCoreSearchResultOnViewCreated = false;
			loadIntoWebView(mCoreSearchResult);
		}
	}

	@Override
	public void coreDetailSearchDidStart(CoreSearchResult searchResult) {

	}

	@Override
	public void onResume() {
		super.onResume();

		// Pulses the add button on the first resume after a new result.
		if (!mDidPulseAddButton) {
			mDidPulseAddButton = true;
			mAddAutoAddButton.pulse();
		}
	}

	@Override
	public void coreDetailSearchDidFinish(CoreSearchResult searchResult, CLZResponse response) {
		// If a preview load is still running, it is replaced by this reload.
		loadIntoWebView(searchResult);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mCoreSearchResult != null) {
			// Asks the current result to cancel any loading it is doing, because its detail
			// listener view is gone.
			mCoreSearchResult.cancelLoading();
		}

		mEventBus.unregister(this);
	}

	public void setLargeLayout(boolean isLarge) {
		mIsLargeLayout = isLarge;
	}

	protected boolean handleLinkUrl(String str) {
		// This URL is consumed with no action.
		if (str.equals("http://searchcover.html/")) return true;

		// Matching links open in an external viewer through ACTION_VIEW. If no app can handle
		// them, an error dialog is shown, and the link counts as handled either way.
		if (str.contains("imdb.com")) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(str));
			try {
				startActivity(marketIntent);
			}catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();

				ThreeButtonDialogFragment.newInstance("Error", "The IMDb-url is invalid." ).show(getChildFragmentManager());
			}
			return true;
		}

		// Same handling as the previous branch for two other host patterns, with a different error
		// message.
		if (str.contains("pricecharting.com") || str.contains("redir.catalog-app.example")) {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(str));
			try {
				startActivity(marketIntent);
			}catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();

				ThreeButtonDialogFragment.newInstance("Error", "The pricecharting-url is invalid.").show(getChildFragmentManager());
			}
			return true;
		}

		// Other URLs report unhandled, but the WebView client still blocks the navigation.
		return false;
	}

	protected void showImageFullScreen(String urlStr) {
		// Does nothing when no listener is set or the URL is empty.
		if (mAddAutoDetailFragmentListener != null && !TextUtils.isEmpty(urlStr)) {
			mAddAutoDetailFragmentListener.shouldShowImageFullScreenFromDetailFragment(this, urlStr);
		}
	}

	private void loadIntoWebView(CoreSearchResult coreSearchResult) {
		// A null result clears the page by loading null data with the usual base URL, without
		// starting a task.
		if (coreSearchResult == null) {
			String baseUrl = "file://" + mFilePathHelper.getPreviewTemplatesPath();
			mWebView.loadDataWithBaseURL(baseUrl, null, "text/html", null, null);
			return;
		}

		// Only one load runs at a time; a call made while one is running cancels it and starts anew.
		if (mLoadWebViewTask != null) mLoadWebViewTask.cancel(false);

		mLoadWebViewTask = new LoadWebViewTask();
		mLoadWebViewTask.execute(coreSearchResult);
	}

	private void updateAddButtonVisibility() {
		// Before the view exists the toolbar is null, and visibility is applied later from
		// onViewCreated.
		if (mBottomToolbar == null) return;

		// The toolbar shows only when there is a result and hiding was not requested.
		mBottomToolbar.setVisibility(mCoreSearchResult != null && !mHideAddButton ? View.VISIBLE : View.GONE);
	}

	protected void updateAddButtonText() {
		if (mAddAutoAddButton != null) {
			CollectionStatus collectionStatus = mAddAutoAddButton.getCollectionStatus();
			// The count is 1 because this panel always adds a single result.
			mAddAutoAddButton.setButtonText(AddAutoAddButton.getDefaultAddAutoButtonStringFor(1, collectionStatus));
		}
	}

	@Subscribe
	public void onEvent(AddAutoAddButton.ChangeAddModeEvent e) {
		if (mAddAutoAddButton != null && mPrefs != null) {
			mAddAutoAddButton.setCollectionStatus(mPrefs.getAddAutoCollectionStatus());
			updateAddButtonText();
		}
	}

	@Override
	public View getResizableView() {
		return getView();
	}

	@Override
	public Size getMinimumSizeDp() {
		// The panel may not be resized below 300 by 300 dp.
		return new Size(300, 300);
	}
}
