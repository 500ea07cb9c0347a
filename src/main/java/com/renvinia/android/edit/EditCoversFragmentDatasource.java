/*
 * Tells a covers screen whether each cover is custom and its image path.
 */
package com.renvinia.android.edit;

public interface EditCoversFragmentDatasource {

	boolean getHasCustomFrontCover();
	boolean getHasCustomBackCover();

	String getFrontCoverImagePath();
	String getBackCoverImagePath();

}
