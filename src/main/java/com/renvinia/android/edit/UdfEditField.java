package com.renvinia.android.edit;

import android.view.View;

/**
 * An edit field that can stand for a user-defined field: it gives its view, reads and writes its
 * value as a UdfValue, and tells how it is laid out (full width or half, height, top offset).
 */
public interface UdfEditField {
    View getView();

    UdfValue<?> getUdfValue();

    void setUdfValue(UdfValue<?> udfValue);

    boolean udfIsFullWidth();

    int getLayoutParamHeightPx();

    int getTopOffsetDp();

    void udfValidate();

    void udfClear();
}
