/*
 * Contract for editors that can reset their value through clearValue.
 */
package com.renvinia.android.edit;

public interface Clearable {
    void clearValue();
}
