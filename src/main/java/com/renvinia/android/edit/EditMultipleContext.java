/*
 * Holds the app constants, database and pick-list info provider in final fields, so callers can
 * pass one object instead of three. Each getter returns the reference given to the constructor,
 * with no null checks.
 */
package com.renvinia.android.edit;

import com.renvinia.android.AppConstants;
import com.renvinia.android.database.Database;
import com.renvinia.android.picklists.PickListInfoProvider;

public final class EditMultipleContext {
    private final AppConstants appConstants;
    private final Database database;
    private final PickListInfoProvider pickListInfoProvider;

    public EditMultipleContext(AppConstants appConstants, Database database, PickListInfoProvider pickListInfoProvider) {
        this.appConstants = appConstants;
        this.database = database;
        this.pickListInfoProvider = pickListInfoProvider;
    }

    public final AppConstants getAppConstants() {
        return appConstants;
    }

    public final Database getDatabase() {
        return database;
    }

    public final PickListInfoProvider getPickListInfoProvider() {
        return pickListInfoProvider;
    }
}
