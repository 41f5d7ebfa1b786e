/*
 * Parses a lock reply into door fields. parseErrorCode finds the "PSUCC" marker and steps back 56
 * characters to the start of a fixed-width record. It passes that suffix to parseDoorFields, which
 * cuts it into chip id, battery digit, hex count, category, token and index. parseStatus accepts
 * replies that contain "PSUCC" or "FAIL" in any case. localAuthCount is never parsed; it only
 * holds what a caller sets.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.Response;

public class OpenRemoteDoorResponse extends Response {

    /*
     * 门锁MAC地址24个字符（蓝牙Mac地址后加入随机字符）
     */
    private String chipId ;
    /*
     * 蓝牙电量信息一个字符
     */
    private int batteryLife ;
    /*
     * 开关门计次两个字符
     */
    private int authCount ;

    private String lockCategory ;

    /*
     * 设备认证随机码24个字符(令牌)
     */
    private String authId ;
    /*
     * Mac地址索引号4个字符
     */
    private String macAddressIndex ;

    private int localAuthCount;

    public OpenRemoteDoorResponse(String data) {
        super(data);
    }

    @Override
    protected int parseErrorCode(String data) {
        int errorCode = 0;
        int index = data.indexOf("PSUCC");
        // A marker at position 0 or missing (-1) is a format error. A marker at 1..56 returns 0
        // but parses no fields, since only a marker past 56 leaves room for the record.
        if(index>0){
            if(index>56){
                // Example: "PSUCC" at 60 gives a record starting at 4, so the marker sits at
                // record offset 56 and doorStr runs to the end of the reply.
                index = index-56;
                String doorStr = data.substring(index);
                parseDoorFields(doorStr);
            }
        }else{
            errorCode = ERROR_DATA_FORMAT;
        }
        return errorCode;
    }

    @Override
    protected boolean parseStatus(String data) {
        if(data.contains("PSUCC") || data.toUpperCase().contains("FAIL")){
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "OpenLockResponse{" +
                "mChipId='" + chipId + '\'' +
                ", mBatteryLife=" + batteryLife +
                ", mAuthCount=" + authCount +
                ", mLockCategory='" + lockCategory + '\'' +
                ", mAuthId='" + authId + '\'' +
                ", mMacAddressIndex='" + macAddressIndex + '\'' +
                ", mLocalAuthCount=" + localAuthCount +
                "} " + super.toString();
    }

    /**
     * Layout: 0-23 chip id, 24 battery as one decimal digit, 25-26 count in hex (e.g. "1F" gives
     * 31), 27 first index char, 28 category, 29-52 token, 53-55 rest of the index. Input shorter
     * than 56 characters throws StringIndexOutOfBoundsException, and a non-digit throws
     * NumberFormatException.
     */
    protected void parseDoorFields(String doorStr) {
            chipId = doorStr.substring(0, 24);
            batteryLife = Integer.parseInt(doorStr.substring(24, 25));
            authCount = Integer.parseInt(doorStr.substring(25, 27), 16);
            lockCategory = doorStr.substring(28, 29);
            authId = doorStr.substring(29, 53);
            // The four-character index is split around category and token, so it is joined from
            // offset 27 and offsets 53-55.
            macAddressIndex = doorStr.substring(27, 28) + doorStr.substring(53, 56);
    }

    public String getChipId() {
        return chipId;
    }

    public int getBatteryLife() {
        return batteryLife;
    }

    public int getAuthCount() {
        return authCount;
    }

    public String getAuthId() {
        return authId;
    }

    public String getMacAddressIndex() {
        return macAddressIndex;
    }

    /**
     * Reads the single category character as hex, so "A" gives 10. Returns -1 when the field is
     * null or not hex.
     */
    public int getLockCategory() {
        int lockCategory = -1;
        try{
            lockCategory = Integer.parseInt(this.lockCategory, 16);
        }catch (Exception e){
        }
        return lockCategory;
    }

    public int getLocalAuthCount() {
        return localAuthCount;
    }

    /**
     * Set from outside only; parsing leaves it at 0.
     */
    public void setLocalAuthCount(int localAuthCount) {
        this.localAuthCount = localAuthCount;
    }

}
