/*
 * An empty final subclass of FindCoverActivity that adds no behavior of its own.
 */
package com.renvinia.android;

import com.renvinia.android.findcover.FindCoverActivity;

public final class FindCoverActivityBook extends FindCoverActivity {
}
