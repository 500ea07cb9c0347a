/*
 * Hosts a full-screen custom view handed over with its WebChromeClient callback. The view is
 * attached to the root frame when it is set after the root exists, or on the next resume. In
 * onStop the callback is told the view was hidden, the frame is emptied, and both references are
 * cleared, so a view is shown again only if a new one is set.
 */
package com.renvinia.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.R;

import roboguice.inject.InjectView;

public class YouTubeFragment extends RoboORMSherlockFragment {

    private static final String LOG = "YouTubeFragment";

    private View mYoutubeView;
    private WebChromeClient.CustomViewCallback mYoutubeCallback;

    @InjectView(tag = "youtubefragment_rootview")
    private FrameLayout rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_youtube, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (rootView != null) {
            rootView.setFocusableInTouchMode(false);
        }
        if (mYoutubeView != null) {
            mYoutubeView.setFocusableInTouchMode(false);
        }

        // The view is attached only while it has no parent, because adding a view that already has
        // a parent throws IllegalStateException.
        if (rootView != null && mYoutubeView != null && mYoutubeView.getParent() == null) {
            rootView.addView(mYoutubeView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Notifying the callback lets the web content leave full-screen mode before the view is
        // detached.
        if (mYoutubeCallback != null) {
            mYoutubeCallback.onCustomViewHidden();
        }
        rootView.removeAllViews();

        // Reset youtube objects.
        mYoutubeCallback = null;
        mYoutubeView = null;
    }

    public void setYoutubeView(View view) {
        mYoutubeView = view;

        // Before the root exists, the view is only stored and is attached later in onResume.
        if (rootView != null && mYoutubeView.getParent() == null) {
            rootView.addView(mYoutubeView);
        }
    }

    public void setYoutubeCallback(WebChromeClient.CustomViewCallback callback) {
        mYoutubeCallback = callback;
    }
}
