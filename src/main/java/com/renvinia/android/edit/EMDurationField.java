/*
 * Wraps an EditDurationField titled with the field name as an EditMultipleField. The same view is
 * returned for any context, and validation and value reads are forwarded to it.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.view.View;

public abstract class EMDurationField<T> extends EditMultipleField<T> {

    private final EditDurationField editDuration;

    public EMDurationField(Context context, String fieldName) {
        super(fieldName);

        editDuration = new EditDurationField(context);
        editDuration.setTitle(fieldName);
        editDuration.setOnValueChangedListener(field -> {
            updateBackground();
        });

        updateBackground();
    }

    @Override
    public View getViewFor(Context context) {
        return editDuration;
    }

    @Override
    public boolean valueIsValid() {
        return super.valueIsValid();
    }

    @Override
    public boolean hasContent() {
        // A duration of zero or less counts as no content.
        return getValue() > 0;
    }

    private void updateBackground() {
    }

    @Override
    public void validateValue() {
        editDuration.validateValue();
    }

    public final int getValue() {
        return editDuration.getValue();
    }
}
