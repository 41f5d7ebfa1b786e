/*
 * Creates and versions the terminuskeys.db database at version 6, which holds the commonkeys and
 * key_report tables used by TerminusKeysDB and KeyReportDB. A fresh database first gets commonkeys
 * from a resource statement, then rows copied from a legacy file outside the app database, then
 * every row re-encrypted by migratePasswords, and finally the key_report table. Upgrades from
 * version 4 or later keep commonkeys and rebuild key_report step by step. Anything older, and any
 * downgrade, drops both tables and starts over as on first creation.
 */
package com.dorsario.lock.library.db;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorsario.lock.library.R;

import java.io.File;

public class TerminusKeysOpenHelper extends SQLiteOpenHelper {

    private Context context;

    public TerminusKeysOpenHelper(Context context) {
        super(context, "terminuskeys.db", null, 6);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        createKeyReportTable(db);
    }

    /**
     * Order matters: legacy rows must be inserted before migratePasswords, which rewrites every
     * commonkeys row on the assumption that it is still encrypted under the device-MAC key.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(context.getString(R.string.create_table_commonkeys));
        importLegacyDatabase(db);

        migratePasswords(db);

    }

    private void createKeyReportTable(SQLiteDatabase db) {
        db.execSQL(keyReportTableSql());
    }

    @NonNull
    private static String keyReportTableSql() {
        // IF NOT EXISTS lets this statement run when the table is already present.
        String keyReport = "CREATE table IF NOT EXISTS key_report (" + "r_id Integer PRIMARY KEY AUTOINCREMENT" + " ,"
            + "create_time Integer" + " ," + "result_id Integer" + "," + "r_data TEXT" + ")";
        return keyReport;
    }

    /**
     *
     * 各版本的升级语句,按版本顺序逐个执行
     */
    private static String[][] upgradeStatements() {
        return new String[][]{
            new String[]{

            },
            new String[]{
                keyReportTableSql()
            }
        };
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //在版本4才开始支持升级
        if (oldVersion >= BASE_DATABASE_VERSION) {
            // Only a version-4 database still holds values under the old device-MAC key, so only
            // it is re-keyed.
            if (oldVersion == BASE_DATABASE_VERSION) {
                migratePasswords(db);
            }
            // key_report is always dropped before the steps run, so report rows are not kept; for
            // 4 → 6 the loop runs i = 0 (no statements) and i = 1 (recreate key_report), and for 5
            // → 6 it runs only i = 1.
            dropKeyReportTable(db);
            String[][] optArray = upgradeStatements();
            for (int i = (oldVersion - BASE_DATABASE_VERSION); i < (newVersion - BASE_DATABASE_VERSION); i++) {
                for(String opt : optArray[i]) {
                    db.execSQL(opt);
                }
            }
        } else {
            // 删除旧表后重新建表并迁移数据
            dropTables(db);
            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade discards all data and rebuilds as for a new install, including the legacy
        // import.
        dropTables(db);
        onCreate(db);
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL(context.getString(R.string.drop_table_commonkeys));
        db.execSQL(context.getString(R.string.drop_table_key_report));
    }

    private void dropKeyReportTable(SQLiteDatabase db) {
        db.execSQL(context.getString(R.string.drop_table_key_report));
    }

    private void migratePasswords(SQLiteDatabase db) {
        // The old key is this device's Bluetooth MAC without colons plus "0000"; a row with no
        // UUID in temp2 gets the MAC plus twelve zeros as its new key, which is also saved to
        // temp2.
        String noSpaceMacAddr = BluetoothAdapter.getDefaultAdapter().getAddress().replace(":", "");
        String oldTempMacAddress = noSpaceMacAddr + "0000";
        Cursor cursor = db.rawQuery("SELECT _id, pwd, indexkey, temp2 FROM commonkeys;", null);
        if(cursor == null) {
            return;
        }

        while (cursor.moveToNext()) {
            String lockMac = cursor.getString(0);
            String oldPwd = cursor.getString(1);
            String oldIndex = cursor.getString(2);
            String guestMacAddress = cursor.getString(3);
            if (TextUtils.isEmpty(guestMacAddress)) {
                guestMacAddress = noSpaceMacAddr + "000000000000";
            }

            // Each value is decrypted with the old key and re-encrypted with the row's own key; a
            // stored value that is not 16 characters throws and stops the whole migration.
            String guestDecryptPwd = TerminusKeysDB.decryptPassword(oldPwd, oldTempMacAddress);
            String realPwd = guestDecryptPwd.substring(0, 6);
            String guestPwd = TerminusKeysDB.encryptPassword(realPwd, guestMacAddress);

            String guestDecryptIndex = TerminusKeysDB.decryptPassword(oldIndex, oldTempMacAddress);
            String realLockIndex = guestDecryptIndex.substring(0, 6);
            String guestIndex = TerminusKeysDB.encryptPassword(realLockIndex, guestMacAddress);

            db.execSQL("UPDATE commonkeys SET pwd=?, indexkey=?, temp2=? WHERE _id=?;",
                new Object[]{guestPwd, guestIndex, guestMacAddress, lockMac});
        }

        cursor.close();

    }

    /**
     * First version that upgrades in place; the unqualified name in onUpgrade resolves to this
     * private field.
     */
    private static final int BASE_DATABASE_VERSION = 4;

    private void importLegacyDatabase(SQLiteDatabase db) {
        // The legacy file has the same name as the app database but lives in the directory
        // returned by getDatabaseDir.
        File dbFile = new File(new File(getDatabaseDir()), "terminuskeys.db");
        if (!dbFile.exists() || !dbFile.isFile()) {
            return;
        }

        try {
            // The transaction starts before the legacy file is opened, so a failure while opening
            // or copying rolls back every copied row and skips the delete.
            db.beginTransaction();
            SQLiteDatabase legacyDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = legacyDb.rawQuery("SELECT * FROM commonkeys;", null);
            ContentValues values = new ContentValues(15);
            int columns = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                values.clear();
                for(int i = 0; i < columns; i++) {
                    // Every column is copied by name as a string; a row that fails to insert, for
                    // example because of a column the new table lacks, is skipped, since insert
                    // reports failure through its return value.
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }

                db.insert("commonkeys", null, values);
            }
            db.setTransactionSuccessful();
            cursor.close();
            legacyDb.close();
            // The legacy file is deleted only after all rows are copied, so a later creation does
            // not import it again.
            dbFile.delete();
        } finally {
            db.endTransaction();
        }
    }

    public String getDatabaseDir() {
        String path = null;
        // Uses TSL/com.dorsario.lock/ on external storage when it is mounted, otherwise
        // TSL/com.dorsario.lock/db/ under the data directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TSL" + File.separator
                + "com.dorsario.lock" + File.separator;
        } else {
            path = Environment.getDataDirectory().getAbsolutePath() + File.separator+"TSL" + File.separator + "com.dorsario.lock"
                + "/db/";
        }
        return path;
    }


}
