/*
 * Supplies the report system with an adapter that stores lock log beans through KeyReportDB and
 * posts batches of them to the server. The constructor writes the context into a static field that
 * every adapter reads, so a factory must be built before createAdapter is called; a later
 * construction replaces the context all adapters use from then on. Each adapter forwards loads and
 * deletes to the database helper and decides upload timing by network type. On a successful upload
 * it broadcasts the server's Data object to the application.
 */
package com.dorsario.lock.library.report;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorsario.lock.library.TslBluetoothManager;
import com.dorsario.lock.library.UserInfoUtils;
import com.dorsario.lock.library.db.KeyReportDB;
import com.dorsario.lock.library.domain.DBKeyLogBean;
import com.dorsario.lock.library.util.NetworkUtils;
import com.dorsario.lock.library.util.TslHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LockLogReportAdapterFactory implements ReportAdapterFactory<DBKeyLogBean> {
    /**
     * Static and shared by all adapters; the adapter's field initializer and uploadLogs both read
     * it.
     */
    private static Context appContext;

    public LockLogReportAdapterFactory(Context context) {
        appContext = context;
    }

    @Override
    public ReportAdapter<DBKeyLogBean> createAdapter() {
        return new LockLogReportAdapter();
    }

    /**
     * 将锁的上传数据放到数据库中,由KeyReportDB 操作
     */
    private static class LockLogReportAdapter implements ReportAdapter<DBKeyLogBean> {

        /**
         * Runs when the adapter is created, so appContext must already be set by a factory
         * constructor.
         */
        private KeyReportDB dbHelper = KeyReportDB.getInstance(appContext);

        @Override
        public void addLog(DBKeyLogBean log) {
            if (TslBluetoothManager.DEBUG_LOG()) {
                Log.i("LockLogReportAdapter", "begin add");
            }
            dbHelper.insertRecord(log);
        }


        @Override
        public List<DBKeyLogBean> loadLogs(int count) {
            // KeyReportDB decides which records count as recent; count caps how many come back.
            return dbHelper.getRecentRecords(count);

        }

        @Override
        public List<DBKeyLogBean> loadAllLogs() {
            return dbHelper.getRecordsOrderedByTime();
        }

        @Override
        public List<DBKeyLogBean> loadImportedLogs() {
            List<DBKeyLogBean> imports = dbHelper.getRecordsOrderedByResult();
            if (TslBluetoothManager.DEBUG_LOG()) {
                // A null list from the helper is logged as size 0 and returned as is.
                Log.i("LockLogReportAdapter", "loadAllImport size: " + (imports == null ? 0 : imports.size()));
            }
            return imports;
        }


        @Override
        public boolean shouldUpload(long timestamp, int networkType) {
            // Example: a timestamp six minutes old passes the five-minute mobile limit but fails
            // the ten-minute Wi-Fi limit. A stored timestamp of 0 passes on either network, and
            // any other network type returns false.
            long current = System.currentTimeMillis();
            switch (networkType) {
                case NetworkUtils.NET_TYPE_MOBILE: {
                    return current - timestamp > 5 * 60 * 1000;
                }

                case NetworkUtils.NET_TYPE_WIFI: {
                    return current - timestamp > 10 * 60 * 1000;
                }
            }
            return false;
        }

        @Override
        public void deleteLogs(List<DBKeyLogBean> reportLists) {
            if (TslBluetoothManager.DEBUG_LOG()) {
                // reportLists must not be null, because its size is read whenever debug logging is
                // on.
                Log.i("LockLogReportAdapter", "delete LoginBean size: " + reportLists.size());
            }
            dbHelper.deleteRecords(reportLists);
        }


        @Override
        public boolean uploadLogs(List<DBKeyLogBean> logs) {
            if (TslBluetoothManager.DEBUG_LOG()) {
                Log.i("LockLogReportAdapter", "begin upload lock log count: " + logs.size());
            }
            // Stays false unless the server answers with a non-negative ErrorCode.
            boolean isSend = false;
            String url = "Lock/Upload";
            try {

                //获取appKey
                ApplicationInfo appInfo = null;
                try {
                    // If this lookup fails, appInfo stays null and the metaData read below throws;
                    // the outer catch then returns false.
                    appInfo = appContext.getPackageManager()
                            .getApplicationInfo(appContext.getPackageName(),
                                    PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                List<Object> dataList = new ArrayList<>();
                // Only each bean's data field is sent, and Items carries the list's string form,
                // e.g. "[a, b]" for two entries.
                for (DBKeyLogBean Items : logs) {
                    dataList.add(Items.data);
                }
                String akeCode = appInfo.metaData.getString("TERMINUS_APPKEY");

                Map<String, String> params = new HashMap<String, String>();
                params.put("SystemVersion", Build.VERSION.RELEASE);
                params.put("EquipmentModel", Build.MODEL);
                params.put("CountryCode", "86");
                params.put("Items", dataList.toString());
                // Falls back to "tsl_sdk" when the TERMINUS_APPKEY metadata is missing or empty.
                if (!TextUtils.isEmpty(akeCode)) {
                    params.put("SDKSource", akeCode);
                } else {
                    params.put("SDKSource", "tsl_sdk");
                }
                params.put("SDKVersion", "2.1.0");

                String mobileNo = UserInfoUtils.getMobileNo(appContext);
                // MobileNo is left out entirely when no number is stored.
                if (!TextUtils.isEmpty(mobileNo)) {
                    params.put("MobileNo", mobileNo);
                }
                params.put("Device", Build.MODEL);
                params.put("SysVersion", Build.VERSION.SDK_INT + "");
                TslHttpUtils tslHttpUtils = new TslHttpUtils(url);
                String result = tslHttpUtils.post(appContext, params);

                // A null or empty reply leaves isSend false, so the caller keeps the logs.
                if (!TextUtils.isEmpty(result)) {
                    if (TslBluetoothManager.DEBUG_LOG()) {
                        Log.d("LockLogReportAdapter", "server response :" + result);
                    }

                    JSONObject json = new JSONObject(result);
                    // getInt throws when ErrorCode is missing or not numeric, which ends in a
                    // false result; ErrorCode 0 counts as success and -1 as failure.
                    int errorCode = json.getInt("ErrorCode");
                    if (errorCode >= 0) {
                        isSend = true;
                    } else {
                        isSend = false;
                    }
                    if (TslBluetoothManager.DEBUG_LOG()) {
                        if (!isSend) {
                            Log.i("LockLogReportAdapter", "upload lock log fail");
                        } else {
                            Log.i("LockLogReportAdapter", "upload success size: " + logs.size());
                        }
                    }
                    if (isSend) {
                        // optJSONObject gives null when Data is absent or not an object, so the
                        // broadcast is sent only with an object payload.
                        JSONObject dataJson = json.optJSONObject("Data");
                        if (dataJson == null) {
                            if (TslBluetoothManager.DEBUG_LOG()) {
                                Log.d("LockLogReportAdapter", "no valid data, do not send broadcast");
                            }
                        } else {
                            Intent intent = new Intent("com.dorsario.lock.library.report.RESULT");
                            // Receivers read the Data object as a JSON string from the "data"
                            // extra.
                            intent.putExtra("data", dataJson.toString());
                            appContext.sendBroadcast(intent);
                        }

                    }
                }

            } catch (Exception e) {
                // Any failure, including metadata, network or JSON errors, returns false so
                // ReportManager does not delete the batch.
                isSend = false;

                if (TslBluetoothManager.DEBUG_LOG()) {
                    Log.w("LockLogReportAdapter", "upload lock log fail", e);
                }
            }
            return isSend;
        }

        @Override
        public boolean shouldUploadAll() {
            // Returning true makes ReportManager.resumeReport send either all logs or the imported
            // logs on every resume, instead of waiting for the upload interval.
            return true;
        }
    }
}
