/*
 * Callbacks from a cover view for long press, gallery, camera, crop and clear, each given the
 * view.
 */
package com.renvinia.android.edit;

public interface EditCoverViewListener {

	void onCoverLongPressed(EditCoverView view);

	void getImageFromGalleryClicked(EditCoverView view);

	void getImageFromCameraClicked(EditCoverView view);

	void onCropCoverClicked(EditCoverView view);

	void onClearCoverClicked(EditCoverView view);

}
