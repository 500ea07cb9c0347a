/*
 * Final subclass of EditUdfActivity with no members of its own; everything is inherited.
 */
package com.renvinia.android.manageudf;

public final class EditUdfActivityBooks extends EditUdfActivity {
}
