// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart), which is not on
// the class path. Keeps the enabled flag and text color.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;
    private int textColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
