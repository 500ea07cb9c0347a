/*
 * Exposes a JSONArray as a typed Iterator, so callers can loop over its elements without declaring
 * or catching JSONException.
 */
package com.renvinia.android.util;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

import org.json.JSONArray;

public final class JsonUtilKt {
    // Lazily walks the array by index; a JSONException from get() is rethrown unchecked.
    public static final <T> Iterator<T> iterator(JSONArray array) {
        // The length is read once here, so an empty array gives an empty iterator and elements
        // appended later are never visited.
        return SequencesKt.<Integer, T>map(CollectionsKt.asSequence(RangesKt.until(0, array.length())), index -> (T) getElement(array, index)).iterator();
    }

    private static final Object getElement(JSONArray array, int index) {
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to E is erased at runtime, so the original exception escapes unwrapped; the return
     * type only lets callers write throw.
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
