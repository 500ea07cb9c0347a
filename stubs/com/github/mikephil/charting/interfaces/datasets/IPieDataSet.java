// Stand-in for com.github.mikephil.charting.interfaces.datasets.IPieDataSet (MPAndroidChart),
// which is not on the class path. Only the member the app calls.
package com.github.mikephil.charting.interfaces.datasets;

public interface IPieDataSet {
    void setHighlightEnabled(boolean enabled);
}
