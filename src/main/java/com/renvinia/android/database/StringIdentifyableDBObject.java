/*
 * Lets a stored object receive a string identifier; Database.getOrInsertDBObject is bounded by
 * this type.
 */
package com.renvinia.android.database;

public interface StringIdentifyableDBObject {
	void setIdentifier(String identifier);
}
