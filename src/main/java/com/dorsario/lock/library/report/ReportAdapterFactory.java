/*
 * Produces a fresh ReportAdapter each time ReportManager needs one for a registered class.
 */
package com.dorsario.lock.library.report;

import android.os.Parcelable;

public interface ReportAdapterFactory<T extends Parcelable> {
    public ReportAdapter<T> createAdapter();
}
