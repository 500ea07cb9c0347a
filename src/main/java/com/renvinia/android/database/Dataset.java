/*
 * Contract exposing PartialResult items flat or grouped under section titles, plus two further
 * strings.
 */
package com.renvinia.android.database;

import java.util.List;

public interface Dataset {

	List<String> getSectionTitles();
	List<List<PartialResult>> getSectionedCollectibles();

	List<PartialResult> getCollectibles();

	String getListCellString();

	String getDBSummary();
}
