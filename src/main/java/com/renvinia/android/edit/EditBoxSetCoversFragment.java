/*
 * A covers tab for a box set that names its covers Front and Back, titles itself Box Set and turns
 * off the custom cover toggle. On creation it installs a datasource that reports both covers as
 * custom and builds each image path from the current box set through the books file path helper.
 * The box set is read each time a path is requested, so it may be set after onCreate; while it is
 * null both paths are null.
 */
package com.renvinia.android.edit;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.android.CLZApplicationBooks;
import com.renvinia.android.entity.BoxSet;
import com.renvinia.android.util.FilePathHelperBooks;

public final class EditBoxSetCoversFragment extends EditCoversFragment {

	private BoxSet boxSet;
	private final String frontCoverName = "Front";
	private final String backCoverName = "Back";
	private final String tabTitle = "Box Set";
	private final boolean customCoverToggleSupport = false;
	private final FilePathHelperBooks filePathHelper;

	public EditBoxSetCoversFragment() {
		super();
		// The path helper is fetched once from the application instance at construction and reused
		// for every path.
		this.filePathHelper = CLZApplicationBooks.Companion.getInstance().getFilePathHelper();
	}

	@Nullable
	public final BoxSet getBoxSet() {
		return this.boxSet;
	}

	public final void setBoxSet(@Nullable BoxSet boxSet) {
		this.boxSet = boxSet;
	}

	@Override
	@NonNull
	public String getFrontCoverName() {
		return this.frontCoverName;
	}

	@Override
	@NonNull
	public String getBackCoverName() {
		return this.backCoverName;
	}

	@Override
	@NonNull
	public String getTabTitle() {
		return this.tabTitle;
	}

	@Override
	public boolean getCustomCoverToggleSupport() {
		return this.customCoverToggleSupport;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDatasource(new EditCoversFragmentDatasource() {
			@Override
			public boolean getHasCustomFrontCover() {
				return true;
			}

			@Override
			public boolean getHasCustomBackCover() {
				return true;
			}

			@Override
			public String getFrontCoverImagePath() {
				BoxSet boxSet = getBoxSet();
				if (boxSet != null) {
					return boxSet.getBoxSetImagePath(filePathHelper);
				}
				return null;
			}

			@Override
			public String getBackCoverImagePath() {
				BoxSet boxSet = getBoxSet();
				if (boxSet != null) {
					return boxSet.getBoxSetBackCoverImagePath(filePathHelper);
				}
				return null;
			}
		});
	}

}
