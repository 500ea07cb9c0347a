/*
 * Shows one web image in a dialog. onAttach records size limits from the activity window,
 * onViewCreated finds the views and restores the URL, and onResume starts a single Picasso load
 * into a held Target. The Target either sizes and reveals the image or reports the failure and
 * closes the dialog. The URL survives recreation through the saved state bundle, and onDestroyView
 * cancels a pending load so a late bitmap does not reach a torn-down view.
 */
package com.renvinia.android.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.renvinia.CLZUtils;
import com.renvinia.R;
import com.renvinia.android.fragment.PopUpDialogFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Pop-up that loads imageUrlString with Picasso and shows it scaled down to fit within 90% of the
 * window size. The OkHttp twin is WebImagePopUpFragment.
 */
public class PicassoWebImagePopUpFragment extends PopUpDialogFragment {
    private static final float DEFAULT_DIM_AMOUNT = 0.4f;
    private static final String KEY_IMAGE_URL_STRING = "imageUrlString";

    @Nullable
    private String mImageUrlString;
    /**
     * Applied only in onCreateView, so a change made after the view exists has no effect on this
     * instance.
     */
    private float mCustomDimAmount = DEFAULT_DIM_AMOUNT;
    /**
     * Zero means no limit. They stay zero when the fragment attaches without an activity or before
     * the decor view has a measured size, and showBitmap then skips that cap.
     */
    private int mMaxWidth = 0;
    private int mMaxHeight = 0;
    private ImageView mImageView;
    private FrameLayout mLoadingFrameLayout;
    private FrameLayout mImageFrameLayout;
    private boolean mImageStartedLoading = false;

    // Picasso keeps only a weak reference to a Target, so it is held here while loading.
    private final Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            showBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, "Error loading image", Toast.LENGTH_LONG).show();
            }
            // dismissAllowingStateLoss is used because the failure callback can arrive after the
            // host has saved its state, when a plain dismiss would throw.
            dismissAllowingStateLoss();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Nullable
    public String getImageUrlString() {
        return mImageUrlString;
    }

    public void setImageUrlString(@Nullable String imageUrlString) {
        mImageUrlString = imageUrlString;
    }

    public float getCustomDimAmount() {
        return mCustomDimAmount;
    }

    public void setCustomDimAmount(float customDimAmount) {
        mCustomDimAmount = customDimAmount;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Limits are 90% of the decor view.
        mMaxWidth = (int) (0.9 * activity.getWindow().getDecorView().getWidth());
        mMaxHeight = (int) (0.9 * activity.getWindow().getDecorView().getHeight());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setDimAmount(mCustomDimAmount);
        return inflater.inflate(R.layout.picassowebimagepopup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A URL from the saved bundle replaces whatever the setter stored, so a recreated dialog
        // loads the same image.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_IMAGE_URL_STRING)) {
            mImageUrlString = savedInstanceState.getString(KEY_IMAGE_URL_STRING);
        }
        mImageView = view.findViewById(R.id.imageView);
        mLoadingFrameLayout = view.findViewById(R.id.loadingFrameLayout);
        mImageFrameLayout = view.findViewById(R.id.imageFrameLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each instance requests its image once, however often it resumes.
        if (mImageStartedLoading) {
            return;
        }
        mImageStartedLoading = true;
        // Null and empty URLs both end here; the flag is already set, so a later resume does not
        // retry.
        if (TextUtils.isEmpty(mImageUrlString)) {
            Toast.makeText(getContext(), "Error: empty image url", Toast.LENGTH_LONG).show();
            dismiss();
            return;
        }
        Picasso.get().load(mImageUrlString).into(mTarget);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_IMAGE_URL_STRING, mImageUrlString);
    }

    @Override
    public void onDestroyView() {
        // Cancelling by Target stops the bitmap callbacks from running after the views are gone.
        Picasso.get().cancelRequest(mTarget);
        super.onDestroyView();
    }

    /**
     * The bitmap's pixel size is taken as dp, then capped by the limits with its aspect ratio
     * kept: width first, then height.
     */
    private void showBitmap(Bitmap bitmap) {
        // A load can finish after the view is destroyed; without a view there is nothing to size.
        if (mImageView == null || getView() == null) {
            return;
        }
        int width = CLZUtils.convertDpToPixel(bitmap.getWidth());
        int height = CLZUtils.convertDpToPixel(bitmap.getHeight());
        // Example: a converted size of 1000 × 500 with a 900 limit gives the ratio 1000/900 ≈
        // 1.11, so height becomes 450 and width 900. The height step then runs only if 450 still
        // exceeds its own limit.
        if (mMaxWidth > 0 && width > mMaxWidth) {
            height = (int) (height / ((double) width / mMaxWidth));
            width = mMaxWidth;
        }
        if (mMaxHeight > 0 && height > mMaxHeight) {
            width = (int) (width / ((double) height / mMaxHeight));
            height = mMaxHeight;
        }
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mImageView.setImageBitmap(bitmap);
        // The loading frame is hidden only once the image has its final size, so the image is
        // never shown unscaled.
        mLoadingFrameLayout.setVisibility(View.GONE);
        mImageFrameLayout.setVisibility(View.VISIBLE);
    }
}
