/*
 * Parses the lock's reply to an open-door command. When PSUCC has more than 56 characters before
 * it, the 56 just before PSUCC are cut into fixed fields: a 24-character chip id, a one-digit
 * battery value, a two-digit hex auth count, one category character, and a 24-character auth id.
 * The MAC index joins one character before the category with three after the auth id. Setters fill
 * the same fields from other sources, and getters convert category and manager when read.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.Response;

/**
 * APP -> 门锁
 * 开门（用户APP匹配注册-开门数据合并解析）
 * 返回数据结果
 */
public class OpenLockResponse extends Response {

    private String chipId;
    private int batteryLife;
    private int authCount;//16进制数字
    private String lockCategory;
    private String authId;
    private String macAddressIndex;
    private String manager;
    /**
     * Never parsed from the reply; only setLocalAuthCount changes it.
     */
    private int localAuthCount;

    public OpenLockResponse(String value) {
        super(value);
    }

    @Override
    protected int parseErrorCode(String value) {

        int errorCode = 0;
        int okIndex = value.indexOf("PSUCC");
        // PSUCC at index 0 is a format error.
        if (okIndex > 0) {
            // With PSUCC at index 1 through 56 the error code is still 0, but every field keeps
            // its default.
            if (okIndex > 56) {
                int start = okIndex - 56;
                parseLockData(value.substring(start));
            }
        } else {
            errorCode = ERROR_DATA_FORMAT;
        }
        return errorCode;
    }

    @Override
    protected boolean parseStatus(String value) {
        return value.contains("PSUCC") || value.toUpperCase().contains("FAIL");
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
                ", mManager='" + manager + '\'' +
                ", mLocalAuthCount=" + localAuthCount +
                "} " + super.toString();
    }

    protected void parseLockData(String lockData) {
        chipId = lockData.substring(0, 24);
        // A non-digit battery character makes Integer.parseInt throw here.
        batteryLife = Integer.parseInt(lockData.substring(24, 25));
        // Parsed as hexadecimal, so "1A" gives 26.
        authCount = Integer.parseInt(lockData.substring(25, 27), 16);
        lockCategory = lockData.substring(28, 29);
        authId = lockData.substring(29, 53);
        // Offset 27 sits between the auth count and the category and holds the first MAC index
        // character; offsets 53 to 55 follow the auth id.
        macAddressIndex = lockData.substring(27, 28) + lockData.substring(53, 56);

    }

    public void setChipId(String mChipId) {
        this.chipId = mChipId;
    }

    public void setBatteryLife(int mBatteryLife) {
        this.batteryLife = mBatteryLife;
    }

    public void setAuthCount(int authCount) {
        this.authCount = authCount;
    }

    public void setLockCategory(String mLockCategory) {
        // Stores decimal input as hex text, e.g. "12" becomes "c", which getLockCategory reads
        // back as 12.
        this.lockCategory = Integer.toHexString(Integer.parseInt(mLockCategory));
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public void setMacAddressIndex(String macAddressIndex) {
        this.macAddressIndex = macAddressIndex;
    }

    public void setManager(String manager) {
        this.manager = manager;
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

    public int getLockCategory() {
        // Stays -1 when the category is unset or not valid hex.
        int category = -1;
        try {
            category = Integer.parseInt(lockCategory, 16);
        } catch (Exception e) {

        }
        return category;
    }

    public int getLocalAuthCount() {
        return localAuthCount;
    }

    public void setLocalAuthCount(int localAuthCount) {
        this.localAuthCount = localAuthCount;
    }

    public boolean getManager() {
        // Any value other than "00" means manager.
        return !manager.equals("00");
    }
}
