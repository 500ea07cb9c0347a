/*
 * Declares an empty final class with no fields or methods.
 */
package com.renvinia.android.database;

public final class Piem {
}
