package com.renvinia.android.search;

import com.renvinia.android.entity.Collectible;

/**
 * How a collectible is filled from CLZ Core data: the kind of update, and whether values the user
 * already entered are overwritten. Both are fixed at construction.
 */
public abstract class CoreUpdateSettings {
    private final Collectible.UpdateFromCoreType updateType;
    private final boolean overwritePersonalFields;

    public CoreUpdateSettings(Collectible.UpdateFromCoreType updateType, boolean overwritePersonalFields) {
        this.updateType = updateType;
        this.overwritePersonalFields = overwritePersonalFields;
    }

    public final Collectible.UpdateFromCoreType getUpdateType() {
        return this.updateType;
    }

    public final boolean getOverwritePersonalFields() {
        return this.overwritePersonalFields;
    }
}
