// Stand-in for com.github.mikephil.charting.data.PieData (MPAndroidChart), which is not on the
// class path. Holds the chart's single data set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieData {
    private final List<IPieDataSet> dataSets = new ArrayList<>();

    public PieData(IPieDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public List<IPieDataSet> getDataSets() {
        return dataSets;
    }
}
