/*
 * Final subclass of UdfActivity with no members of its own; all behaviour is inherited.
 */
package com.renvinia.android.manageudf;

public final class UdfActivityBooks extends UdfActivity {
}
