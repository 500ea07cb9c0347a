/*
 * Lists book regions, each with a numeric code, a display title and a preference string. The
 * static helpers build parallel title and value arrays for a preference list, map a stored
 * preference string back to a region, and join up to two region codes into one string.
 */
package com.renvinia.android.enums;

import java.util.ArrayList;

public enum BookRegion {
	UNITED_STATES(1, "United States", "UNITED_STATES"),
	UNITED_KINGDOM(2, "United Kingdom", "UNITED_KINGDOM"),
	CANADA(3, "Canada", "CANADA"),
	AUSTRALIA(4, "Australia", "AUSTRALIA"),
	GERMANY(5, "Germany", "GERMANY"),
	FRANCE(6, "France", "FRANCE"),
	SPAIN(7, "Spain", "SPAIN"),
	PORTUGAL(8, "Portugal", "PORTUGAL"),
	ITALY(9, "Italy", "ITALY"),
	NETHERLANDS(10, "The Netherlands", "NETHERLANDS"),
	SWEDEN(11, "Sweden", "SWEDEN"),
	NORWAY(12, "Norway", "NORWAY"),
	DENMARK(13, "Denmark", "DENMARK"),
	SWITZERLAND(14, "Switzerland", "SWITZERLAND"),
	NONE(0, "None", "NONE");
	
	private int mCode;
	private String mDisplayName;
	private String mPrefString;
	
	private BookRegion(int code, String displayName, String prefString) {
		mCode = code;
		mDisplayName = displayName;
		mPrefString = prefString;
	}
	
	/**
	 * Returns "" whenever the first region is null or NONE, even if region2 is set. With GERMANY
	 * and NONE the result is "5", and with GERMANY and FRANCE it is "5;6".
	 */
	public static String getBookRegionStringForRegions(BookRegion region1, BookRegion region2) {
		if (region1 == null || region1 == BookRegion.NONE)
			return "";
		
		if (region2 == null || region2 == BookRegion.NONE)
			return "" + region1.getCode();
		
		return region1.getCode() + ";" + region2.getCode();
	}
	
	public int getCode() {
		return mCode;
	}
	
	public String getTitle() {
		return mDisplayName;
	}
	
	public String getPrefString() {
		return mPrefString;
	}
	
	/**
	 * Both array builders walk values() in declaration order, so entry i here matches value i from
	 * getPreferenceValues, and NONE comes last in each.
	 */
	public static String[] getPreferenceEntries() {
		ArrayList<String> stringList = new ArrayList<>();
		for (BookRegion region : values()) {
			stringList.add(region.getTitle());
		}
		return stringList.toArray(new String[stringList.size()]);
	}
	
	public static String[] getPreferenceValues() {
		ArrayList<String> stringList = new ArrayList<>();
		for (BookRegion region : values()) {
			stringList.add(region.getPrefString());
		}
		return stringList.toArray(new String[stringList.size()]);
	}
	
	/**
	 * An unmatched or null string falls back to UNITED_STATES, not NONE, because equals never
	 * matches null.
	 */
	public static BookRegion regionForPrefString(String prefString) {
		for (BookRegion region : values()) {
			if (region.mPrefString.equals(prefString))
				return region;
		}
		
		return UNITED_STATES;
	}
}
