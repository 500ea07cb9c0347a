package com.renvinia.android.edit;

import android.text.TextWatcher;

/**
 * The text watcher the edit fields subclass inline; each subclass gives all three callbacks.
 */
public abstract class SmallTextWatcher implements TextWatcher {
}
