// Stand-in for MPAndroidChart's value formatter type (com.github.mikephil.charting.formatter).
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {

    /** The label of a slice whose value is value out of total. */
    String getFormattedValue(float value, float total);
}
