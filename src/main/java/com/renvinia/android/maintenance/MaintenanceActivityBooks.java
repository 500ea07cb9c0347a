/*
 * Supplies MaintenanceActivity with its preference fragment, building a new
 * MaintenancePreferenceFragmentBooks on every call.
 */
package com.renvinia.android.maintenance;

public final class MaintenanceActivityBooks extends MaintenanceActivity {
    @Override
    public MaintenancePreferenceFragment getNewMaintenancePreferenceFragment() {
        return new MaintenancePreferenceFragmentBooks();
    }
}
