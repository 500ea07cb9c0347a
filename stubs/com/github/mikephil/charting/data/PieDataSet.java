// Stand-in for com.github.mikephil.charting.data.PieDataSet (MPAndroidChart), which is not on the
// class path. Keeps the entries and the display settings the app sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet implements IPieDataSet {
    public enum ValuePosition {
        INSIDE_SLICE,
        OUTSIDE_SLICE
    }

    private final List<PieEntry> entries;
    private final String label;
    private ValueFormatter valueFormatter;
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE;
    private float valueLinePart1Length;
    private float valueLinePart2Length;
    private int valueLineColor;
    private int valueTextColor;
    private float valueTextSize;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private float selectionShift;
    private boolean highlightEnabled = true;

    /**
     * A null list stays null here. The library's DataSet base replaces a null list with an empty
     * one and computes the entries' minimum and maximum.
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setXValuePosition(ValuePosition position) {
        xValuePosition = position;
    }

    public void setValueLinePart1Length(float length) {
        valueLinePart1Length = length;
    }

    public void setValueLinePart2Length(float length) {
        valueLinePart2Length = length;
    }

    public void setValueLineColor(int color) {
        valueLineColor = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    /**
     * The shift is stored as given, whereas the library's PieDataSet converts it from dp to
     * pixels.
     */
    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    @Override
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }
}
