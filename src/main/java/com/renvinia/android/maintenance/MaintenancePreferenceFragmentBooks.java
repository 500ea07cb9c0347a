/*
 * Configures the maintenance preference screen. addPreferences adds five categories to the given
 * screen in a fixed order, and the two other overrides give the base fragment the desktop import
 * activity class and a new delete-database work fragment.
 */
package com.renvinia.android.maintenance;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceScreen;

import com.renvinia.android.activity.DesktopImportActivity;
import com.renvinia.android.activity.DesktopImportActivityBooks;
import com.renvinia.android.fragment.DeleteDatabaseWorkFragment;

public final class MaintenancePreferenceFragmentBooks extends MaintenancePreferenceFragment {
    @Override
    public void addPreferences(@NonNull PreferenceScreen screen) {
        // These calls set the order in which the categories are added, so reordering them changes
        // what is added first.
        addClzCloudCategory(screen);
        addClearDatabaseCategory(screen);
        addOldImportCategory(screen);
        addManagePickListsCategeory(screen);
        addDiagnosticsCategory(screen);
    }

    @Override
    public Class<? extends DesktopImportActivity> getDesktopImportActivityClass() {
        return DesktopImportActivityBooks.class;
    }

    @NonNull
    @Override
    public DeleteDatabaseWorkFragment getNewDeleteDatabaseWorkFragment() {
        // A new instance on every call, so callers never share a fragment object.
        return new DeleteDatabaseWorkFragmentBooks();
    }
}
