/*
 * Stores open-door result records in the key_report table of the database that
 * TerminusKeysOpenHelper creates and upgrades, through one lazily created process-wide instance.
 * Records go in through insertRecord with an r_id that SQLite assigns. They come back through
 * three query methods that share queryRecords and cursorToBean. deleteRecords removes them in bulk
 * and matches them only by recordId, so it needs beans that were read back from the table, because
 * only those carry an id.
 */
package com.dorsario.lock.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dorsario.lock.library.TslBluetoothManager;
import com.dorsario.lock.library.domain.DBKeyLogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能:钥匙开门记录本地数据库
 */
public class KeyReportDB {
    /**
     * Writable handle opened once in the constructor and kept for the life of the singleton; every
     * method uses it directly.
     */
    private SQLiteDatabase database;
    private static volatile KeyReportDB instance;

    private KeyReportDB(Context ctx) {
        TerminusKeysOpenHelper dbOpenHelper = new TerminusKeysOpenHelper(ctx);
        database = dbOpenHelper.getWritableDatabase();
    }

    /**
     * Double-checked creation that locks on TerminusKeysDB.class, the same monitor
     * TerminusKeysDB.getInstance uses, so the two singletons are never built at the same time; the
     * context of the first call is the one kept.
     */
    public static KeyReportDB getInstance(Context ctx) {
        if (instance == null) {
            synchronized (TerminusKeysDB.class) {
                if (instance == null) {
                    instance = new KeyReportDB(ctx);
                }
            }
        }
        return instance;
    }


    /**
     * recordId is left out so that SQLite fills r_id from its AUTOINCREMENT key.
     */
    private ContentValues toContentValues(DBKeyLogBean logBean) {
        ContentValues values = new ContentValues();
        values.put("create_time", logBean.createTime);
        values.put("result_id", logBean.result);
        values.put("r_data", logBean.data);
        return values;
    }

    //id 自增
    public void insertRecord(DBKeyLogBean bean) {
        ContentValues cv = toContentValues(bean);

        try {
            // Failures are only printed, so the caller gets no sign that the row was not stored.
            database.insert("key_report", null, cv);
        }catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Largest r_id comes first, which means the most recently inserted rows because r_id is
     * AUTOINCREMENT; num = 5 gives at most the five newest.
     */
    public ArrayList<DBKeyLogBean> getRecentRecords(int num) {
        return queryRecords("SELECT * FROM " + "key_report" + " ORDER BY " + "r_id" + " DESC LIMIT " + num);
    }

    public ArrayList<DBKeyLogBean> getRecordsOrderedByTime() {
        return queryRecords("select * from " + "key_report" + " order by " + "create_time" + " asc");
    }

    public ArrayList<DBKeyLogBean> getRecordsOrderedByResult() {
        return queryRecords("select * from " + "key_report" + " order by " + "result_id" + " desc");
    }

    /**
     * Any exception is printed and ends the scan, so the result may be empty or hold only the rows
     * read so far; the cursor is closed either way.
     */
    private ArrayList<DBKeyLogBean> queryRecords(String sql) {
        Cursor cursor = null;
        ArrayList<DBKeyLogBean> resultList = new ArrayList<DBKeyLogBean>();

        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                DBKeyLogBean recordsBean = cursorToBean(cursor);
                resultList.add(recordsBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;

    }


    /**
     * Column lookups by name rely on SELECT * returning all four key_report columns.
     */
    private DBKeyLogBean cursorToBean(Cursor cursor) {
        DBKeyLogBean logBean = new DBKeyLogBean();
        logBean.recordId = cursor.getInt(cursor.getColumnIndex("r_id"));
        logBean.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        logBean.result = cursor.getInt(cursor.getColumnIndex("result_id"));
        logBean.data = cursor.getString(cursor.getColumnIndex("r_data"));
        return logBean;
    }


    /**
     * All deletes run in one transaction, so if any statement throws SQLiteException,
     * endTransaction runs without the success mark and every delete in the batch is rolled back;
     * null or empty lists return at once.
     */
    public synchronized void deleteRecords(List<DBKeyLogBean> records) {
        if (records == null || records.size() <= 0) {
            return;
        }

        try {
            database.beginTransaction();

            for (int i = 0; i < records.size(); i++) {
                DBKeyLogBean recordsBean = records.get(i);
                deleteRecordById(recordsBean.recordId);
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Builds, for example, delete from key_report where r_id = 12; the id is an int, so it is
     * appended as a plain number.
     */
    private void deleteRecordById(int id) {
        StringBuffer sql = new StringBuffer("delete from ");

        sql.append("key_report").
            append(" where ").
            append("r_id").
            append(" = ").
            append(id);

        database.execSQL(sql.toString());
        if(TslBluetoothManager.DEBUG_LOG()) {
            Log.w("KeyReportDB", sql.toString());
        }
    }
}
