/*
 * Serializable holder for a list of UdfPrefillValue entries to pre-fill, which starts out empty.
 */
package com.renvinia.android.add;

import com.renvinia.android.util.UdfPrefillValue;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.EmptyList;

import org.jetbrains.annotations.NotNull;

public class PrefillData implements Serializable {
    public PrefillData() {}

    /**
     * Defaults to Kotlin's single shared read-only EmptyList, so callers replace the list through
     * the setter rather than adding to it.
     */
    @NotNull
    private List<UdfPrefillValue> udfPrefillValues = EmptyList.INSTANCE;

    @NotNull
    public final List<UdfPrefillValue> getUdfPrefillValues() {
        return udfPrefillValues;
    }

    public final void setUdfPrefillValues(@NotNull List<UdfPrefillValue> udfPrefillValues) {
        this.udfPrefillValues = udfPrefillValues;
    }
}
