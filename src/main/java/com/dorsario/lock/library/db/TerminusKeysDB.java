/*
 * Keeps paired lock keys in the commonkeys table, one row per lock MAC address in _id, with most
 * SQL taken from string resources. insertKeyBean and updateKeyBean turn PairLockResponse and
 * OpenLockResponse data into rows. cursorToKeyBean turns rows back into PairLockResponse objects
 * for getKeyBean, getKeyBeans and getKeysByType. The secret and the lock index are written
 * encrypted: encryptPassword pads each to 16 characters and encrypts it with a digit key that
 * toDigitKey derives from the row's UUID, which is stored in temp2, and decryptPassword reverses
 * this on read. TerminusKeysOpenHelper reuses these static helpers to re-key existing rows.
 */
package com.dorsario.lock.library.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorsario.lock.library.R;
import com.dorsario.lock.library.response.OpenLockResponse;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.Unit8;

import java.util.ArrayList;
import java.util.List;

public class TerminusKeysDB {
    private static TerminusKeysDB instance;
    public static final String TAG = "TerminusKeysDB";
    /**
     * Column names of commonkeys: temp1 holds the lock type, temp2 holds the UUID that serves as
     * the encryption key, and indexkey holds the encrypted lock index.
     */
    public static final String KEY_Phone = "phone";
    public static final String KEY_SortLetters = "SortLetters";
    public static final String KEY_Index = "indexkey";
    public static final String KEY_Village = "village";
    public static final String COM_KEY_T2 = "temp2";
    public static final String COM_KEY_T3 = "temp3";
    public static final String COM_KEY_T1 = "temp1";
    public static final String COM_KEY_ISADMIN = "isadmin";
    public static final String COM_KEY_CHIPID = "chipid";
    public static final String COM_KEY_IMPOWERID = "impowerid";
    public static final String COM_KEY_BAT = "bat";
    public static final String COM_KEY_CATE = "cate";
    public static final String COM_KEY_NAME = "name";
    public static final String COM_KEY_ID = "_id";
    public static final String COM_KEY_MODE = "mode";
    public static final String COM_KEY_AUTHORTIMES = "authortimes";
    public static final String COM_KEY_LAUTHORTIMES = "localauthortimes";
    public static final String COM_KEY_PWD = "pwd";
    private Context context;
    private SQLiteDatabase database;

    /**
     * Double-checked lazy creation; the constructor keeps the application context, so the
     * singleton does not hold on to an activity.
     */
    public static TerminusKeysDB getInstance(Context context) {
        if (instance == null) {
            synchronized (TerminusKeysDB.class) {
                if (instance == null) {
                    instance = new TerminusKeysDB(context);
                }
            }
        }
        return instance;
    }

    public static final int BASE_DATABASE_VERSION = 4;

    private TerminusKeysDB(Context context) {
        this.context = context.getApplicationContext();
        TerminusKeysOpenHelper helper = new TerminusKeysOpenHelper(this.context);
        database = helper.getWritableDatabase();
    }

    /**
     * 添加钥匙
     *
     * @param _Name       钥匙名称
     * @param keyResponse 钥匙信息
     */
    public void insertKeyBean(String _Name, PairLockResponse keyResponse) {
        String cate = keyResponse.getLockType();
        String _id = keyResponse.getLockMacAddress();
        String uuid = keyResponse.getUUID();
        String authId = keyResponse.getAuthId();
        // The key is marked admin ("01") only when the authorization id equals the lock UUID,
        // otherwise "00"; the same flag is set on keyResponse so the caller's object matches the
        // stored row.
        String isAdmin = "00";
        if (authId.equals(uuid)) {
            isAdmin = "01";
        }

        keyResponse.setManager(isAdmin);

        // Delete and insert run in one transaction, so an existing row for this MAC is replaced as
        // a unit; if encryption or the insert throws, endTransaction rolls back the delete as
        // well.
        database.beginTransaction();

        // Argument order must match the placeholders of insert_table_commonkeys; "00" plus
        // macAddressIndex must come to exactly six characters, so the index must have four, or
        // encryptPassword throws.
        try {
            //1.删除
            deleteKeyBean(_id);
            //2.插入

            database.execSQL(
                context.getString(R.string.insert_table_commonkeys),
                new Object[]{_id,
                    _Name,
                    keyResponse.getChipId(),
                    authId,
                    keyResponse.getBatteryLife(),
                    keyResponse.getLockCategory(),
                    isAdmin,
                    encryptPassword(keyResponse.getSecret(), uuid),
                    keyResponse.getAuthCount(),
                    keyResponse.getLocalAuthCount(),
                    encryptPassword("00" + keyResponse.getMacAddressIndex(), uuid),
                    cate,
                    uuid});

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Refreshes a stored key after an open: it reads the existing row for the UUID, recomputes the
     * admin flag from the response's auth id, and writes the new values keyed by lock MAC. The
     * lock must already be stored, because getKeyBean returns null for an unknown MAC and getUUID
     * would then throw inside the transaction.
     */
    public void updateKeyBean(OpenLockResponse openLockResponse) {

        database.beginTransaction();
        try {
            String id = openLockResponse.getAuthId();
            int battery = openLockResponse.getBatteryLife();
            int position = openLockResponse.getAuthCount();
            int hasDoor = openLockResponse.getAuthCount();
            String lockMac = openLockResponse.getLockMacAddress();

            PairLockResponse response = getKeyBean(lockMac);
            String uuid = response.getUUID();
            String isAdmin = "00";
            if (id.equals(uuid)) {
                isAdmin = "01";
            }

            // Argument order must match the placeholders of update_table_commonkeys_open_door.
            database.execSQL(
                context.getString(R.string.update_table_commonkeys_open_door),
                new Object[]{id,
                    battery,
                    isAdmin,
                    position,
                    hasDoor,
                    lockMac
                }
            );
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * 修改钥匙名称
     *
     * @param _id  钥匙id
     * @param name 新的钥匙名称
     */
    public void updateKeyNameByLockAddress(String _id, String name) {
        database.execSQL(context.getString(R.string.update_table_commonkeys_modify_key_name),
            new Object[]{name, _id});
    }

    /**
     * 修改钥匙密码
     *
     * @param _id      钥匙id
     * @param password 新的钥匙密码
     */
    public void updateKeyPasswordByLockAddress(String _id, String password) {
        // Reads the row's UUID from temp2 to use as the encryption key; the row must exist, since
        // getString on a cursor with no first row throws.
        String sql = "SELECT " + COM_KEY_T2 + " FROM " + "commonkeys" + " WHERE " + COM_KEY_ID + " = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{_id});
        cursor.moveToFirst();// 将游标移动到第一行
        String uuid = cursor.getString(0);
        cursor.close();

        // password must be exactly six characters with no spaces, or encryptPassword throws before
        // anything is written.
        database.execSQL(context.getString(R.string.update_table_commonkeys_modify_password),
            new Object[]{encryptPassword(password, uuid), _id});
    }

    public void updateLocalAuthorTimesByLockAddress(String _id, int newLocalAuthrotimes ) {
        database.execSQL(context.getString(R.string.update_table_commonkeys_modify_localauthortimes_name),
            new Object[]{newLocalAuthrotimes, _id});
    }

    /**
     * 根据钥匙ID查询钥匙信息
     *
     * @param _id 钥匙ID
     * @return 钥匙信息，不存在时为null
     */
    public PairLockResponse getKeyBean(String _id) {
        PairLockResponse keyResponse = null;
        // query_by_id must return every column cursorToKeyBean reads, because
        // getColumnIndexOrThrow fails on any missing one; no matching row leaves the result null.
        Cursor cursor = database.rawQuery(context.getString(R.string.query_by_id), new String[]{_id});
        try {
            if (cursor.moveToFirst()) {
                keyResponse = cursorToKeyBean(cursor);
            }
        } finally {
            cursor.close();
        }
        return keyResponse;
    }


    /**
     * 删除所有钥匙
     */
    public void deleteAllKeyBeans() {
        database.execSQL(context.getString(R.string.clear_table_commonkeys));
    }

    /**
     * 根据id删除钥匙
     *
     * @param id 钥匙id
     */
    public void deleteKeyBean(String id) {
        database.execSQL(context.getString(R.string.delete_by_id), new Object[]{id});
    }

    /**
     * 获取所有的钥匙
     */
    public List<PairLockResponse> getKeyBeans() {
        List<PairLockResponse> list = new ArrayList<>();
        // Every row is decrypted through cursorToKeyBean, so a single row with a pwd or indexkey
        // of the wrong length makes the whole call throw.
        database.beginTransaction();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM " + "commonkeys", null);
            while (cursor.moveToNext()) {
                PairLockResponse keyResponse = cursorToKeyBean(cursor);
                list.add(keyResponse);
            }
            cursor.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return list;
    }

    /**
     * 获取钥匙数量
     *
     * @return 钥匙数量
     */
    public int getKeyBeanCount() {
        int result = 0;
        // COUNT(*) always yields one row, so the result is 0 only for an empty table.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + "commonkeys", null);
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * 将Cursor对象转换为PairLockResponse对象
     *
     * @param cursor 游标
     */
    PairLockResponse cursorToKeyBean(Cursor cursor) {
        // temp2 is read first because it is the key that both the secret and the index are
        // decrypted with.
        String uuid = cursor.getString(cursor.getColumnIndexOrThrow(COM_KEY_T2));
        // The MAC stored in _id is passed to the constructor and is also set as the lock MAC
        // address.
        PairLockResponse keyResponse = new PairLockResponse(cursor.getString(cursor.getColumnIndexOrThrow(
            COM_KEY_ID//"_id"
        )));
        keyResponse.setLockMacAddress(cursor.getString(cursor.getColumnIndexOrThrow(
            COM_KEY_ID)));
        keyResponse.setName(cursor.getString(cursor.getColumnIndexOrThrow(
            COM_KEY_NAME
        )));
        keyResponse.setChipId(cursor.getString(cursor.getColumnIndexOrThrow(
            COM_KEY_CHIPID//ChipID
        )));
        keyResponse.setAuthId(cursor.getString(cursor.getColumnIndexOrThrow(
            COM_KEY_IMPOWERID
        )));
        keyResponse.setBatteryLife(cursor.getInt(cursor.getColumnIndexOrThrow(
            COM_KEY_BAT
        )));
        keyResponse.setLockCategory(cursor.getString(cursor.getColumnIndexOrThrow(
            COM_KEY_CATE
        )));
        keyResponse.setManager(cursor.getString(cursor.getColumnIndexOrThrow(
            COM_KEY_ISADMIN
        )));

        // decryptPassword throws unless the stored value is exactly 16 characters.
        keyResponse.setSecret(decryptPassword(cursor.getString(cursor.getColumnIndexOrThrow(
            COM_KEY_PWD)),
            uuid
        ));
        keyResponse.setAuthCount(cursor.getInt(cursor.getColumnIndexOrThrow(
            COM_KEY_AUTHORTIMES
        )));
        keyResponse.setLocalAuthCount(cursor.getInt(cursor.getColumnIndexOrThrow(
            COM_KEY_LAUTHORTIMES
        )));
        keyResponse.setMacAddressIndex(decryptPassword(cursor.getString(cursor.getColumnIndexOrThrow(
            KEY_Index
        )), uuid));
        // temp1 holds the lock type that insertKeyBean writes as cate.
        keyResponse.setLockType(cursor.getString(cursor.getColumnIndexOrThrow(
            COM_KEY_T1
        )));
        keyResponse.setUUID(uuid);
        return keyResponse;
    }


    /**
     * Accepts only a six-character value without spaces, pads it with '0' to 16 characters and
     * encrypts that with Unit8.EncryStrHex under the digit form of the key; for example, "123456"
     * becomes "1234560000000000" before encryption.
     */
    static String encryptPassword(String password, String noSpaceMac) {
        if(TextUtils.isEmpty(password) || password.length() != 6 || password.contains(" ")) {
            throw new RuntimeException("加密的字符串不能为空，不能包含空格并且长度要等于6： " + password);
        }

        int needFillCount = 16 - password.length();
        for(int i = 0; i < needFillCount; i++) {
            password += "0";
        }

        return Unit8.EncryStrHex(password.substring(0, 16), toDigitKey(noSpaceMac));
    }

    /**
     * Requires a 16-character input, decrypts it with the same digit key, and keeps the first six
     * characters, which drops the padding that encryptPassword added.
     */
    static String decryptPassword(String encryptedPassword, String noSpaceMac) {
        if (TextUtils.isEmpty(encryptedPassword) || encryptedPassword.length() != 16) {
            throw new RuntimeException("加密的字符串不能为空格,并且长度要等于16： " + encryptedPassword);
        }

        String decrypted = Unit8.DecryStrHex(encryptedPassword, toDigitKey(noSpaceMac));
        return decrypted.substring(0, 6);
    }

    /**
     * Maps each hex character of the key to one decimal digit: nonzero values are taken mod 9 and
     * zero stays 0, so 'F' (15) gives 6, '9' gives 0 and 'A' (10) gives 1, and "A9F0" becomes
     * "1060". Any non-hex character, such as ':', makes parseInt throw, so the key must hold only
     * hex digits.
     */
    static String toDigitKey(String key)
    {
        String cipherKey = "";
        int i;
        for (i = 0; i < key.length(); i++)
        {
            int digi = Integer.parseInt(key.substring(i, i + 1), 16);

            if (digi != 0)
            {
                digi = digi % 9;
            }
            cipherKey += digi;
        }
        return cipherKey;
    }

    /**
     * @param type 锁类别
     * @return 指定类别的钥匙，未指定类别时为null
     */
    public List<PairLockResponse> getKeysByType(int ... type) {
        // Passing no types gives null, while types that match nothing give an empty list.
        if (type == null || type.length == 0) {
            return null;
        }

        // Builds a comma list: type {1, 3} gives "1,3" and the query cate in(1,3); only ints reach
        // the SQL text.
        String types = type[0] + "";
        if(type.length > 1) {
            for(int i = 1; i < type.length; i++) {
                types = types + "," + type[i];
            }
        }

        List<PairLockResponse> list = new ArrayList<>();
        String selectSql = "select * from " + "commonkeys" + " where " + COM_KEY_CATE + " in("
            + types + ") ";
        Cursor cursor = database.rawQuery(selectSql, null);
        while (cursor.moveToNext()) {
            PairLockResponse keyResponse = cursorToKeyBean(cursor);
            list.add(keyResponse);
        }
        cursor.close();
        return list;
    }


}
