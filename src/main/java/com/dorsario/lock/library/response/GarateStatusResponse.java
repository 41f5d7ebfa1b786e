/*
 * Parses the lock's garage door status reply, reading the two characters just before SUCC as a
 * door digit and a battery character. Example: "x21SUCC" gives status "21", so opened is true and
 * battery is "1".
 */
package com.dorsario.lock.library.response;

import android.text.TextUtils;
import android.util.Log;

import com.dorsario.lock.library.Response;
import com.dorsario.lock.library.TslBluetoothManager;

/**
 * APP -> 门锁
 * 获取车库门开关状态
 * 返回数据结果
 */
public class GarateStatusResponse extends Response {

    private boolean opened;
    private String battery;

    public GarateStatusResponse(String value) {
        super(value);
    }

    @Override
    protected int parseErrorCode(String value) {
        int errorCode = ERROR_DATA_FORMAT;
        int sucIndex = value.indexOf("SUCC");
        // Needs at least three characters before SUCC; with SUCC at index 2 the error stays
        // ERROR_DATA_FORMAT, opened stays false and battery stays null.
        if (sucIndex - 2 > 0) {
            String garageStatus = value.substring(sucIndex - 2, sucIndex);

            if (!TextUtils.isEmpty(garageStatus) && garageStatus.length() == 2) {
                errorCode = 0;
            }
            // 开关状态  1 是关闭 2 是打开
            String openStatus = garageStatus.substring(0, 1);
            // Any first digit other than 1, not only 2, is treated as open.
            if ("1".equals(openStatus)) {
                opened = false;
            } else if ("2".equals(openStatus)) {
                opened = true;
            } else {
                opened = true;
            }
            // The battery value is kept as the raw single character, not converted to a number.
            battery = garageStatus.substring(1, 2);
            if (TslBluetoothManager.DEBUG_LOG()) {
            Log.i("BluetoothGatt", getClass().getSimpleName() + " ret: " + toString());
            }
        }
        return errorCode;
    }

    @Override
    protected boolean parseStatus(String value) {
        return value.contains("SUCC") || value.toUpperCase().contains("FAIL");
    }

    public boolean isOpened() {
        return opened;
    }

    public String getBattery() {
        return battery;
    }
}
