// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart), which is not
// on the class path. Keeps only the enabled flag.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
