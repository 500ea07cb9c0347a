/*
 * Container, dialog or fullscreen depending on the base class, that hosts a stack of child
 * fragments in R.id.fragment_root. setRootFragment clears the child back stack and installs a
 * root. If the fragment has no activity yet, the root is kept in mTempRootFragment and installed
 * on onResume. pushFragment adds children on the back stack with slide animations. onBackPressed
 * pops them until the stack is empty, then returns false to leave the press to the caller. The
 * action bar title is reset to "Field Defaults" on root install and on each pop.
 */
package com.renvinia.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvinia.R;

public class FieldDefaultsNavigationFragment extends OptionalFullscreenDialogFragment {
  private static final String FRAGMENT_TAG_ROOT = "FRAGMENT_TAG_ROOT";
  private Fragment mTempRootFragment = null; // saved until first added, then released

  @Override
  protected int getLayoutResourceID() {
    return R.layout.fragment_fielddefaults_nav;
  }

  public void setRootFragment(Fragment rootFragment) {
    mTempRootFragment = rootFragment;
    trySetRootFragment();
  }

  public void pushFragment(Fragment fragment) {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.setCustomAnimations(
        R.anim.push_left_in,
        R.anim.push_left_out,
        R.anim.push_right_in,
        R.anim.push_right_out);
    transaction.addToBackStack(null);
    transaction.add(R.id.fragment_root, fragment, FRAGMENT_TAG_ROOT);
    transaction.commit();
    // Pushing discards any pending root, so a root set before the fragment was attached is lost if
    // a push happens first.
    mTempRootFragment = null;
  }

  public void popFragment() {
    getChildFragmentManager().popBackStack();
    getActivity().getActionBar().setTitle("Field Defaults");
  }

  @Override
  public boolean onBackPressed() {
    // The root itself is never on the back stack, so an empty stack means only the root is
    // showing.
    if (isOnRootFragment()) {
      return false;
    } else {
      popFragment();
      getActivity().getActionBar().setTitle("Field Defaults");
      return true;
    }
  }

  @Override
  protected boolean dismissOnTouchOutside() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    setHasOptionsMenu(true);
  }

  private void trySetRootFragment() {
    if (mTempRootFragment != null && getActivity() != null) {
      // clear anything previously pushed first
      if (getChildFragmentManager().getBackStackEntryCount() > 0) {
        // Popping the first entry inclusively removes every pushed entry in one call, however many
        // there are.
        getChildFragmentManager().popBackStack(getChildFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      // replace rather than add, so a previously installed root is removed instead of stacked
      // underneath.
      transaction.replace(R.id.fragment_root, mTempRootFragment, FRAGMENT_TAG_ROOT);
      transaction.commit();
      mTempRootFragment = null;
      getActivity().getActionBar().setTitle("Field Defaults");
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Installs a root that was set while no activity was available.
    trySetRootFragment();
  }

  @Override
  protected int desiredDialogWidthDP() {
    // Width and height of 400 dp each are requested for the dialog form.
    return 400;
  }

  @Override
  protected int desiredDialogHeightDP() {
    return 400;
  }

  @Override
  protected String windowTitle() {
    return null;
  }

  public boolean isOnRootFragment() {
    return getChildFragmentManager().getBackStackEntryCount() == 0;
  }
}
