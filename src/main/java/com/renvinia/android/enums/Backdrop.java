/*
 * Lists the background images a user can pick, each tying a drawable resource ID, a string saved
 * in preferences and a display label. The static helpers build parallel label and value arrays for
 * a preference list. They also map a saved string back to a constant, falling back to NONE.
 * getBackdropDrawableForContext turns the resource ID into an image for a given context.
 */
package com.renvinia.android.enums;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.renvinia.android.CLZApplication;
import com.renvinia.R;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public enum Backdrop {
	/**
	 * Resource ID 0 names no drawable, so NONE has no image.
	 */
	NONE(0, "none", "None"),
	BLUE_SYMBOLS(R.drawable.backdrop_blue_symbols, "bluesymbols", "Blue Symbols"),
	SHELVES(R.drawable.backdrop_shelves, "shelves", "Shelves");


	private int mDrawableID;
	private String mDisplayName;
	@Inject private CLZApplication mApplication;
	/**
	 * Lookup returns the first match, so each persist string must be unique among the constants.
	 */
	private String mPersistString;
	
	//----------------------------------------------------------------------------------------------------------
	
	Backdrop(int aDrawableID, String aPersistString, String aDisplayName) {
		mDrawableID = aDrawableID;
		mDisplayName = aDisplayName;
		mPersistString = aPersistString;
	}
	
	//----------------------------------------------------------------------------------------------------------
	
	public static Backdrop backdropForPersistString(String aPersistString) {
		Backdrop backdrops[] = Backdrop.values();
		
		for (Backdrop backdrop : backdrops) {
			// The match is exact and case-sensitive: "shelves" gives SHELVES but "Shelves" does
			// not; a null argument matches nothing.
			if(backdrop.mPersistString.equals(aPersistString)) {
				return backdrop;
			}
		}
		
		// Unknown, stale or null saved strings all fall back to NONE instead of failing.
		return NONE;
	}
	
	//----------------------------------------------------------------------------------------------------------
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	//----------------------------------------------------------------------------------------------------------
	
	public int getDrawableID() {
		return mDrawableID;
	}

	//----------------------------------------------------------------------------------------------------------

	public String getPrefString() {
		return mPersistString;
	}
	
	//----------------------------------------------------------------------------------------------------------
	public Drawable getBackdropDrawableForContext(Context aContext) {
		Drawable drawable = null;
		try {
			// Only NotFoundException is caught; a null context still throws.
			drawable = aContext.getResources().getDrawable(mDrawableID);
		} catch (Resources.NotFoundException e) {
			// a missing drawable (e.g. for NONE) yields null
		}
    	
    	return drawable;
	}
    
    //-------------------------------------------------------------------------------------------------------

	public static String[] getPreferenceEntries() {
		List<String> list = new ArrayList<String>();
		Backdrop backdrops[] = Backdrop.values();

		// Entries and values both follow values() declaration order, so index i in each array
		// describes the same constant, e.g. index 2 holds "Shelves" and "shelves".
		for (Backdrop backdrop : backdrops) {
			list.add(backdrop.getDisplayName());
		}

		return list.toArray(new String[list.size()]);
	}

	//-------------------------------------------------------------------------------------------------------

	public static String[] getPreferenceValues() {
		List<String> list = new ArrayList<String>();
		Backdrop backdrops[] = Backdrop.values();

		// Adding or reordering constants changes both arrays together, keeping them aligned.
		for (Backdrop backdrop : backdrops) {
			list.add(backdrop.getPrefString());
		}

		return list.toArray(new String[list.size()]);
	}

}
