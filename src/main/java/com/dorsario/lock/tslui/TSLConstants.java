/*
 * Integer codes shared by the UI: a default error code of -1, the permission kinds for keys and
 * villages, and four village kinds numbered 0 to 3. Permission values do not follow declaration
 * order, so always use the constant names.
 */
package com.dorsario.lock.tslui;

public class TSLConstants {
    public static final int defaultErrorCode = -1;
    /**
     * 临时钥匙权限
     */
    public static final int AUTH_TYPE_KEY_TEMP = 0;
    /**
     * 永久钥匙权限
     */
    public static final int AUTH_TYPE_KEY_FOREVER = 3;
    /**
     * Village申请权限
     */
    public static final int AUTH_TYPE_VILLAGE_APPLY = 4;
    /**
     * Village永久权限
     */
    public static final int AUTH_TYPE_VILLAGE_FOREVER = 1;
    /**
     * Village临时权限
     */
    public static final int AUTH_TYPE_VILLAGE_TEMP = 2;

    public static final int VILLAGE_TYPE_VILLAGE = 0;

    public static final int VILLAGE_TYPE_PUBLIC_HOUSE = 1;

    public static final int VILLAGE_TYPE_COMPANY = 2;

    public static final int VILLAGE_TYPE_FACTORY = 3;
}
