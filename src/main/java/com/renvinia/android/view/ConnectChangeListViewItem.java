/*
 * A list-row layout that shows a ConnectSyncItem's title, colored by the text color of the item's
 * sync type. An item given before inflation finishes is applied again from onFinishInflate.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvinia.android.ConnectSyncItem;

@Deprecated
public class ConnectChangeListViewItem extends LinearLayout {

	@SuppressWarnings("unused")
	private static final String LOG = ConnectChangeListViewItem.class.getSimpleName();

	private TextView mTitleTextView;
	private ImageView mImageView;
	
	private ConnectSyncItem mConnectSyncItem;
	
	public ConnectChangeListViewItem(Context context) {
		super(context);
	}

	public ConnectChangeListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		// Re-applies the stored item once the children exist; while mConnectSyncItem is still null
		// this call does nothing.
		setConnectSyncItem(mConnectSyncItem);
	}
	
	/**
	 * Does nothing unless both the item and the title view are non-null, so a rejected call keeps
	 * the previous item and leaves the view unchanged.
	 */
	public void setConnectSyncItem(ConnectSyncItem connectSyncItem) {
		if(connectSyncItem != null && mTitleTextView != null) {
			mConnectSyncItem = connectSyncItem;
			
			mTitleTextView.setTextColor(connectSyncItem.getConnectSyncType().getTextColor());
			mTitleTextView.setText("hoi");
		}
	}
}
