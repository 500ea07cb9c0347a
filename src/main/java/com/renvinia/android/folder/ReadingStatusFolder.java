/*
 * A Folder whose data set comes straight from the book database helper's
 * folderCollectiblesReadingStatus query, given only the collectible IDs and the continuation.
 */
package com.renvinia.android.folder;

import com.renvinia.android.activity.NavigationStep;
import com.renvinia.android.database.BookDatabase;
import com.renvinia.android.database.Database;

import gnu.trove.list.TIntList;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class ReadingStatusFolder extends Folder {
	
	
	public ReadingStatusFolder(String folderIdentifier, String folderTitle, String folderItemNamePlural) {
		super(folderIdentifier, folderTitle, folderItemNamePlural);
	}
	
	// region Overrides
	
	@Override
	public Object getFolderItemDataSetForCollectibleIds(final Database db, boolean includeChildren, TIntList collectibleIds, List<? extends Folder> folderHeirarchy, List<NavigationStep> navigationSteps, Continuation<? super FolderDataSet> continuation) {
		// The cast throws ClassCastException for any Database that is not a BookDatabase.
		// includeChildren, the hierarchy and the navigation steps are ignored, and the helper's
		// result is returned unchanged.
		Object folderIems = ((BookDatabase) db).getHelper().folderCollectiblesReadingStatus(collectibleIds, continuation);
		
		return folderIems;
	}
	
	// endregion Overrides
}
