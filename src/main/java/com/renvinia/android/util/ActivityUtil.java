/*
 * Drives a chain of rating prompts built from ThreeButtonDialogFragment dialogs. showRatingPopUp
 * asks whether the user enjoys the app; "Yes!" opens a dialog whose positive button opens the
 * app's Play Store page, and "Not really" opens a feedback dialog whose positive button starts an
 * email intent carrying the stored username. setActivity must run before showRatingPopUp, since
 * every dialog is shown through that activity's support fragment manager, and it also binds each
 * listener to its dialog's tag. The field-injected app constants supply the app name in the
 * messages and feed the email intent.
 */
package com.renvinia.android.util;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.renvinia.android.AppConstants;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.google.inject.Inject;

public class ActivityUtil
{
  /**
   * Field-injected by Guice; it is null until injection runs, and both the dialog messages and the
   * feedback email read it.
   */
  @Inject
  private AppConstants mAppConstants;
	private FragmentActivity mActivity;
  private String mUsername;
  
  /**
   * Each dialog has its own tag so setActivity can bind the matching listener to it; the three
   * values must stay distinct.
   */
  private static final String FRAGMENT_TAG_RATING_POPUP_ROOT = "MORE_SUPER_RANDOM_FRAGMENT_TAG";
  private static final String FRAGMENT_TAG_RATING_POPUP_LIKE = "MORE_SUPER_RANDOM_FRAGMENT_TAG1";
  private static final String FRAGMENT_TAG_RATING_POPUP_DISLIKE = "MORE_SUPER_RANDOM_FRAGMENT_TAG2";
	
  /**
   * Only the positive button acts here, opening the market URI built from this package name; the
   * other two handlers do nothing.
   */
  private ThreeButtonDialogFragment.OnButtonClickListener mPositiveRatingButtonListener = new ThreeButtonDialogFragment.OnButtonClickListener()
	{
		@Override
		public void onPositiveButtonClicked(ThreeButtonDialogFragment inDialog)
		{
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + mActivity.getPackageName() )));
		}
		
		@Override
		public void onNeutralButtonClicked(ThreeButtonDialogFragment inDialog)
		{}
		
		@Override
		public void onNegativeButtonClicked(ThreeButtonDialogFragment inDialog)
		{}
	};

	private ThreeButtonDialogFragment.OnButtonClickListener mNegativeRatingButtonListener = new ThreeButtonDialogFragment.OnButtonClickListener()
	{
		@Override
		public void onPositiveButtonClicked(ThreeButtonDialogFragment inDialog)
		{
      // mUsername is passed exactly as setUsername left it, so it is null if that setter was never
      // called.
      Intent intent = IntentUtils.newEmailIntent(mActivity, mAppConstants, "Feedback", "", mUsername);

      mActivity.startActivity(intent);
		}
		
		@Override
		public void onNeutralButtonClicked(ThreeButtonDialogFragment inDialog)
		{}
		
		@Override
		public void onNegativeButtonClicked(ThreeButtonDialogFragment inDialog)
		{}
	};
  
	private ThreeButtonDialogFragment.OnButtonClickListener mRootRatingButtonListener = new ThreeButtonDialogFragment.OnButtonClickListener()
	{
		@Override
		public void onPositiveButtonClicked(ThreeButtonDialogFragment inDialog)
		{
			// The neutral label is null here, as in every dialog this class builds, so only the
			// positive and negative buttons carry text.
			ThreeButtonDialogFragment dialog = ThreeButtonDialogFragment.newInstance(
        "Thank you",
        "We're happy to hear you're enjoying " + mAppConstants.getAppPrettyName() + ". Will you take a moment to rate us in the Play Store?",
        "OK, sure",
        null,
        "No, thanks",
        mPositiveRatingButtonListener,
        false
      );
			
      dialog.show(mActivity.getSupportFragmentManager(), FRAGMENT_TAG_RATING_POPUP_LIKE);
		}
		
		@Override
		public void onNeutralButtonClicked(ThreeButtonDialogFragment inDialog)
		{}
		
		@Override
		public void onNegativeButtonClicked(ThreeButtonDialogFragment inDialog)
		{
			ThreeButtonDialogFragment dialog = ThreeButtonDialogFragment.newInstance(
        null,
        "Would you mind giving us some feedback?",
        "OK, sure",
        null,
        "No, thanks",
        mNegativeRatingButtonListener,
        false
      );
			
      dialog.show(mActivity.getSupportFragmentManager(), FRAGMENT_TAG_RATING_POPUP_DISLIKE);
		}
	};
	
  public void setActivity(FragmentActivity inActivity)
	{
		mActivity = inActivity;
		
    // Each listener is bound under its tag in the given activity's fragment manager; calling
    // setActivity again with another activity binds them there too.
    ThreeButtonDialogFragment.bindListener(mActivity.getSupportFragmentManager(), FRAGMENT_TAG_RATING_POPUP_ROOT, mRootRatingButtonListener);
    ThreeButtonDialogFragment.bindListener(mActivity.getSupportFragmentManager(), FRAGMENT_TAG_RATING_POPUP_LIKE, mPositiveRatingButtonListener);
    ThreeButtonDialogFragment.bindListener(mActivity.getSupportFragmentManager(), FRAGMENT_TAG_RATING_POPUP_DISLIKE, mNegativeRatingButtonListener);
	}
  
  /**
   * Optional; the username is used only by the feedback email intent.
   */
  public void setUsername(String inUsername)
  {
    mUsername = inUsername;
  }
  
  public void showRatingPopUp()
  {
    // Starts the chain: the root listener's positive and negative handlers open the follow-up
    // dialogs.
    ThreeButtonDialogFragment dialog = ThreeButtonDialogFragment.newInstance(
      null,
      "Are you enjoying " + mAppConstants.getAppPrettyName() + "?",
      "Yes!",
      null,
      "Not really",
      mRootRatingButtonListener,
      false
    );
    
    dialog.show(mActivity.getSupportFragmentManager(), FRAGMENT_TAG_RATING_POPUP_ROOT);
  }
}
