// Stand-in for MPAndroidChart's percent formatter (com.github.mikephil.charting.formatter.PercentFormatter):
// a slice's share of the total, e.g. "35.0 %".
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("0.0");

    @Override
    public String getFormattedValue(float value, float total) {
        // Computes the share from total itself; MPAndroidChart's formatter only appends " %" to a
        // value the chart has already made a percentage.
        return format.format(total == 0 ? 0 : value * 100f / total) + " %";
    }
}
