/*
 * Creates and maintains a local SQLite database holding two tables: office records keyed by id,
 * and key entries with no primary key. The tables are created once, when the database file is
 * first made. Raising the version leaves the schema and rows as they are. A downgrade drops both
 * tables and recreates them empty.
 */
package com.dorsario.lock.library.remote.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LockDatabaseHelper extends SQLiteOpenHelper {

    public LockDatabaseHelper(Context context, String name, int version) {
        // Passing null as the cursor factory makes SQLite use its default cursors.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each create step catches its own exception, so a failure on office_info does not stop
        // key_list from being created.
        createOfficeInfoTable(db);
        createKeyListTable(db);
    }

    private void createOfficeInfoTable(SQLiteDatabase db) {
        try{
            //官邸表
            db.execSQL("CREATE table IF NOT EXISTS office_info (id TEXT PRIMARY KEY  ,name TEXT,type Integer,parent_id TEXT,b_id TEXT,b_name TEXT,f_id TEXT,f_name TEXT,v_address TEXT,v_phone TEXT,v_lat REAL,v_log REAL,is_admin Integer,is_inviting Integer,key_count Integer,temp1 TEXT,temp2 Integer,temp3 TEXT,temp4 Integer)");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void createKeyListTable(SQLiteDatabase db) {
        try{
            //钥匙列表
            db.execSQL("CREATE table IF NOT EXISTS key_list (id TEXT ,name TEXT,type Integer,source Integer,cipher TEXT,is_shareable Integer,key_group TEXT,key_enalbe Integer,last_time Integer,key_mac TEXT,auth_type Integer,start_time Integer,end_time Integer,user_from TEXT,user_from_name TEXT,sort Integer,state Integer,lock_code TEXT,is_show Integer,create_time Integer,group_id Integer,group_name TEXT,temp1 TEXT,temp2 TEXT,temp3 Integer,temp4 Integer,flag Integer)");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An empty upgrade keeps existing tables and rows unchanged when the version number rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists key_list");
        db.execSQL("drop table if exists office_info");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // Dropping first is required because the create statements use IF NOT EXISTS and would
            // otherwise keep the old tables and their rows.
            dropAllTables(db);
            onCreate(db);
        }
    }


}
