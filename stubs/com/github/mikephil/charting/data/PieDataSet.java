// Stand-in for MPAndroidChart's pie data set (com.github.mikephil.charting.data.PieDataSet):
// the slices' values, their colours (repeated when fewer than slices) and how values are shown.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<Entry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<Integer>();
    private float sliceSpace;
    /**
     * Starts at 0, so a tapped slice stays in place until setSelectionShift is called;
     * MPAndroidChart's data set starts with a non-zero shift.
     */
    private float selectionShift;
    private boolean drawValues = true;
    private ValueFormatter valueFormatter;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(0xFF8CEAFF);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    /** Gap between slices, in degrees. */
    public void setSliceSpace(float degrees) {
        this.sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** How far (px) a touched slice moves out of the pie. */
    public void setSelectionShift(float px) {
        this.selectionShift = px;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public float getTotal() {
        float total = 0;
        for (Entry entry : entries) {
            total += entry.getVal();
        }
        return total;
    }
}
