/*
 * An empty, serializable type with only a no-argument constructor.
 */
package com.renvinia.android.edit;

import java.io.Serializable;

public class EditPrefillValues implements Serializable {
    public EditPrefillValues() {
    }
}
