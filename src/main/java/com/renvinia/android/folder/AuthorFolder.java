/*
 * A lookup-item folder whose two constructors pass every argument straight to LookupItemFolder,
 * the second one adding a QuerySubstituteHack; its only change is declaring that its items have
 * sort names.
 */
package com.renvinia.android.folder;

import com.renvinia.android.entity.LookUpItem;

public class AuthorFolder<T extends LookUpItem> extends LookupItemFolder<T> {
	
	public AuthorFolder(String displayName, String sortName,
						Class<T> lookupItemClass,
						Class collectibleItemWrapperClass,
						String collectionIdFieldNameOnCollectible,
								Class fieldNameWrapperClassOnCollectible) {
		super(displayName, sortName, lookupItemClass, collectibleItemWrapperClass, collectionIdFieldNameOnCollectible, fieldNameWrapperClassOnCollectible);
	}
	
	public AuthorFolder(String displayName,
					  String sortName,
					  Class<T> lookupItemClass,
					  Class collectibleItemWrapperClass,
					  String collectionIdFieldNameOnCollectible,
					  Class fieldNameWrapperClassOnCollectible,
						QuerySubstituteHack querySubstitudeHack){
		super(displayName, sortName, lookupItemClass, collectibleItemWrapperClass, collectionIdFieldNameOnCollectible, fieldNameWrapperClassOnCollectible, querySubstitudeHack);
	}
	
	/**
	 * Returns true unconditionally, so any code that checks this flag treats every item in this
	 * folder as having a sort name.
	 */
	@Override
	public boolean folderItemsHaveSortNames() {
		return true;
	}
}
