/*
 * Hosts a detail web view and a backdrop image that show one collectible's details. Listeners and
 * options set before inflation are kept in fields and handed to the web view in onFinishInflate;
 * later calls pass them straight through. load looks up the collectible by the stored result's id
 * and gives it to the web view. The web view's load-done event is forwarded to the OnLoadListener.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvinia.R;
import com.renvinia.android.Template;
import com.renvinia.android.database.Database;
import com.renvinia.android.database.PartialResult;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class DetailFrameLayout extends FrameLayout {

    public interface OnLoadListener {
        public void onDidLoad(DetailFrameLayout detailFrameLayout);
    }

    private DetailWebView mDetailWebView;
    private View mPaddingView;
    private ImageView mBackdropImageView;
	
	private PartialResult mPartialResult;

	@Inject private Database mDatabase;
	@Inject private Prefs mPrefs;

	private OnLoadListener mOnLoadListener;
	private DetailWebView.OnYoutubeFullscreenListener mYoutubeFullscreenListener;
	private DetailWebView.XmlBuilderExtraOptions mXmlBuilderExtraOptions;

	private boolean mAddBottomPaddingInHtml;
	
	public void setOnLoadListener(OnLoadListener onLoadListener) {
		mOnLoadListener = onLoadListener;
	}
	/**
	 * Stored so it survives until the web view exists, and forwarded at once if inflation has
	 * already happened.
	 */
	public void setYoutubeFullscreenListener(DetailWebView.OnYoutubeFullscreenListener listener) {
		mYoutubeFullscreenListener = listener;
		
		if (mDetailWebView != null) {
			mDetailWebView.setYoutubeFullscreenListener(listener);
		}
	}
	public void setXmlBuilderExtraOptions(DetailWebView.XmlBuilderExtraOptions options) {
		mXmlBuilderExtraOptions = options;
		
		if (mDetailWebView != null) {
			mDetailWebView.setXmlBuilderExtraOptions(options);
		}
	}
	
	public DetailFrameLayout(Context context) {
        super(context);
    }

    public DetailFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();

    	// The database and prefs fields are filled only here, so load must not run before
    	// inflation.
    	RoboGuice.getInjector(getContext()).injectMembers(this);

    	mDetailWebView = (DetailWebView) this.findViewById(R.id.detailframelayout_webview);
    	// The anonymous listener field is initialized during construction, so it is already set
    	// when passed here.
    	mDetailWebView.setOnDetailWebViewLoadListener(mOnDetailWebViewLoadListener);
    	mDetailWebView.setYoutubeFullscreenListener(mYoutubeFullscreenListener);
    	mDetailWebView.setAddBottomPaddingInHtml(mAddBottomPaddingInHtml);
    	mDetailWebView.setXmlBuilderExtraOptions(mXmlBuilderExtraOptions);
    	RoboGuice.getInjector(getContext()).injectMembers(mDetailWebView);
    	
    	mBackdropImageView = (ImageView) this.findViewById(R.id.detailframelayout_backdrop);
    }
    
    public void setAddBottomPaddingInHtml(boolean addBottomPaddingInHtml) {
    	mAddBottomPaddingInHtml = addBottomPaddingInHtml;
    	
    	if (mDetailWebView != null) {
    		mDetailWebView.setAddBottomPaddingInHtml(addBottomPaddingInHtml);
    	}
    }

	/**
	 * Only stores the result; nothing is fetched or shown until load is called.
	 */
	public void setCollectible(PartialResult partialResult) {
		mPartialResult = partialResult;
	}
	public void load() {
		Template template = mPrefs.getTemplate();
		
        Collectible collectible = null;
        // With no stored result, the web view is given a null collectible.
        if (mPartialResult != null) {
            collectible = mDatabase.getCollectible(mPartialResult.getId());
        }

		// The backdrop shows only when the template has a positive static resource id and forces a
		// fixed backdrop. Otherwise it is cleared and set to GONE so it takes no layout space.
		if (template.getStaticBackdropResID() > 0 && template.isForceFixedBackdrop()) {
			mBackdropImageView.setImageResource(template.getStaticBackdropResID());
			mBackdropImageView.setVisibility(View.VISIBLE);
		} else {
			mBackdropImageView.setImageDrawable(null);
			mBackdropImageView.setVisibility(View.GONE);
		}
		
		mDetailWebView.setCollectible(collectible);
	}
	
	/**
	 * Unlike the setters above, this uses the web view directly, so it, resetScroll and
	 * stopLoading need the view to be inflated first.
	 */
	public void setOnLinkClickListener(DetailWebView.OnLinkClickListener listener) {
		mDetailWebView.setOnLinkClickListener(listener);
	}
	
	public void resetScroll() {
		mDetailWebView.scrollTo(0, 0);
	}
	
	public void stopLoading() {
		mDetailWebView.stopLoading();
	}
	
	public void stopYoutubePlayback() {
		if (mDetailWebView != null) {
			mDetailWebView.stopYoutubePlayback();
		}
	}
	
	public void hidePaddingView() {
		if (mPaddingView != null) {
			mPaddingView.setVisibility(GONE);
		}
	}
    
    private DetailWebView.OnDetailWebViewLoadListener mOnDetailWebViewLoadListener = new DetailWebView.OnDetailWebViewLoadListener() {
        @Override
        public void onWebViewLoadStart(DetailWebView detailWebView) {
        }
        
        @Override
        public void onWebViewLoadDone(DetailWebView detailWebView) {
        	// The listener is read when loading finishes, so one set after load still gets the
        	// callback.
        	if (mOnLoadListener != null) {
        		mOnLoadListener.onDidLoad(DetailFrameLayout.this);
        	}
        }
    };
}
