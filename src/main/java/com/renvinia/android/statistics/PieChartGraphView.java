/*
 * Base for statistics cells that draw a pie chart inside the cell's content view. Each constructor
 * creates one PieChart and then calls init, which sizes it, attaches it and styles it hidden.
 * Callers then pass entries to setGraphValues. That method rebuilds the chart data, styles the
 * slices and their outside labels, and switches between the chart and the no-data text depending
 * on whether any entries were given. The subclasses shown add only their header strings.
 */
package com.renvinia.android.statistics;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renvinia.CLZUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.Iterator;
import java.util.List;

public abstract class PieChartGraphView extends StatisticsCell {

    private final PieChart pieChart;

    public PieChartGraphView(Context context) {
        super(context);

        // The chart is created after super so getContext is available, and before init, which uses
        // it; the final field forces every constructor to repeat this.
        pieChart = new PieChart(getContext());

        init();
    }

    public PieChartGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        pieChart = new PieChart(getContext());

        init();
    }

    public PieChartGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        pieChart = new PieChart(getContext());

        init();
    }

    private void init() {
        // Full width, fixed 300 dp tall, with 4 dp top and bottom and 8 dp side margins, all
        // converted to pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(300));
        layoutParams.topMargin = CLZUtils.convertDpToPixel(4);
        layoutParams.bottomMargin = CLZUtils.convertDpToPixel(4);
        layoutParams.leftMargin = CLZUtils.convertDpToPixel(8);
        layoutParams.rightMargin = CLZUtils.convertDpToPixel(8);
        pieChart.setLayoutParams(layoutParams);
        getContentView().addView(pieChart);

        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setEntryLabelTextSize(10);
        pieChart.getLegend().setEnabled(false);
        pieChart.getLegend().setTextColor(Color.rgb(255, 255, 255));
        // Stays hidden until setGraphValues receives a non-empty list.
        pieChart.setVisibility(View.GONE);
        pieChart.setRotationAngle(-45);
    }

    public final void setGraphValues(List<? extends PieEntry> values) {
        // Falls back to an IntegerValueFormatter when the caller gives no formatter.
        setGraphValues(values, new IntegerValueFormatter());
    }

    public final void setGraphValues(List<? extends PieEntry> values, ValueFormatter valueFormatter) {
        // create pie data set
        PieDataSet dataSet = new PieDataSet((List<PieEntry>) values, "");

        // Slice labels sit outside the slices on white two-part connector lines of equal length,
        // and values are drawn in white.
        dataSet.setValueFormatter(valueFormatter);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1Length(0.5f);
        dataSet.setValueLinePart2Length(0.5f);
        dataSet.setValueLineColor(Color.rgb(255, 255, 255));

        dataSet.setValueTextColor(Color.rgb(255, 255, 255));
        // MPAndroidChart reuses the pastel colors in turn when there are more entries than colors.
        dataSet.setColors(StatisticsActivityKt.getPASTEL_COLORS());
        dataSet.setDrawValues(true);

        // instantiate pie data object now
        dataSet.setSelectionShift(0f);
        // The zero selection shift set above keeps a tapped slice in place instead of pushing it
        // outward.
        dataSet.setValueTextSize(10f);

        PieData pieData = new PieData(dataSet);

        pieChart.setData(pieData);

        // Highlighting is switched on for each data set after setData; here that is just the one
        // set built above.
        Iterator<IPieDataSet> it = pieData.getDataSets().iterator();
        while (it.hasNext()) {
            IPieDataSet set = it.next();
            set.setHighlightEnabled(true);
        }

        // Invalidating forces a redraw with the new data.
        pieChart.invalidate();

        // The empty check runs after setData, so an empty list still replaces old slices before
        // the chart is hidden and the no-data text shown.
        if (values.isEmpty()) {
            pieChart.setVisibility(View.GONE);
            getNoDataTextView().setVisibility(View.VISIBLE);
        } else {
            pieChart.setVisibility(View.VISIBLE);
            getNoDataTextView().setVisibility(View.GONE);
        }
    }
}
