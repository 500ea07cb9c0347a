/*
 * Hosts a stack of NavigationableFragments in the child fragment manager, all shown in the
 * R.id.fragment_root container under one tag. A root request is held in mTempRootFragment until
 * the fragment has an activity, and is applied then or on the next onResume. Pushes go onto the
 * back stack with slide animations. Pops first ask the top fragment for permission. After a set,
 * push or pop, the shown fragment is told it will appear, and its title goes to the action bar.
 */
package com.renvinia.android.workfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvinia.R;
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment;

import org.roboguice.shaded.goole.common.collect.Lists;

public abstract class NavigationFragment extends OptionalFullscreenDialogFragment {

	private static final String FRAGMENT_TAG_ROOT = "FRAGMENT_TAG_ROOT";
	
	/**
	 * Root waiting to be installed. It is cleared once applied, and also by pushFragment so that a
	 * later onResume cannot wipe a pushed stack.
	 */
	private NavigationableFragment mTempRootFragment;
	
	public void setRootFagment(NavigationableFragment fragment) {
		mTempRootFragment = fragment;
		trySetRootFragment();
	}
	
	private void trySetRootFragment() {
		if(mTempRootFragment != null && getActivity() != null) {
			// Pops every back-stack entry and replaces whatever is shown with the new root.
			getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	  	FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
      fragmentTransaction.replace(R.id.fragment_root, mTempRootFragment, FRAGMENT_TAG_ROOT);
      fragmentTransaction.commit();
			
			// Runs right after commit(), which is asynchronous, so the callback and title update
			// happen before the transaction executes.
			mTempRootFragment.willShowFragment();
			trySetActionBarTitle(mTempRootFragment.getFragmentTitle());
			
			mTempRootFragment = null;
		}
	}
		
	public void pushFragment(NavigationableFragment fragment) {
 
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.replace(R.id.fragment_root, fragment, FRAGMENT_TAG_ROOT);
    fragmentTransaction.commit();
    
    fragment.willShowFragment();
    trySetActionBarTitle(fragment.getFragmentTitle());
    
    // Drops any pending root. Otherwise the next onResume would clear the back stack and replace
    // the fragment just pushed.
    mTempRootFragment = null;
	}
	
	public boolean isOnRootFragment() {
		// Only pushes call addToBackStack, so zero entries means only the root is showing.
		return getChildFragmentManager().getBackStackEntryCount() == 0;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Installs a root that was requested while getActivity() was still null.
		trySetRootFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
			}
		});
	}
	
	public boolean popFragment() {
		boolean canPop;
		
		// Returns false on the root or when the top fragment vetoes. The callbacks fire before
		// popBackStack, which is asynchronous, so the two-from-top fragment is read while the
		// stack is unchanged.
		if(isOnRootFragment() == false && getTopFragment().canPopFragment()) {
			canPop = true;
			
			getTopFragment().willPopFragment();
			if(getSecondToTopFragment() != null) {
				getSecondToTopFragment().willShowFragment();
				trySetActionBarTitle(getSecondToTopFragment().getFragmentTitle());
			}
			getChildFragmentManager().popBackStack();
		} else {
			canPop = false;
		}
		
		return canPop;
	}
	
	public NavigationableFragment getTopFragment() {
		NavigationableFragment fragment = null;
		// getFragments() can hold null slots. Scanning from the end returns the last non-null
		// entry as the top. Any child that is not a NavigationableFragment makes the cast throw
		// ClassCastException.
		for(Fragment fragmentIt : Lists.reverse(getChildFragmentManager().getFragments())) {
			if(fragmentIt != null) {
				fragment = (NavigationableFragment)fragmentIt;
				break;
			}
		}
		return fragment;
	}
	
	public NavigationableFragment getSecondToTopFragment() {
		NavigationableFragment fragment = null;
		
		Fragment topFragment = null;
		// Skips nulls, remembers the first non-null entry from the end as the top, and returns the
		// next one. For example, [A, null, B] returns A. It returns null when fewer than two
		// non-null fragments exist.
		for(Fragment fragmentIt : Lists.reverse(getChildFragmentManager().getFragments())) {
			
			if(fragmentIt != null) {
				if(topFragment != null) {
					fragment = (NavigationableFragment)fragmentIt;
					break;
				} else {
					topFragment = fragmentIt;
				}
			}

		}
		return fragment;
	}
	
	private void trySetActionBarTitle(String title) {
		if(getActivity() != null && getActivity().getActionBar() != null) {
			getActivity().getActionBar().setTitle(title);
		}
	}
	
	
	@Override
	protected boolean onBackPressed() {
		// Returns false whenever a back-stack entry exists, even if popFragment was vetoed. It
		// returns true only on the root.
		if(isOnRootFragment() == false) {
			popFragment();
			return false;
		}
		return true;
	}
}
