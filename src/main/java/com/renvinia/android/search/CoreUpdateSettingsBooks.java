/*
 * Holds the settings for updating books from the core: the parent class keeps the update type and
 * checked-out flag, and two extra flags say whether genres and subjects are downloaded too.
 */
package com.renvinia.android.search;

import com.renvinia.android.entity.Collectible;

public final class CoreUpdateSettingsBooks extends CoreUpdateSettings {
    private final boolean downloadGenres;
    private final boolean downloadSubjects;

    public CoreUpdateSettingsBooks(Collectible.UpdateFromCoreType updateType, boolean isCheckedOut, boolean downloadGenres, boolean downloadSubjects) {
        super(updateType, isCheckedOut);
        this.downloadGenres = downloadGenres;
        this.downloadSubjects = downloadSubjects;
    }

    public final boolean getDownloadGenres() {
        return this.downloadGenres;
    }

    public final boolean getDownloadSubjects() {
        return this.downloadSubjects;
    }
}
