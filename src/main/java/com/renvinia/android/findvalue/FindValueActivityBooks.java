/*
 * Declares an empty final class that has no members.
 */
package com.renvinia.android.findvalue;

public final class FindValueActivityBooks {
}
