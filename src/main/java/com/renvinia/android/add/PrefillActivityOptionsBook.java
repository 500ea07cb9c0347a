/*
 * Book-specific subtype of the pre-fill options that adds no members.
 */
package com.renvinia.android.add;

public final class PrefillActivityOptionsBook extends PrefillActivityOptions {}
