/*
 * Book covers fragment whose front-cover callbacks take no action.
 */
package com.renvinia.android.edit;

public final class EditBookCoversFragment extends EditCollectibleCoversFragment {

	@Override
	public void didClearFrontCover() {
	}

	@Override
	public void didSetNewFrontCover() {
	}

}
