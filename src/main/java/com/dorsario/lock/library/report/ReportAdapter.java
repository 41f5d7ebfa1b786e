/*
 * Contract for storing, loading, uploading and deleting one kind of Parcelable log. ReportManager
 * calls it to batch uploads and deletes only what uploaded.
 */
package com.dorsario.lock.library.report;

import android.os.Parcelable;

import java.util.List;

public interface ReportAdapter<T extends Parcelable> {
    /*添加锁日志*/
    void addLog(T log);

    /*返回多少条日志*/
    List<T> loadLogs(int count);
    List<T> loadAllLogs();
    List<T> loadImportedLogs();
    boolean uploadLogs(List<T> lock);
    boolean shouldUploadAll();
    boolean shouldUpload(long timestamp, int networkType);
    void deleteLogs(List<T> reportLists);
}
