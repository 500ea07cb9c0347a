/*
 * Final subclass of UdfSettingsActivity with no members of its own; all behaviour is inherited.
 */
package com.renvinia.android.manageudf;

public final class UdfSettingsActivityBooks extends UdfSettingsActivity {
}
