package com.renvinia.android.add;

import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.service.AddAutoService.AddMode;

import java.util.List;

/**
 * Told when search results should be added, and with which add mode.
 */
public interface AddAutoAddListener {
    void shouldAdd(List<CoreSearchResult> results, AddMode addMode);
}
