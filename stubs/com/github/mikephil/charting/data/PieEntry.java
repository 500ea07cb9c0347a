// Stand-in for com.github.mikephil.charting.data.PieEntry (MPAndroidChart), which is not on the
// class path. One slice: its value and label.
package com.github.mikephil.charting.data;

public class PieEntry {
    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
