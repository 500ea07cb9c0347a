/*
 * Base fragment for displaying a single search result. Setting a result stores it and immediately
 * calls the subclass's loadSearchResult. An optional listener is told whenever the fragment's root
 * view changes bounds after layout. The listener also declares backdrop and cover pop-up
 * callbacks, which only subclasses can trigger. Subclasses that override onViewCreated must call
 * super, or the layout watcher is never installed.
 */
package com.renvinia.android.add;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvinia.android.CoreSearchResult;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public abstract class SearchResultFragment extends Fragment {

    public enum Cover {
        FRONT,
        BACK;

        /**
         * Built once from values() so that getEntries returns the same list on every call.
         */
        private static final EnumEntries<Cover> ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<Cover> getEntries() {
            return ENTRIES;
        }

    }

    public interface Listener {

        public void didUpdateLayout(View view);

        public void shouldLoadBackdrop(String urlString);

        public void shouldShowCoverPopUp(String imageURLString);
    }

    public final @Nullable Listener getListener() {
        return listener;
    }

    public final void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public final void setSearchResult(@Nullable CoreSearchResult searchResult) {
        this.searchResult = searchResult;
        // Runs synchronously on every set, including a null result and calls made before
        // onViewCreated, so implementations must handle both cases.
        loadSearchResult();
    }

    public abstract void loadSearchResult();

    private @Nullable CoreSearchResult searchResult;
    private @Nullable Listener listener;

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Layout listeners fire on every layout pass; comparing old and new bounds reports
            // only passes where the view actually moved or resized.
            if (top != oldTop ||
                    left != oldLeft ||
                    right != oldRight ||
                    bottom != oldBottom) {
                if (listener != null) {
                    listener.didUpdateLayout(v);
                }
            }
        });
    }

    public final @Nullable CoreSearchResult getSearchResult() {
        return searchResult;
    }

}
