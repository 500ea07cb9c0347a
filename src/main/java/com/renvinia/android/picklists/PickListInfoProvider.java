/*
 * Looks up pick-list info entries by lookup class, by identifier or by folder. Subclasses supply
 * the entry list and a folder map. The class map and the identifier map are built from
 * getPicklistInfoList through Kotlin lazies the first time a lookup needs them, then reused. The
 * list must therefore be complete by the first lookup, and later changes to it are not seen by
 * these two lookups.
 */
package com.renvinia.android.picklists;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.android.folder.Folder;
import com.renvinia.android.pojo.ManagePickListInfo;

import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

public abstract class PickListInfoProvider {
    /**
     * The builder runs only on the first getValue, so the abstract getPicklistInfoList call is
     * delayed until a lookup happens instead of running while the object is constructed.
     */
    private final Lazy classMapLazy = LazyKt.lazy(() -> buildClassMap(this));

    private final Lazy identifierMapLazy = LazyKt.lazy(() -> buildIdentifierMap(this));

    public abstract List<ManagePickListInfo> getPicklistInfoList();

    public abstract List<ManagePickListInfo> getRemoveUnusedExceptions();

    public abstract Map<Folder, ManagePickListInfo> getManagePickListFolders();

    @Nullable
    public final ManagePickListInfo getPickListInfoForClass(@NonNull Class<?> lookupItemClass) {
        // Returns null when no entry has this class as its key.
        return getClassMap().get(lookupItemClass);
    }

    private static Map<Class<?>, ManagePickListInfo> buildClassMap(PickListInfoProvider p) {
        // associateBy keeps the last entry for a repeated key. For example, entries A then B that
        // share class X leave X mapped to B, and A cannot be reached through this map.
        return CollectionsKt.associateBy(p.getPicklistInfoList(), ManagePickListInfo::getLookupItemClass);
    }

    private Map<Class<?>, ManagePickListInfo> getClassMap() {
        // The cast is unchecked because the raw Lazy returns Object, but the value is the map that
        // buildClassMap produced.
        return (Map<Class<?>, ManagePickListInfo>) this.classMapLazy.getValue();
    }

    @Nullable
    public final ManagePickListInfo getPickListInfoForIdentifier(@NonNull String identifier) {
        return getIdentifierMap().get(identifier);
    }

    private static Map<String, ManagePickListInfo> buildIdentifierMap(PickListInfoProvider p) {
        // Duplicate identifiers behave as in the class map: the later entry in the list wins.
        return CollectionsKt.associateBy(p.getPicklistInfoList(), ManagePickListInfo::getIdentifier);
    }

    private Map<String, ManagePickListInfo> getIdentifierMap() {
        return (Map<String, ManagePickListInfo>) this.identifierMapLazy.getValue();
    }

    @Nullable
    public final ManagePickListInfo managePickListInfoForFolder(@Nullable Folder folder) {
        // A null folder returns null without consulting the subclass. Unlike the other two
        // lookups, getManagePickListFolders is called again on every lookup and is not cached.
        if (folder == null)
            return null;
        return getManagePickListFolders().get(folder);
    }
}
