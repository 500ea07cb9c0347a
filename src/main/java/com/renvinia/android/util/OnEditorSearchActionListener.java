/*
 * Turns a keyboard search action or Enter press into one onEditorSearch call, skipped when the
 * field's text is empty.
 */
package com.renvinia.android.util;

import android.view.KeyEvent;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

public abstract class OnEditorSearchActionListener implements TextView.OnEditorActionListener {
    public abstract void onEditorSearch(TextView textView);

    // Reacts to the IME search action (3) or an Enter key (66) press-down (0).
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other action id still counts when a non-null key event reports an Enter press-down;
        // otherwise the event is left unhandled.
        if (actionId != 3) {
            if (event == null || event.getAction() != 0) {
                return false;
            }
            if (event.getKeyCode() != 66) {
                return false;
            }
        }
        if (v.getText() != null && StringUtils.isNotEmpty(v.getText().toString())) {
            onEditorSearch(v);
        }
        // True is returned even for empty text, so the search or Enter event is consumed while
        // nothing runs.
        return true;
    }
}
