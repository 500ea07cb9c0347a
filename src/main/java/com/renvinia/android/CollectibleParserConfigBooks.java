/*
 * Gives parsing code a CollectibleParserConfig for Book, built from Book.class and the Book DAO of
 * the database passed to the constructor.
 */
package com.renvinia.android;

import com.renvinia.android.database.Database;
import com.renvinia.android.entity.Book;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.roboguice.CollectibleParserConfigInterface;

import java.sql.SQLException;

public class CollectibleParserConfigBooks<T extends Collectible> implements CollectibleParserConfigInterface {
@SuppressWarnings("unused")
private static final String LOG = CollectibleParserConfigBooks.class.getName();

private Database mDatabase;

public CollectibleParserConfigBooks(Database database) {
	mDatabase = database;
}

@Override
public CollectibleParserConfig getCollectibleParserConfig() {
	// Stays null when fetching the DAO throws SQLException. The error is only printed, so the
	// caller receives null rather than an exception.
	CollectibleParserConfig collectibleParserConfig = null;
	try {
		collectibleParserConfig = new CollectibleParserConfig(Book.class, mDatabase.getDaoForClass(Book.class));
	} catch (SQLException e) {
		e.printStackTrace();
	}

	return collectibleParserConfig;
}
}
