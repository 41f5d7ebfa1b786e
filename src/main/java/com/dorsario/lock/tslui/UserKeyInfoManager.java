/*
 * Works out which stored keys are usable right now by joining the key database with recent
 * Bluetooth scan results, matched on MAC address. The static methods hold no state:
 * getAllLocalDevices merges and then loads keys from KeysDB, and getEffectiveKeys filters them
 * against scan devices seen in the last ten seconds, writing a derived rssi onto each matched key.
 * An instance also keeps a lazily filled cache of per-MAC string lists for NFC lookups.
 */
package com.dorsario.lock.tslui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorsario.lock.library.remote.bean.KeyBean;
import com.dorsario.lock.library.remote.db.KeysDB;
import com.dorsario.lock.library.scan.BluetoothScanManager;
import com.dorsario.lock.library.scan.ScanDevice;
import com.dorsario.lock.library.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserKeyInfoManager {

    private static final String TAG = "UserKeyInfoManager";

    /**
     * 返回当前可用的钥匙
     */
    public static Map<String, KeyBean> getEffectiveKeys(Context context) {
        // Feeds a freshly merged database snapshot into the two-argument overload.
        Collection<KeyBean> values = getAllLocalDevices(context).values();
        return getEffectiveKeys(context, values);
    }

    /**
     * 返回当前可用的钥匙
     */
    public static Map<String, KeyBean> getEffectiveKeys(Context context, Collection<KeyBean> values) {

        Map<String, KeyBean> activiKeys = new HashMap<String, KeyBean>();
        List<ScanDevice> newScanDevices;


        newScanDevices = BluetoothScanManager.getInstance(context).getScanDevices();

        String address;

        for (ScanDevice d : newScanDevices) {
            address = d.getAddress();
            if (Utils.isTerminusDevice(context, address)) {
                // Scan entries older than 10000 ms are skipped, so a device stops yielding keys
                // once it has not been seen for ten seconds, even if it is still in the returned
                // list.
                if (System.currentTimeMillis() - d.getTimestamp() > 10000) {
                    Log.d(TAG, "getTimestamp > 10s: " + d.toString());
                    continue;
                }
                Set<KeyBean> keys = getAllKeyWithMac(address, values);
                if (keys.size() > 0) {
                    for (KeyBean k : keys) {

                        //计算rssi
                        int rssi = d.getRssi();
                        // Turns a negative dBm reading into its magnitude: -70 becomes 186, then
                        // 256 - 186 = 70, so smaller values mean a stronger signal; a non-negative
                        // reading r ends as 256 - r.
                        if (rssi < 0) {
                            rssi = 256 + rssi;
                        }
                        rssi = 256 - rssi;
                        // Writes onto the caller's KeyBean, so objects in values keep the last
                        // computed rssi after the call.
                        k.rssi = rssi;
                        // Keys of type 95 or 9 count only when the converted value is below 90,
                        // meaning a reading stronger than -90; every other type is accepted at any
                        // strength.
                        if (k.type == 95 || k.type == 9) {
                            if (rssi < 90) {
                                //同组的钥匙一并加入
                                activiKeys.put(k.id, k);
                                // A positive groupId pulls in every key of that group from values,
                                // even keys whose MAC was not scanned, and stamps them with this
                                // device's rssi; 0 or less means no group.
                                if (k.groupId > 0) {
                                    for (KeyBean key : values) {
                                        if (key.groupId == k.groupId) {
                                            key.rssi = rssi;
                                            activiKeys.put(key.id, key);
                                        }
                                    }
                                }
                            }
                        } else {
                            activiKeys.put(k.id, k);
                        }
                    }
                }
            } else {
                Log.d(TAG, "is not TerminusDevice: " + d.toString());
            }
        }

        // Keyed by id, so a key reached through several devices or groups appears once, holding
        // the last value put.
        return activiKeys;
    }

    /**
     * 查找当前手机本地存储的所有钥匙的信息，key=id
     */
    public static Map<String, KeyBean> getAllLocalDevices(Context context) {
        Map<String, KeyBean> keys = new HashMap<String, KeyBean>();
        //合并数据库中的钥匙
        KeysDB.getInstance(context).mergeTerminusKey();

        // The read follows the merge, so the returned keys include whatever the merge wrote.
        ArrayList<KeyBean> list = KeysDB.getInstance(context).getKeys();
        for (KeyBean keyBean : list) {
            // Rows sharing an id collapse into one entry, with the later row winning.
            keys.put(keyBean.id, keyBean);
        }
        return keys;
    }

    public static int getLocalDevicesCount(Context context) {
        // Counts rows straight from KeysDB, without the merge step that getAllLocalDevices runs
        // first.
        return KeysDB.getInstance(context).getKeysCount();
    }

    /**
     * Per-instance cache from MAC to string list, filled on the first lookup by refreshNfcKeys and
     * never cleared here.
     */
    private final Map<String, List<String>> mNfcKeyMap = new HashMap<>();

    /**
     * 将nfc钥匙以mac为键、字符串列表为值存储
     */
    private void refreshNfcKeys(Context context) {
        List<KeyBean> list = KeysDB.getInstance(context).getKeys();
        for (KeyBean keyBean : list) {
            // Reuses an existing list, so several stored keys with the same MAC add up under one
            // entry.
            List<String> keys = mNfcKeyMap.get(keyBean.mac);
            if (keys == null) {
                keys = new ArrayList<>();
            }
            keys.add(keyBean.mac);
            mNfcKeyMap.put(keyBean.mac, keys);
        }
    }

    static Set<KeyBean> getAllKeyWithMac(String mac, Collection<KeyBean> keys) {
        // Linear scan; TextUtils.equals lets a null mac match keys whose mac is also null, and an
        // empty collection yields an empty set.
        Set<KeyBean> keyBeans = new HashSet<>();
        for (KeyBean k : keys) {
            if (TextUtils.equals(mac, k.mac)) {
                keyBeans.add(k);
            }
        }
        return keyBeans;
    }

    /**
     * 按照设备mac获得对应的nfc钥匙列表。
     * @param mac 设备mac地址
     * @return nfc钥匙对应的字符串列表，可能为null。
     */
    public List<String> getNfcKeysByMac(Context context, String mac) {
        // Loads only while the cache is empty; once filled it is not reloaded, and if the database
        // has no keys the load repeats on every call. An unknown MAC returns null.
        if (mNfcKeyMap.isEmpty()) {
            refreshNfcKeys(context);
        }
        return mNfcKeyMap.get(mac);
    }


}
