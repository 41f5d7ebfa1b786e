/*
 * Runs report work on IntentService's worker thread, one intent at a time. REPORT stores and
 * uploads the log carried in extra.data. RESUME_REPORT walks every registered factory and lets
 * ReportManager decide, per class, whether stored logs go out now.
 */
package com.dorsario.lock.library.report;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;

import java.util.Map;

public class ReportService extends IntentService {

    public ReportService() {
        super("ReportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ReportManager<Parcelable> manager = ReportManager.getInstance(this);
        if ("com.dorsario.lock.library.action.REPORT".equals(intent.getAction())) {
            Parcelable data = intent.getParcelableExtra("extra.data");
            manager.saveAndUpload(data);
        }

        if ("com.dorsario.lock.library.action.RESUME_REPORT".equals(intent.getAction())) {
            for (Map.Entry<Class<?>, ReportAdapterFactory<Parcelable>> adapterFactoryEntry : manager.adapters.entrySet()) {
                ReportAdapterFactory<Parcelable> adapterFactory = adapterFactoryEntry.getValue();
                // Each class gets a freshly created adapter for its resume pass.
                manager.resumeReport(adapterFactoryEntry.getKey(), adapterFactory.createAdapter());
            }
        }
    }

}
