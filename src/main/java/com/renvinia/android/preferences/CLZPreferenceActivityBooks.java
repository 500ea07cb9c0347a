/*
 * Supplies CLZPreferenceActivity with a new CLZPreferenceFragmentBooks each time its factory
 * method is called.
 */
package com.renvinia.android.preferences;

public final class CLZPreferenceActivityBooks extends CLZPreferenceActivity {
    @Override
    public CLZPreferenceFragment getNewPreferenceFragment() {
        return new CLZPreferenceFragmentBooks();
    }
}
