/*
 * Reads a 36-character block that ends just before the first "SUCC". The first 24 characters
 * become the chip id and the last 12 become the address. Any other outcome leaves
 * ERROR_DATA_FORMAT. parseStatus accepts "SUCC" or "FAIL" in any case.
 */
package com.dorsario.lock.library.response;

import android.text.TextUtils;
import android.util.Log;

import com.dorsario.lock.library.Response;
import com.dorsario.lock.library.TslBluetoothManager;

public class WeChatAddressResponse extends Response {

    private String wechatChipid ;
    private String wechatAddress ;

    public WeChatAddressResponse(String mReturn) {
        super(mReturn);
    }

    @Override
    protected int parseErrorCode(String data) {
        // Starts as an error and is cleared only once a full block is found.
        int errorCode = ERROR_DATA_FORMAT;
        int index = data.indexOf("SUCC");
        // Also rejects a missing marker (-1) and a marker before position 36, leaving both fields
        // null. Example: "SUCC" at 40 takes characters 4..39.
        if ((index - 36) >= 0) {
            String wechatInfo = data.substring(index - 36, index);
            if (!TextUtils.isEmpty(wechatInfo) && wechatInfo.length() == 36) {
                errorCode = 0;
            }
            wechatChipid = wechatInfo.substring(0, 24);
            wechatAddress = wechatInfo.substring(24, 36);
            if (TslBluetoothManager.DEBUG_LOG()) {
                Log.i("BluetoothGatt", this.getClass().getSimpleName() + " ret: " + this.toString());
            }
        }
        return errorCode;
    }

    @Override
    protected boolean parseStatus(String data) {
        if(data.contains("SUCC") || data.toUpperCase().contains("FAIL")){
            return true;
        }
        return false;
    }

    public String getWechatChipid() {
        return wechatChipid;
    }

    public String getWechatAddress() {
        return wechatAddress;
    }

}
