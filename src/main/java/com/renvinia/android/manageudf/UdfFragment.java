/*
 * Abstract fragment for one kind of user-defined field. Subclasses must report its display type,
 * storage type and control type, and must react when the field name changes. The plural name, the
 * extra database setup and the input error message have defaults that either do nothing or return
 * null.
 */
package com.renvinia.android.manageudf;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvinia.android.database.Database;
import com.renvinia.android.entity.UdfDefinitionBase;
import com.renvinia.android.udf.UdfControlType;
import com.renvinia.android.udf.UdfStorageType;

public abstract class UdfFragment extends Fragment {
    public abstract String getDisplayType();
    public String getNamePlural() { return null; }
    public abstract UdfStorageType getStorageType();
    public abstract UdfControlType getControlType();
    public void runAdditionalDatabaseSetup(@NonNull Database database, @NonNull UdfDefinitionBase udfDefinitionBase) { }
    public abstract void fieldNameDidChange(String oldFieldName);

    @Nullable
    public String getInputErrorMessage() { return null; }
}
