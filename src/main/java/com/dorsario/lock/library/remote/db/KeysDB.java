/*
 * Stores and reads door keys and the villages and houses they belong to, in two tables of one
 * SQLite database held by a process-wide singleton. key_list gets rows from three paths: phone
 * keys copied from TerminusKeysDB by mergeTerminusKey (source 1), remote key lists through
 * insertRemoteKey (source 2 or 4), and village syncs through insertVillages (source 3, tagged with
 * key_group set to the house id). office_info holds both villages (parent_id null) and houses
 * (parent_id set to the village id), and each house keeps its key ids as a quoted list in temp1.
 * Readers rebuild beans through cursorToKey, cursorToVillage and cursorToHouse, and every method
 * shares the single database handle opened in the constructor.
 */
package com.dorsario.lock.library.remote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorsario.lock.library.db.TerminusKeysDB;
import com.dorsario.lock.library.remote.bean.HouseBean;
import com.dorsario.lock.library.remote.bean.KeyBean;
import com.dorsario.lock.library.remote.bean.KeyConstant;
import com.dorsario.lock.library.remote.bean.LockAuth;
import com.dorsario.lock.library.remote.bean.VillageBean;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class KeysDB {

    /**
     * Every key read and write goes to this table, and the read queries group by id so each id
     * yields one KeyBean even when several rows share it.
     */
    public final static String TABLE_KEY_LIST = "key_list";

    /**
     * Application context, so the singleton never holds on to an Activity; cursorToKey passes it
     * to Utils.isBLEDevice.
     */
    private Context context;
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile KeysDB instance;
    /**
     * Opened once in the constructor and shared by every method; nothing in this class reopens it
     * after close().
     */
    private SQLiteDatabase database;
    /**
     * One table for two levels: rows with a null parent_id are villages, and rows whose parent_id
     * holds a village id are that village's houses.
     */
    public final static String TABLE_VILLAGE = "office_info";

    private KeysDB(Context context) {
        this.context = context.getApplicationContext();
        LockDatabaseHelper dbHelper = new LockDatabaseHelper(this.context,
                "terminus.db", 1);
        // The writable handle is kept for the life of the singleton, so every query and
        // transaction below runs on this same connection.
        this.database = dbHelper.getWritableDatabase();
    }

    /**
     * Only the first caller's context builds the instance; the context passed on later calls is
     * ignored.
     */
    public static KeysDB getInstance(Context context) {
        if (instance == null) {
            synchronized (KeysDB.class) {
                if (instance == null) {
                    instance = new KeysDB(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * instance is not reset here, so getInstance keeps returning this object with its closed
     * handle.
     */
    public void close() {
        database.close();
    }

    /**
     * Writes one village key as a source 3 row whose key_group is the house id. Returns the new
     * row id cast to int, or 0 when authBean is null or the insert throws.
     */
    public int insertKey(LockAuth authBean, String groupId) {
        if (authBean == null)
            return 0;

        int result = 0;
        ContentValues values = new ContentValues();
        values.put("id", authBean.id);
        values.put("name", authBean.alias);
        values.put("type", authBean.type);
        values.put("source", 3);
        // Ciphers of type above 90 are stored in the form Utils.decodeCipher returns, and other
        // types are stored as received; for example, type 96 is decoded and type 6 is kept raw.
        if (authBean.type > 90) {
            values.put("cipher", Utils.decodeCipher(authBean.cipher));
        } else {
            values.put("cipher", authBean.cipher);
        }
        values.put("is_shareable", authBean.isShareable);
        // key_group ties the key to its house; deleteVillageKey and deleteHouseWidth delete by
        // this value.
        values.put("key_group", groupId);
        // The column is spelled key_enalbe in every query in this class, so any rename has to
        // change them all together.
        values.put("key_enalbe", 1);
        values.put("auth_type", authBean.authType);
        values.put("start_time", authBean.startTime);
        values.put("end_time", authBean.endTime);
        values.put("user_from", authBean.userFromMobile);
        values.put("user_from_name", authBean.userFromName);
        values.put("sort", authBean.sort);
        values.put("state", authBean.state);
        values.put("lock_code", authBean.lockCode);
        values.put("create_time", authBean.createTime);
        values.put("is_show", authBean.isShow);
        values.put("group_id", authBean.groupId);
        values.put("group_name", authBean.groupName);	
        // Bit 0 of flag marks check-in keys; getAttendanceKeys selects on flag & 1 and cursorToKey
        // turns it back into isNeedCheckIn.
        values.put("flag",authBean.isNeedCheckIn ? 1 :0);


        try {
            // CONFLICT_NONE adds no replace step, which is why insertVillageRemoteKeys calls
            // deleteVillageKey for the same id and group first.
            result = (int) database.insertWithOnConflict(TABLE_KEY_LIST, null, values, SQLiteDatabase.CONFLICT_NONE);
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes one remote key without key_group or flag. Returns the row id cast to int, 0 for a
     * null key, and -1 when SQLiteDatabase.insert reports an error.
     */
    public int insertKey(KeyBean key) {
        if (key == null) {
            return 0;
        }
        int result = 0;
        ContentValues values = new ContentValues();
        values.put("id", key.id);
        values.put("name", key.name);
        values.put("type", key.type);

        // AUTH_TYPE_KEY_FOREVER keys get source 4 and every other auth type gets 2. Only source 2
        // rows are swept by insertRemoteKey and removed by logOut, so source 4 rows remain through
        // both.
        if (key.authType == KeyConstant.AUTH_TYPE_KEY_FOREVER) {
            values.put("source", 4);
        }else {
            values.put("source", 2);
        }
        if (key.type > 90) {
            values.put("cipher", Utils.decodeCipher(key.cipher));
        } else {
            values.put("cipher", key.cipher);
        }
        values.put("is_shareable", key.isShareable);
        values.put("key_mac", key.mac);
        values.put("key_enalbe", 1);
        // Stamping last_time with now puts a newly inserted key first in every query ordered by
        // last_time desc.
        values.put("last_time", System.currentTimeMillis());

        values.put("auth_type", key.authType);
        values.put("start_time", key.startTime);
        values.put("end_time", key.endTime);
        values.put("user_from", key.userFrom);
        values.put("user_from_name", key.userFromName);
        values.put("sort", key.remoteSort);
        values.put("state", key.remoteState);
        values.put("lock_code", key.remoteChipId);
        // New remote keys always start visible; updateKey also writes is_show 1, so a key hidden
        // with setVillageKeyShow shows again after the next remote sync.
        values.put("is_show", 1);
        values.put("create_time", key.createTime);
        values.put("group_id", key.groupId);
        values.put("group_name", key.groupName);

        try {
            result = (int) database.insert(TABLE_KEY_LIST, null, values);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
	

    /**
     * Runs the delete and all reinserts in one transaction, so an exception from any insert rolls
     * back the delete as well and the old source 1 rows remain.
     */
    public void mergeTerminusKey() {
        // key_list has no key to replace on: the phone's keys (source 1) are put in afresh each time
        database.beginTransaction();
        try {
            // Deleting first makes keys that are no longer in TerminusKeysDB drop out instead of
            // lingering.
            database.delete(TABLE_KEY_LIST, "source = ?", new String[]{"1"});
            for (PairLockResponse key : TerminusKeysDB.getInstance(context).getKeyBeans()) {
                insertKeyFromSDK(key);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Maps one paired lock to a source 1 row, keyed by its chip id, with an empty cipher.
     * CONFLICT_REPLACE lets a row with the same id take the old row's place when the table's
     * constraints clash.
     */
    public void insertKeyFromSDK(PairLockResponse pairResponse) {
        ContentValues values = new ContentValues();
        values.put("key_mac",pairResponse.getLockMacAddress());
        values.put("id",pairResponse.getChipId());
        values.put("name",pairResponse.getName());
        values.put("type",pairResponse.getLockCategory());
        values.put("source",1);
        values.put("cipher","");
        values.put("is_shareable",0);
        values.put("last_time", System.currentTimeMillis());
        values.put("key_enalbe",1);
        values.put("is_show",1);
        // Together with source 1, auth_type -1 makes cursorToKey skip every remote-only column for
        // this row.
        values.put("auth_type",-1);
        database.insertWithOnConflict(TABLE_KEY_LIST,null,values,SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sync by mark and sweep: every source 2 row is marked disabled, each key from the server is
     * updated or inserted with key_enalbe 1, and rows still disabled are deleted. For example,
     * local keys A and B with server keys B and C end with A deleted, B updated and C inserted.
     * The returned sum adds update counts to insert row ids, so it is not a count of keys.
     */
    public int insertRemoteKey(List<LockAuth> authBeens) {
        disableRemoteKeys();
        int result = 0;
        if (authBeens != null) {
            for (int i =0; i <authBeens.size();i++) {
                LockAuth auth = authBeens.get(i);
                // getKeyById returns null when no row has this id, which sends the key down the
                // insert branch.
                KeyBean localKey = getKeyById(auth.id);
                // When the stored authType differs, a second row with the same id is inserted
                // rather than the old one rewritten.
                if (localKey != null && localKey.authType == auth.authType) {
                    result += updateKey(new KeyBean(auth));
                } else {
                    result += insertKey(new KeyBean(auth));
                }
            }
        }

        // Must run after the loop: only rows the loop did not re-enable are still at key_enalbe 0.
        deleteRemoteKeys();
        return result;
    }

    /**
     * Matches on id alone, so every row with that id is rewritten whatever its source. name,
     * key_mac and last_time keep their stored values. Returns the number of rows changed, or 0 on
     * failure.
     */
    private int updateKey(KeyBean key) {
        int result = 0;
        ContentValues values = new ContentValues();
        values.put("type", key.type);
        if (key.authType == KeyConstant.AUTH_TYPE_KEY_FOREVER) {
            values.put("source", 4);
        }else {
            values.put("source", 2);
        }
        if (key.type > 90) {
            values.put("cipher", Utils.decodeCipher(key.cipher));
        } else {
            values.put("cipher", key.cipher);
        }
        values.put("is_shareable", key.isShareable);
        values.put("key_enalbe", 1);
        values.put("auth_type", key.authType);
        values.put("start_time", key.startTime);
        values.put("end_time", key.endTime);
        values.put("user_from", key.userFrom);
        values.put("user_from_name", key.userFromName);
        values.put("sort", key.remoteSort);
        values.put("state", key.remoteState);
        values.put("lock_code", key.remoteChipId);
        values.put("is_show", 1);
        values.put("create_time", key.createTime);
        values.put("group_id", key.groupId);
        values.put("group_name", key.groupName);
        try {
            // Setting key_enalbe to 1 here is what spares this row from the sweep in
            // deleteRemoteKeys.
            result = database.update(TABLE_KEY_LIST, values, "id=?", new String[]{String.valueOf(key.id)});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Renames every row with this id and returns how many matched, 0 when none.
     */
    public int updateKeyName(String keyId, String keyName) {
        int result = 0;
        ContentValues values = new ContentValues();
        values.put("name", keyName);

        try {
            result = database.update(TABLE_KEY_LIST, values, "id=?", new String[]{String.valueOf(keyId)});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Moves the key to the front of the lists that sort by last_time desc, such as getLocalKeys,
     * getKeys and getKeysByType.
     */
    public int updateKeyLastTime(String keyId) {
        int result = 0;
        ContentValues values = new ContentValues();
        values.put("last_time", System.currentTimeMillis());

        try {
            result = database.update(TABLE_KEY_LIST, values, "id=?", new String[]{String.valueOf(keyId)});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always returns 0, since execSQL reports no row count; it removes only source 2 rows still
     * left disabled by disableRemoteKeys.
     */
    private int deleteRemoteKeys() {
        int result = 0;
        try {
            database.execSQL("delete from "+TABLE_KEY_LIST+" where key_enalbe=0 and source = 2");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Marks every source 2 row disabled so that the sweep after the sync can find the ones the
     * server no longer sends; the return value is always 0.
     */
    private int disableRemoteKeys() {
        int result = 0;
        ContentValues values = new ContentValues();
        values.put("key_enalbe", 0);
        try {
            database.execSQL("update "+ TABLE_KEY_LIST+" set key_enalbe=0 where source=2");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes every row with this id, whatever its source or group, and returns the count.
     */
    public int deleteKey(String keyId) {
        int result = 0;
        try {
           result = database.delete(TABLE_KEY_LIST,"id=?",new String[]{String.valueOf(keyId)});
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches the stored key_mac column; insertKey(LockAuth) never writes that column, so source 3
     * village keys are not matched here.
     */
    public int deleteKeyByMac(String deviceAddress) {
        int result = 0;
        try {
            result = database.delete(TABLE_KEY_LIST,"key_mac=?",new String[]{String.valueOf(deviceAddress)});
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first row found for this mac, or null when there is none or the query throws.
     */
    public KeyBean getKeyByMac(String lockMacAddress) {
        KeyBean key = null;
        String sql = "select * from "+TABLE_KEY_LIST+" where key_mac=? group by id";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(lockMacAddress)});
            if (cursor.moveToNext()) {
                key = cursorToKey(cursor);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return key;
    }

    /**
     * Returns one key for the id or null; insertRemoteKey uses it to choose between update and
     * insert.
     */
    public KeyBean getKeyById(String keyId) {
        KeyBean key = null;
        String sql = "select * from "+TABLE_KEY_LIST+" where id=? group by id";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(keyId)});
            if (cursor.moveToNext()) {
                key = cursorToKey(cursor);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return key;
    }

    /**
     * All keys with type below 95, hidden ones included, newest last_time first.
     */
    public ArrayList<KeyBean> getLocalKeys() {
        String sql = "select * from "+TABLE_KEY_LIST+" where type < 95  group by id order by last_time desc";
        return queryKeys(sql);
    }

    /**
     * Only the four listed types, newest last_time first, with no is_show filter.
     */
    public ArrayList<KeyBean> getLocalPromptKeys() {
        String sql = "select * from "+TABLE_KEY_LIST+" where type in(0,6,96,97) group by id order by last_time desc";
        return queryKeys(sql);
    }

    /**
     * Only type 95 keys, with no is_show filter and no ordering.
     */
    public ArrayList<KeyBean> getRemoteKeys() {
        String sql = "select * from "+TABLE_KEY_LIST+" where type = 95 group by id";
        return queryKeys(sql);
    }

    /**
     * Only visible keys, of every type and source, newest last_time first.
     */
    public ArrayList<KeyBean> getKeys() {
        String sql = "select * from "+TABLE_KEY_LIST +" where is_show = 1 group by id order by last_time desc";
        return queryKeys(sql);
    }

    /**
     * Keys whose flag has bit 0 set, hidden ones included, in no set order.
     */
    public ArrayList<KeyBean> getAttendanceKeys() {
        String sql = "select * from "+TABLE_KEY_LIST + " where flag & 1 > 0 group by id";
        return queryKeys(sql);
    }

    /**
     * Uses the first attendance key only; with no ordering in that query, which key comes first is
     * not fixed when several match.
     */
    public VillageBean getAttendanceVillage() {
        List<KeyBean> keys = getAttendanceKeys();
        if (keys != null && keys.size() > 0) {
           // getVillageByKey needs key.houseId, which cursorToKey fills only for rows that are not
           // source 1 and have auth_type 0 or more.
           return getVillageByKey(keys.get(0));
        }
        return null;
    }

    /**
     * Returns null for no arguments; otherwise the ints are joined into the IN list, so (6, 96)
     * gives type in(6,96). Only visible keys, newest last_time first.
     */
    public ArrayList<KeyBean> getKeysByType(int... keyType) {
        if (keyType == null || keyType.length == 0) {
            return null;
        }
        String typeString = keyType[0]+"";
        if (keyType.length > 1) {
            for (int i = 1;i < keyType.length;i++) {
                typeString+=","+keyType[i];
            }
        }
        String sql = "select * from "+TABLE_KEY_LIST+" where type in("+typeString+")  and is_show = 1  group by id order by last_time desc ";
        return queryKeys(sql);
    }

    /**
     * Returns an empty list when no row matches and null only when rawQuery itself throws, because
     * the list is created after the query.
     */
    private ArrayList<KeyBean> queryKeys(String sql) {
        ArrayList<KeyBean> keys = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            keys = new ArrayList<KeyBean>();
            while (cursor.moveToNext()) {
                keys.add(cursorToKey(cursor));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keys;
    }

    /**
     * 将游标当前行转换为钥匙数据
     *
     * @param cursor
     * @return
     */
    private KeyBean cursorToKey(Cursor cursor) {
        KeyBean bean = new KeyBean();
        bean.id = cursor.getString(cursor.getColumnIndex("id"));
        bean.name = cursor.getString(cursor.getColumnIndex("name"));
        bean.type = cursor.getInt(cursor.getColumnIndex("type"));
        bean.cipher = cursor.getString(cursor.getColumnIndex("cipher"));
        // Any positive stored value counts as shareable; 0 or null leaves the default.
        if (cursor.getInt(cursor.getColumnIndex("is_shareable")) > 0) {
            bean.isShareable = true;
        }
        bean.mac = cursor.getString(cursor.getColumnIndex("key_mac"));
        // Only source 1 rows are marked as phone keys, whatever their type.
        if(cursor.getInt(cursor.getColumnIndex("source"))== 1) {
            bean.isTerminusKey = true;
        }
        //非远程锁的auth_type都是-1
        bean.authType = cursor.getInt(cursor.getColumnIndex("auth_type"));
        // The remote-only columns are read only for rows that are not source 1 and have auth_type
        // 0 or more; a phone key (source 1, auth_type -1) keeps the defaults.
        if (!bean.isTerminusKey && bean.authType >= 0) {
            bean.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
            bean.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
            bean.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            bean.userFrom = cursor.getString(cursor.getColumnIndex("user_from"));
            bean.userFromName = cursor.getString(cursor.getColumnIndex("user_from_name"));
            bean.remoteSort = cursor.getInt(cursor.getColumnIndex("sort"));
            bean.remoteState = cursor.getInt(cursor.getColumnIndex("state"));
            bean.remoteChipId = cursor.getString(cursor.getColumnIndex("lock_code"));
            bean.groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
            bean.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
            if ((cursor.getInt(cursor.getColumnIndex("flag")) & 1) != 0) {
                bean.isNeedCheckIn = true;
            }
            // Rows written by insertKey(KeyBean) carry no key_group, so for them houseId comes
            // back null.
            bean.houseId = cursor.getString(cursor.getColumnIndex("key_group"));
            // This overwrites the key_mac value read above with the address taken from the stored
            // cipher, which for types above 90 is the decoded form.
            bean.mac = Utils.resolveRemoteCipher(bean.cipher).getmLockAddress();
        }
        if (cursor.getInt(cursor.getColumnIndex("is_show")) > 0) {
            bean.isShow = true;
        }
        // Runs after the possible overwrite, so the check uses the cipher-derived address for
        // remote rows.
        bean.isBLEDevice = Utils.isBLEDevice(context, bean.mac);
        return bean;
    }

    /**
     * Counts distinct ids over the whole table, hidden keys and every source included; returns 0
     * when the query throws.
     */
    public int getKeysCount() {
        int count = 0;
        Cursor cursor =null;
        try {
            cursor = database.rawQuery("select count(distinct(id)) from "+TABLE_KEY_LIST, null);
            if(cursor.moveToNext()) {
                count = cursor.getInt(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Full replace: clears source 3 keys and all office_info rows, then writes each village.
     * Returns the last village's result, or -1 for a null or empty list, in which case the tables
     * are still cleared. The inner methods open nested transactions, and one that ends without
     * success makes the outer transaction roll back as a whole.
     */
    public synchronized int insertVillages(List<VillageBean> villageInfos) {
        int result = 0;
        // 清空与重新写入在同一事务中，读钥匙的一方看到的总是完整的旧数据或新数据
        database.beginTransaction();
        try {
            clearLocalVillages();
            if (villageInfos !=null && villageInfos.size() != 0) {
                for (int i = 0; i < villageInfos.size(); i++) {
                    // Each pass overwrites result, so only the last village's outcome is returned.
                    result = insertVillageBean(villageInfos.get(i));
                }
            } else {
                result = -1;
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Writes the village's houses and keys first, then drops any row with the village id and
     * inserts the village row. Returns that insert's row id; on an exception it returns whatever
     * result held and ends its nested transaction without success.
     */
    public synchronized int insertVillageBean(VillageBean villageBean) {
        int result = 0;
        ContentValues values = new ContentValues();
        values.put("id", villageBean.id);
        values.put("name", villageBean.name);
        values.put("type", villageBean.type);
        values.put("v_lat", villageBean.latitude);
        values.put("v_log", villageBean.longitude);
        values.put("b_name", villageBean.provinceName);
        values.put("f_name", villageBean.cityName);
        values.put("v_address", villageBean.address);
        values.put("v_phone", villageBean.contactNumber);
        try {
            this.database.beginTransaction();

            // A null houses list throws inside insertHouses, is caught below, and the method
            // returns 0.
            result = insertHouses(villageBean.houses, villageBean.id);
            // Deleting by id first means a resent village replaces its old row instead of adding a
            // second one.
            deleteVillage(villageBean.id);

            result = (int) database.insert(TABLE_VILLAGE, null, values);
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            this.database.endTransaction();
        }
        return result;
    }

    /**
     * 处理某个小区里的门牌信息
     * @param houseInfos
     * @return
     */
    public synchronized int insertHouses(List<HouseBean> houseInfos, String villageId) {
        // Returns the row id of the last house written, or 0 for an empty list; a null list
        // throws.
        int result = 0;
        for (int i = 0; i < houseInfos.size(); i++) {
            result = insertHouseBean(houseInfos.get(i), villageId);
        }
        return result;
    }

    /**
     * Writes one house row under its village and replaces that house's source 3 keys. Returns the
     * house row id, or -1 when SQLiteDatabase.insert reports an error.
     */
    public synchronized int insertHouseBean(HouseBean houseBean, String villageId) {
        ContentValues values = new ContentValues();
        values.put("id", houseBean.id);
        values.put("name", houseBean.name);
        values.put("key_count", houseBean.keyCount);
        values.put("b_id", houseBean.buildingId);
        values.put("b_name", houseBean.buildingName);
        values.put("f_id", houseBean.floorId);
        values.put("f_name", houseBean.floorName);
        // Booleans are stored as 0 or 1; cursorToHouse reads any positive value back as true.
        if (houseBean.isAdmin) {
            values.put("is_admin", 1);
        } else {
            values.put("is_admin", 0);
        }

        if (houseBean.isInviting) {
            values.put("is_inviting", 1);
        } else {
            values.put("is_inviting", 0);
        }

        values.put("v_address", houseBean.address);
        values.put("parent_id", villageId);
        StringBuilder tem = new StringBuilder();
        // A house with no keys leaves temp1 unset, and getKeysByHouseId then builds id IN (null ),
        // which matches no row.
        if (houseBean.keys.size() > 0) {
            for (LockAuth auth : houseBean.keys) {
                // Each id is wrapped in double quotes, so ids 12 and 34 give "12","34", which
                // getKeysByHouseId pastes straight into its IN list.
                tem.append('"').append(auth.id).append('"').append(",");//temp1
            }
            // Dropping the last character removes the trailing comma.
            values.put("temp1",tem.substring(0,tem.length()-1));
        }

        // Removes any earlier row with this house id so the insert below does not add a duplicate.
        deleteVillage(houseBean.id);
        // Keys are written before the house row, each one deleted first within this house's
        // key_group and then inserted again.
        insertVillageRemoteKeys(houseBean.keys,houseBean.id);

        return (int) database.insert(TABLE_VILLAGE, null, values);
    }

    /**
     * For every auth, the matching source 3 row in this group is deleted and then reinserted, so a
     * resent key replaces itself. Returns the last insert's result, or 0 for an empty list.
     */
    public int insertVillageRemoteKeys(List<LockAuth> authBeens,String keyGroupId) {
        int result = 0;
        for (int i = 0 ; i < authBeens.size();i++) {
            LockAuth auth = authBeens.get(i);
            deleteVillageKey(keyGroupId,auth.id);
            result = insertKey(auth,keyGroupId);
        }

        return result;
    }

    /**
     * Loads every village with its houses via queryHousesByVillageId, which reads no keys, so
     * keyCount stays as stored and keyBeanList stays unset.
     */
    public ArrayList<VillageBean> getVillagesWithoutKeys() {
        String sql = "select * from " + TABLE_VILLAGE + " where parent_id is null";
        Cursor cursor = null;
        ArrayList<VillageBean> villageBeans = new ArrayList<VillageBean>();
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext())

            {
                VillageBean village = cursorToVillage(cursor);
                village.houses = queryHousesByVillageId(village.id);
                villageBeans.add(village);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return villageBeans;
    }

    /**
     * Only villages with at least one admin or inviting house are returned, but each comes with
     * all its houses, each carrying only its visible keys.
     */
    public ArrayList<VillageBean> getMyVillages() {
        String sql = "select * from " + TABLE_VILLAGE + " where parent_id is null and id in ( select parent_id from " + TABLE_VILLAGE + " where is_admin = 1 or is_inviting = 1)";
        Cursor cursor = null;
        ArrayList<VillageBean> villageBeans = new ArrayList<VillageBean>();
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext())

            {
                VillageBean village = cursorToVillage(cursor);
                village.houses = getHouseByVillageId(village.id, true);
                villageBeans.add(village);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return villageBeans;
    }

    /**
     * Same as getVillagesWithHouses(true): every village, with each house holding only its visible
     * keys.
     */
    public ArrayList<VillageBean> getVillagesWithHouses() {
        String sql = "select * from " + TABLE_VILLAGE + " where parent_id is null";
        Cursor cursor = null;
        ArrayList<VillageBean> villageBeans = new ArrayList<VillageBean>();
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                VillageBean village = cursorToVillage(cursor);
                village.houses = getHouseByVillageId(village.id, true);
                villageBeans.add(village);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return villageBeans;
    }


    /**
     * isGetSoftKeys true keeps only keys with is_show 1; false loads every key listed in each
     * house's temp1.
     */
    public ArrayList<VillageBean> getVillagesWithHouses(boolean isGetSoftKeys) {
        String sql = "select * from " + TABLE_VILLAGE + " where parent_id is null";
        Cursor cursor = null;
        ArrayList<VillageBean> villageBeans = new ArrayList<VillageBean>();
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                VillageBean village = cursorToVillage(cursor);
                village.houses = getHouseByVillageId(village.id,isGetSoftKeys);
                villageBeans.add(village);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return villageBeans;
    }

    /**
     * Rebuilds house rows without touching key_list, so keyBeanList is never filled here.
     */
    private ArrayList<HouseBean> queryHousesByVillageId(String villageId) {
        String sql = "select * from " + TABLE_VILLAGE + " where parent_id = ?";
        Cursor cursor = null;
        ArrayList<HouseBean> houses = new ArrayList<HouseBean>();
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(villageId)});
            while (cursor.moveToNext()) {
                HouseBean houseBean = cursorToHouse(cursor);
                houses.add(houseBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return houses;
    }

    /**
     * keyCount is replaced by the number of keys found, so a house listing three keys with one
     * hidden reports 2 when isGetSoftKeys is true and 3 when it is false.
     */
    public ArrayList<HouseBean> getHouseByVillageId(String villageId,boolean isGetSoftKeys) {
        String sql = "select * from " + TABLE_VILLAGE + " where parent_id = ?";
        Cursor cursor = null;
        ArrayList<HouseBean> houses = new ArrayList<HouseBean>();
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(villageId)});
            while (cursor.moveToNext()) {
                HouseBean houseBean = cursorToHouse(cursor);
                ArrayList<KeyBean> keys = getKeysByHouseId(houseBean.keyIds,isGetSoftKeys);
                houseBean.keyBeanList = keys ;
                houseBean.keyCount = keys.size();
                houses.add(houseBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return houses;
    }



    /**
     * The subquery finds the house row by key.houseId and then the row named by its parent_id; the
     * result is null when houseId is null or either row is missing.
     */
    public VillageBean getVillageByKey(KeyBean key) {
        VillageBean village = null;
        String sql = "select * from " + TABLE_VILLAGE + " where id =(select parent_id from " + TABLE_VILLAGE + " where id = ?)";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(key.houseId)});
            if (cursor.moveToNext()) {
                village = cursorToVillage(cursor);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return village;
    }

    //id,name,type,v_phone,v_address,v_lat,v_log,b_id,b_name,f_id,f_name
    private VillageBean cursorToVillage(Cursor cursor) {
        VillageBean villageBean = new VillageBean();
        villageBean.id = cursor.getString(cursor.getColumnIndex("id"));
        villageBean.name = cursor.getString(cursor.getColumnIndex("name"));
        villageBean.type = cursor.getInt(cursor.getColumnIndex("type"));
        villageBean.address = cursor.getString(cursor.getColumnIndex("v_address"));
        // Village rows reuse b_name and f_name for province and city, while house rows use the
        // same columns for building and floor names.
        villageBean.latitude = cursor.getFloat(cursor.getColumnIndex("v_lat"));
        villageBean.longitude = cursor.getFloat(cursor.getColumnIndex("v_log"));
        villageBean.provinceName = cursor.getString(cursor.getColumnIndex("b_name"));
        villageBean.cityName = cursor.getString(cursor.getColumnIndex("f_name"));
        villageBean.contactNumber = cursor.getString(cursor.getColumnIndex("v_phone"));
        return villageBean;
    }

    /**
     * Leaves keyBeanList empty and keeps keyIds as the raw temp1 text; callers that need keys pass
     * keyIds to getKeysByHouseId.
     */
    private HouseBean cursorToHouse(Cursor cursor) {
        HouseBean houseBean = new HouseBean();
        houseBean.id = cursor.getString(cursor.getColumnIndex("id"));
        houseBean.name = cursor.getString(cursor.getColumnIndex("name"));
        houseBean.keyCount = cursor.getInt(cursor.getColumnIndex("key_count"));
        houseBean.buildingId = cursor.getString(cursor.getColumnIndex("b_id"));
        houseBean.buildingName = cursor.getString(cursor.getColumnIndex("b_name"));
        houseBean.floorId = cursor.getString(cursor.getColumnIndex("f_id"));
        houseBean.floorName = cursor.getString(cursor.getColumnIndex("f_name"));
        if (cursor.getInt(cursor.getColumnIndex("is_admin")) > 0) {
            houseBean.isAdmin = true;
        }
        if (cursor.getInt(cursor.getColumnIndex("is_inviting")) > 0) {
            houseBean.isInviting = true;
        }
        houseBean.address = cursor.getString(cursor.getColumnIndex("v_address"));
        houseBean.keyIds = cursor.getString(cursor.getColumnIndex("temp1"));
        return houseBean;
    }

    /**
     * Deletes any office_info row with this id, village or house alike, and returns the count.
     */
    private int deleteVillage(String villageId) {
        int result = 0;
        try {
            result = database.delete(TABLE_VILLAGE, "id=?", new String[]{String.valueOf(villageId)});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void deleteVillageKey(String keyGroup,String keyId) {
        // Only source 3 rows in the given house group are removed, so a source 1, 2 or 4 row with
        // the same id stays.
        String sql = "delete from " + TABLE_KEY_LIST + " where id = ? and key_group = ? and source = '3'";
        try {
            database.execSQL(sql, new Object[]{String.valueOf(keyId), String.valueOf(keyGroup)});
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes a house and every key in its key_group, of any source, in one transaction. When the
     * passed village lists exactly one house, the village row goes as well; this uses the bean's
     * list, not the table. An SQLiteException rolls the whole step back.
     */
    public void deleteHouseWidth(VillageBean village,String houseId) {
        String deleteHouse = "delete from " + TABLE_VILLAGE + " where id = ?";
        String deleteKeys = "delete from " + TABLE_KEY_LIST + " where key_group = ?";
        try {
            this.database.beginTransaction();
            if (village.houses.size() == 1) {
                String deleteVillage = "delete from " + TABLE_VILLAGE + " where id = ?";
                database.execSQL(deleteVillage, new Object[]{String.valueOf(village.id)});
            }
            database.execSQL(deleteHouse, new Object[]{String.valueOf(houseId)});
            database.execSQL(deleteKeys, new Object[]{String.valueOf(houseId)});
            this.database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }finally {
            this.database.endTransaction();
        }
    }

    /**
     * keyIds is pasted into the SQL as it stands, in the quoted comma form insertHouseBean writes.
     * There is no group by, so an id held by several rows yields one KeyBean per row.
     */
    public ArrayList<KeyBean> getKeysByHouseId(String keyIds,boolean isGetSoftKeys) {
        Cursor cursor = null;
        ArrayList<KeyBean> keys = new ArrayList<KeyBean>();
        String getSoftKeys = "select * from " + TABLE_KEY_LIST + " where id IN (" + keyIds + " ) and is_show = 1";
        String getAllKeys = "select * from " + TABLE_KEY_LIST + " where id IN (" + keyIds + " )";
        String sql = null;
        if (isGetSoftKeys) {
            sql = getSoftKeys;
        } else {
            sql = getAllKeys;
        }
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                KeyBean key = cursorToKey(cursor);
                keys.add(key);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keys;
    }

    /**
     * The flag goes into the SQL as a literal 0 or 1 and applies to every row with this id; the
     * next sync that rewrites the row sets is_show again.
     */
    public void setVillageKeyShow(String keyId,boolean isShow) {
        String sql = "update " + TABLE_KEY_LIST + " set " + "is_show" + " = " + (isShow ? 1 : 0) + " where " + "id" + " = ?";
        try {
            database.execSQL(sql, new Object[]{String.valueOf(keyId)});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes source 2 and 3 keys and every village and house row in one transaction; source 1 and
     * 4 keys remain.
     */
    public void logOut() {
        try {
            this.database.beginTransaction();
            String sql = "delete from " + TABLE_KEY_LIST + " where source in(3,2)";
            database.execSQL(sql);
            database.execSQL("delete from " + TABLE_VILLAGE);
            this.database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }finally {
            this.database.endTransaction();
        }
    }

    /**
     * 清楚本地存储的所有门禁数据
     * 全量更新用
     */
    private void clearLocalVillages() {
        // Only source 3 keys are removed here, unlike logOut, which also removes source 2. This
        // transaction nests inside the one insertVillages opens.
        try {
            this.database.beginTransaction();
            String sql = "delete from " + TABLE_KEY_LIST + " where source = 3";
            database.execSQL(sql);
            database.execSQL("delete from " + TABLE_VILLAGE);
            this.database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }finally {
            this.database.endTransaction();
        }
    }
    /**
     * groupId is concatenated into the SQL as an int; only visible keys whose group_id matches are
     * returned.
     */
    public ArrayList<KeyBean> getGroupKeysByGroupType(int groupId) {
        String sql = "select * from "+TABLE_KEY_LIST
                +" where group_id=" + groupId + " and is_show = 1  group by id";
        Cursor cursor = null;

        ArrayList<KeyBean> keys = new ArrayList<>();
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                keys.add(cursorToKey(cursor));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keys;


    }

    /**
     * Loads the village only if it has an admin or inviting house, with each house holding its
     * visible keys, then narrows its house list to houseId. Returns null when the village is not
     * found or houseId is not one of its houses.
     */
    public VillageBean getOneHouseVillageByIds(String villageId,String houseId) {
        String sql = "select * from "+TABLE_VILLAGE+" where parent_id is null and id=? and id in " +
                "( select parent_id from " + TABLE_VILLAGE + " where is_admin = 1 or is_inviting = 1)";

        Cursor cursor = null;
        ArrayList<VillageBean> villageBeans = new ArrayList<>();
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(villageId)});
            while (cursor.moveToNext())

            {
                VillageBean village = cursorToVillage(cursor);
                village.houses = getHouseByVillageId(village.id, true);
                villageBeans.add(village);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // result stays null unless some house id equals houseId; the matching village is then
        // returned with only that house in its list.
        VillageBean result = null;
        int villageCount = villageBeans.size();
        for (int i =0;i<villageCount;i++) {
            VillageBean villageBean = villageBeans.get(i);
            ArrayList<HouseBean> houseBeans = villageBean.houses;
            int houseCount = houseBeans.size();
            for (int j=0;j<houseCount;j++) {
                HouseBean houseBean = houseBeans.get(j);
                if (houseBean.id.equals(houseId)) {
                    villageBean.houses.clear();
                    villageBean.houses.add(houseBean);
                    result = villageBean;
                }
            }
        }

        return result;
    }

    /**
     * Matches any office_info row with this id, village rows included. Returns an empty HouseBean
     * when no row matches, and null only when rawQuery throws; with several rows, the last one
     * read wins.
     */
    public HouseBean getHouseById(String houseId) {
        String sql = "select * from "+ TABLE_VILLAGE+" where id = ?";
        Cursor cursor = null;
        HouseBean houseBean = null;
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(houseId)});
            houseBean = new HouseBean();
            while (cursor.moveToNext())

            {
                houseBean = cursorToHouse(cursor);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return houseBean;

    }
}
