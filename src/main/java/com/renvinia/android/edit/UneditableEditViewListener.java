package com.renvinia.android.edit;

/**
 * Told when an UneditableEditView is tapped.
 */
public interface UneditableEditViewListener {
    void onClick(UneditableEditView view);
}
