/*
 * Base for add-screen tabs that forwards changes in its child back stack to an optional listener,
 * pops that stack on request, and shows a one-time onboarding hint. Subclasses supply the hint's
 * layout, text, margins, host fragment and dismiss hook. onResume inflates the hint once the view
 * exists and hands it to the host. The hint's dismiss button runs the subclass hook and then hides
 * the hint.
 */
package com.renvinia.android.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvinia.R;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.fragment.RoboORMSherlockFragment;
import com.renvinia.android.interf.AddTab;

public abstract class AddTabFragment extends RoboORMSherlockFragment implements AddTab {

	/**
	 * May be null. It is read only when the back stack changes, so a listener set after onCreate
	 * still gets later events.
	 */
	private AddAutoActivity.AddTabListener mAddTabListener;

	/**
	 * Keeps the hint from being added again, since onResume runs on every return to the tab.
	 */
	private boolean mDidAddOnboardingView = false;
	private ViewGroup onboardingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, before any view exists, so every child transaction from then on
		// is reported.
		getChildFragmentManager().addOnBackStackChangedListener(() -> {
			if (mAddTabListener != null) {
				mAddTabListener.onBackStackChanged();
			}
		});
	}

	@Override
	public boolean popBackStack() {
		// Returns false before touching the child manager, because a fragment that is not added
		// has no usable child manager.
		if (!isAdded()) {
			return false;
		}
		// A pop after state is saved would throw, so in that case this returns false and the
		// caller sees the back press as not handled.
		if (getChildFragmentManager().getBackStackEntryCount() > 0 && !getChildFragmentManager().isStateSaved()) {
			getChildFragmentManager().popBackStack();
			return true;
		}
		return false;
	}

	@Override
	public boolean canPopBackStack() {
		if (!isAdded()) {
			return false;
		}
		// This does not check saved state, so it can return true while popBackStack returns false.
		return getChildFragmentManager().getBackStackEntryCount() > 0;
	}

	/**
	 * Empty defaults that subclasses may override.
	 */
	@Override
	public void didAddManually() {}

	@Override
	public void navigateToSearchable() {}

	@Override
	public void setAddTabListener(@Nullable AddAutoActivity.AddTabListener addTabListener) {
		mAddTabListener = addTabListener;
	}

	/**
	 * Kotlin-style accessors; setMAddTabListener has the same effect as setAddTabListener.
	 */
	public final AddAutoActivity.AddTabListener getMAddTabListener() {
		return mAddTabListener;
	}

	public final void setMAddTabListener(AddAutoActivity.AddTabListener addTabListener) {
		mAddTabListener = addTabListener;
	}

	public final boolean getMDidAddOnboardingView() {
		return mDidAddOnboardingView;
	}

	public final void setMDidAddOnboardingView(boolean didAddOnboardingView) {
		mDidAddOnboardingView = didAddOnboardingView;
	}

	public final ViewGroup getOnboardingView() {
		return onboardingView;
	}

	public final void setOnboardingView(ViewGroup v) {
		onboardingView = v;
	}

	@Override
	public void onResume() {
		super.onResume();

		View v = getView();
		// The flag is set before inflating, so a failure later in this block still leaves the hint
		// marked as added.
		if (v != null && mDidAddOnboardingView == false && shouldShowOnboardingView()) {
			mDidAddOnboardingView = true;
			// The root view is passed only so layout params resolve, which requires it to be a
			// ViewGroup. Attaching the hint is left to the host fragment.
			onboardingView = (ViewGroup) LayoutInflater.from(v.getContext()).inflate(getGetOnboardingLayoutId(), (ViewGroup) v, false);
			// The subclass layout must contain both of these ids, or the calls on the views below
			// fail.
			TextView textView = onboardingView.findViewById(R.id.onboardingTextView);
			textView.setText(getOnboardingText());

			TextView dismissButton = onboardingView.findViewById(R.id.onboardingDismissButton);
			dismissButton.setOnClickListener((view) -> {
				userDidDismissOnboardingView();
				hideOnboardingView();
			});

			OnboardingViewAddable fragment = getFragmentForOnboarding();
			fragment.addOnboardingView(onboardingView, getOnboardingLeftMarginDp(), getOnboardingTopMarginDp());
		}

	}

	/**
	 * Hiding leaves the view in the hierarchy, and the flag stays true, so a later resume neither
	 * shows it again nor adds a second copy.
	 */
	public final void hideOnboardingView() {
		if (onboardingView != null) {
			onboardingView.setVisibility(View.GONE);
		}
	}

	public abstract boolean shouldShowOnboardingView();

	public abstract int getGetOnboardingLayoutId();

	public abstract int getOnboardingLeftMarginDp();

	public abstract int getOnboardingTopMarginDp();

	public abstract String getOnboardingText();

	abstract public OnboardingViewAddable getFragmentForOnboarding();

	abstract public void userDidDismissOnboardingView();

	public abstract String getAddActionForAnalytics();

	public final void dismissDetailsSheet() {
		// Does nothing if no fragment has this tag or the one found is of another type. Dismissing
		// while allowing state loss also works after state has been saved.
		Fragment f = getChildFragmentManager().findFragmentByTag("SearchResultBottomSheetFragment");
		SearchResultBottomSheetFragment bottomSheetFragment = null;
		if (f instanceof SearchResultBottomSheetFragment){
			bottomSheetFragment = (SearchResultBottomSheetFragment)f;
		}
		if (bottomSheetFragment != null) {
			bottomSheetFragment.dismissAllowingStateLoss();
		}
	}
}
