/*
 * Names DatabaseHelperBooks as the helper class, so the shared Database.getHelper logic opens book
 * helpers, and narrows getHelper's result to that type. The first constructor fixes the class and
 * takes the file path helper and preferences from the caller. The second takes the class from the
 * caller and builds book-specific path and preference objects itself. BookStatisticsInfo carries
 * one book's counts and cent amounts and picks which amount counts as its value.
 */
package com.renvinia.android.database;

import android.app.Application;

import com.renvinia.android.AppConstants;
import com.renvinia.android.BookPrefs;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.FilePathHelperBooks;
import com.renvinia.android.util.Prefs;

public final class BookDatabase extends Database {
	
	/**
	 * The class OpenHelperManager instantiates inside Database.getHelper; it is set once per
	 * instance.
	 */
	private final Class<DatabaseHelperBooks> databaseHelperClass;
	
	@Override
    public Class<DatabaseHelperBooks> getDatabaseHelperClass() {
        return databaseHelperClass;
    }
	/**
	 * Uses the book helper class with the caller's file path helper and preferences.
	 */
	public BookDatabase(Application application, AppConstants appConstants,
		FilePathHelper filePathHelper, Prefs prefs) {

		super(application, appConstants, filePathHelper, prefs);
		this.databaseHelperClass = DatabaseHelperBooks.class;

	}

	/**
	 * For the injection module, which names the helper class itself. The file path helper and the
	 * preferences are made for the application.
	 */
	public BookDatabase(Application application, Class<DatabaseHelperBooks> databaseHelperClass,
		AppConstants appConstants) {

		super(application, appConstants, new FilePathHelperBooks(application), new BookPrefs(application));
		this.databaseHelperClass = databaseHelperClass;
	}

    /**
     * The cast matches because both constructors only accept DatabaseHelperBooks as the helper
     * class, so the inherited helper is built from it.
     */
    @Override
    public DatabaseHelperBooks getHelper() {
        DatabaseHelper databaseHelper = super.getHelper();
        return (DatabaseHelperBooks) databaseHelper;
    }

    /**
     * Figures for one book, with all money amounts in whole cents as int.
     */
    public final static class BookStatisticsInfo {
        private final int numPages;
        private final int myValueCents;
        private final int coreValueCents;
        private final int coverPriceCents;
        private final int purchasePriceCents;
        private final int quantity;
        private final int id;

        public BookStatisticsInfo(int id, int quantity, int numPages, int coverPriceCents, int purchasePriceCents,
                int myValueCents, int coreValueCents) {
            this.id = id;
            this.quantity = quantity;
            this.numPages = numPages;
            this.coverPriceCents = coverPriceCents;
            this.purchasePriceCents = purchasePriceCents;
            this.myValueCents = myValueCents;
            this.coreValueCents = coreValueCents;
        }

        public final int getCoreValueCents() {
            return this.coreValueCents;
        }

        public final int getCoverPriceCents() {
            return this.coverPriceCents;
        }

        public final int getId() {
            return this.id;
        }

        public final int getMyValueCents() {
            return this.myValueCents;
        }

        public final int getNumPages() {
            return this.numPages;
        }

        public final int getPurchasePriceCents() {
            return this.purchasePriceCents;
        }

        public final int getQuantity() {
            return this.quantity;
        }

        /**
         * Takes the first positive amount in the order own value, core value, then cover price,
         * and takes the cover price only when useCoverPrice is set. For example, own 0, core 1500
         * and cover 2000 give 1500; own 0, core 0 and cover 2000 give 2000 with the flag and 0
         * without it. Negative amounts count as missing.
         */
        public final int getTheValueCents(boolean useCoverPrice) {
            if (this.myValueCents > 0) {
                return this.myValueCents;
            } else if (this.coreValueCents > 0) {
                return this.coreValueCents;
            } else {
                return useCoverPrice && this.coverPriceCents > 0 ? this.coverPriceCents : 0;
            }
        }
    }
}
