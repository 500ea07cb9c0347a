/*
 * Wraps an EditCollectionStatusView as an EditMultipleField. The view is returned for any context,
 * and value reads and validation are forwarded to it.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.view.View;

import com.renvinia.android.enums.CollectionStatus;

public abstract class EMEditCollectionStatusView<T> extends EditMultipleField<T> {

    private final EditCollectionStatusView editCollectionStatusView;

    public EMEditCollectionStatusView(Context context, String fieldName) {
        super(fieldName);
        editCollectionStatusView = new EditCollectionStatusView(context, fieldName);
    }

    @Override
    public View getViewFor(Context context) {
        return editCollectionStatusView;
    }

    @Override
    public boolean hasContent() {
        // IN_COLLECTION is treated as the untouched state; any other status, or null, counts as
        // content.
        return editCollectionStatusView.getValue() != CollectionStatus.IN_COLLECTION;
    }

    @Override
    public void validateValue() {
        editCollectionStatusView.validateValue();
    }

    public final CollectionStatus getValue() {
        return editCollectionStatusView.getValue();
    }
}
