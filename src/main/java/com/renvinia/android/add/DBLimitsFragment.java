/*
 * Shows a banner with the database limit and how many items are still left under it, plus a
 * tappable "Unlock Full App" link that opens IAPActivity. The banner is hidden when no limit
 * applies or when a caller forces it hidden. The views are looked up in onViewCreated, and
 * refreshContent does nothing until then. Besides direct calls through setForceHide, the banner is
 * redrawn on each DidRefreshDBLimitEvent posted to the default EventBus. The fragment is
 * registered on that bus from onCreate until onDestroy.
 */
package com.renvinia.android.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.AppPermissionsManager;
import com.renvinia.android.activity.IAPActivity;
import com.renvinia.android.database.Database;
import com.renvinia.android.fragment.RoboORMSherlockFragment;
import com.google.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DBLimitsFragment extends RoboORMSherlockFragment {

	@Inject private Database mDatabase;
	@Inject private AppConstants mAppConstants;
	@Inject private AppPermissionsManager mAppPermissionsManager;

	private EventBus mBus = EventBus.getDefault();
	private boolean mForceHide = false;
	private View mDatabaseLimitView;
	private TextView mDatabaseLimitTextView;
	private TextView mDatabaseLimitLink;

	/**
	 * Redraws at once. If the view does not exist yet, the flag is only stored and takes effect on
	 * the next refresh.
	 */
	public void setForceHide(boolean forceHide) {
		mForceHide = forceHide;
		refreshContent();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.addauto_dblimitview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mDatabaseLimitView = view.findViewById(R.id.addauto_dblimitview);
		mDatabaseLimitTextView = (TextView) view.findViewById(R.id.addauto_dblimittextview);
		mDatabaseLimitLink = (TextView) view.findViewById(R.id.addauto_dblimitlink);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts longer than the view, so events can arrive while no view exists; the
		// null check in refreshContent covers that case.
		mBus.register(this);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		mBus.unregister(this);
	}

	@Subscribe
	public void onEvent(AppPermissionsManager.DidRefreshDBLimitEvent event) {
		refreshContent();
	}

	public void refreshContent() {
		if (mDatabaseLimitView == null)
			return;

		int dbLimit = mAppPermissionsManager.getCurrentDatabaseLimit();
		int totalNumber = (int)mDatabase.getTotalNumberOfCollectibles();

		// A limit of -1 means no limit applies, so the banner is removed from the layout rather
		// than just made invisible.
		if (mForceHide || dbLimit == -1) {
			mDatabaseLimitView.setVisibility(View.GONE);
		}
		else {
			// Example: with a limit of 100 and 95 items stored, the text ends in "(5 left)". The
			// difference is not clamped, so it goes negative once the stored count passes the
			// limit.
			mDatabaseLimitTextView.setText("This " + mAppConstants.getAppPrettyName() + " app is limited to " + dbLimit + " " + mAppConstants.getCollectibleNamePlural().toLowerCase() + " (" + (dbLimit - totalNumber) + " left)");

			String increaseString = "Unlock Full App (no limits)";
			SpannableString spanString = new SpannableString(increaseString);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					startActivity(new Intent(getActivity(), IAPActivity.class));
				}
			};

			// The span covers the whole string, so a tap anywhere on the link text opens the
			// purchase screen. The LinkMovementMethod set below is what delivers taps to the span.
			spanString.setSpan(clickableSpan, 0, increaseString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mDatabaseLimitLink.setText(spanString);
			mDatabaseLimitLink.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

}
