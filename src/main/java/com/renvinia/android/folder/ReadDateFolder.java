/*
 * A Folder whose data set comes from the book database helper's folderCollectiblesReadDate query,
 * parameterised by the DateFolderMode fixed at construction.
 */
package com.renvinia.android.folder;

import com.renvinia.android.activity.NavigationStep;
import com.renvinia.android.database.BookDatabase;
import com.renvinia.android.database.Database;
import com.renvinia.android.database.DateFolderMode;

import gnu.trove.list.TIntList;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class ReadDateFolder extends Folder {
	
	/**
	 * Set once in the constructor and passed on every query, so one instance always groups the
	 * same way.
	 */
	private final DateFolderMode dateFolderMode;
	
	public ReadDateFolder(String folderIdentifier, String folderTitle, String folderItemNamePlural, DateFolderMode dateFolderMode) {
		super(folderIdentifier, folderTitle, folderItemNamePlural);
		
		this.dateFolderMode = dateFolderMode;
	}
	
	// region Properties
	
	public final DateFolderMode getDateFolderMode() {
		return dateFolderMode;
	}
	
	// endregion Properties
	
	// region Overrides
	
	@Override
	public Object getFolderItemDataSetForCollectibleIds(final Database db, boolean includeChildren, TIntList collectibleIds, List<? extends Folder> folderHeirarchy, List<NavigationStep> navigationSteps, Continuation<? super FolderDataSet> continuation) {
		// Unlike the sibling folders, this one passes the folder hierarchy and navigation steps to
		// the helper as well. includeChildren is still ignored, and a non-BookDatabase argument
		// fails the cast.
		Object folderIems = ((BookDatabase) db).getHelper().folderCollectiblesReadDate(collectibleIds, this.dateFolderMode, folderHeirarchy, navigationSteps, continuation);
		
		return folderIems;
	}
	
	// endregion Overrides
}
