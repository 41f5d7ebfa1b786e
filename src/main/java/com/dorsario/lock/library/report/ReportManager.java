/*
 * Routes Parcelable logs to adapters registered per log class and drives their uploads. report()
 * hands a log to ReportService, whose worker thread calls saveAndUpload to store it and try a
 * batch. The service's resume action calls resumeReport for each registered class. resumeReport
 * picks which logs to load from the current network type, the adapter's flags, and the time and
 * network of that class's last successful upload, kept in SharedPreferences under the class name.
 * Logs are deleted only after uploadLogs returns true, so failed batches stay stored for a later
 * attempt.
 */
package com.dorsario.lock.library.report;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.dorsario.lock.library.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportManager<T extends Parcelable> {
    private final Context context;
    /**
     * Keyed by the exact runtime class of the log; the first factory registered for a class is
     * kept.
     */
    Map<Class<?>, ReportAdapterFactory<T>> adapters = new HashMap<>();
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static ReportManager instance;
    private SharedPreferences preferences;

    public static ReportManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager(context);
                }
            }
        }
        return instance;
    }

    void saveAndUpload(Parcelable value) {
        // Lookup uses the exact runtime class, so a subclass of a registered class is not found
        // and getAdapter throws.
        Class clazz = value.getClass();
        ReportAdapter<T> adapter = getAdapter(clazz);
        T t = (T) value;
        // Storing before uploading keeps the log even when there is no network or the upload
        // fails.
        adapter.addLog(t);
        uploadBatch(adapter);
    }

    void uploadBatch(ReportAdapter<T> adapter) {
        int networkType = NetworkUtils.getSimpleNetworkType(context);
        // 0: no network
        if (networkType != NetworkUtils.NET_TYPE_NONE) {
            // At most 20 logs go per call: with 35 stored, one call sends up to 20 and the rest
            // wait for later calls.
            List<T> allLogs = adapter.loadLogs(20);
            if (allLogs != null && allLogs.size() > 0) {
                boolean success = adapter.uploadLogs(allLogs);
                if (success) {
                    adapter.deleteLogs(allLogs);
                }
            }
        }
    }

    void resumeReport(Class<?> clazz, ReportAdapter<T> adapter) {
        SharedPreferences spUtils = getPreferences();
        int networkType = NetworkUtils.getSimpleNetworkType(context);
        if (networkType == NetworkUtils.NET_TYPE_NONE) {
            return;
        } else {
            List<T> loglist = null;
            // A class that has never uploaded reads timestamp 0 and type 0.
            long timestamp = spUtils.getLong(clazz.getName() + "_timestamp", 0);
            int type = spUtils.getInt(clazz.getName() + "_network_type", 0);
            boolean should = adapter.shouldUpload(timestamp, type);
            // If shouldUploadAll is true, Wi-Fi now or an elapsed interval loads all logs,
            // otherwise only imported ones. If it is false, nothing loads until the interval has
            // elapsed, then all logs on Wi-Fi or 10 otherwise.
            if (adapter.shouldUploadAll()) {
                if (networkType == NetworkUtils.NET_TYPE_WIFI || should) {
                    loglist = adapter.loadAllLogs();
                } else {
                    loglist = adapter.loadImportedLogs();
                }
            } else {
                if (should) {
                    if (networkType == NetworkUtils.NET_TYPE_WIFI) {
                        loglist = adapter.loadAllLogs();
                    } else {
                        loglist = adapter.loadLogs(10);
                    }
                }
            }

            if (loglist != null && loglist.size() > 0) {
                boolean success = adapter.uploadLogs(loglist);
                if (success) {
                    adapter.deleteLogs(loglist);
                    SharedPreferences.Editor editor = spUtils.edit();
                    // Time and network are recorded only after a successful upload, so failed
                    // attempts do not restart the interval.
                    editor.putLong(clazz.getName() + "_timestamp", System.currentTimeMillis());
                    editor.putInt(clazz.getName() + "_network_type", networkType);
                    editor.apply();

                }
            }
        }
    }


    SharedPreferences getPreferences() {
        if (preferences == null) {
            // Cached after the first call so later calls reuse the same instance.
            preferences = context.getSharedPreferences("report_preference", Context.MODE_PRIVATE);
        }
        return preferences;
    }


    public void report(Parcelable log) {
        Intent serviceIntent = new Intent(context, ReportService.class);
        serviceIntent.setAction("com.dorsario.lock.library.action.REPORT");
        // The log travels as a Parcelable extra, and storing and uploading happen on the service's
        // thread, not the caller's.
        serviceIntent.putExtra("extra.data", log);
        context.startService(serviceIntent);
    }

    private ReportManager(Context context) {
        // Keeps the application context so the singleton does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }

    public void registerAdapter(Class<T> clazz, ReportAdapterFactory<T> factory) {
        // A second registration for the same class is ignored rather than replacing the first.
        if (!adapters.containsKey(clazz)) {
            adapters.put(clazz, factory);
        }
    }

    ReportAdapter<T> getAdapter(Class<?> clazz) {
        ReportAdapterFactory<T> adapterFactory = adapters.get(clazz);
        if (adapterFactory == null) {
            // An unregistered class throws a RuntimeException out of saveAndUpload.
            throw new RuntimeException("do you have register ReportAdapterFactory for " + clazz.getName());
        } else {
            // Each call builds a new adapter from the factory.
            return adapterFactory.createAdapter();
        }
    }
}
