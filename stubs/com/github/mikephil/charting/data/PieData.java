// Stand-in for MPAndroidChart's pie data (com.github.mikephil.charting.data.PieData):
// the x labels (one per slice) and the data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {

    private final List<String> xVals;
    private final PieDataSet dataSet;
    private float valueTextSize = 13f;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** Size of the value labels, in dp. */
    public void setValueTextSize(float dp) {
        this.valueTextSize = dp;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
