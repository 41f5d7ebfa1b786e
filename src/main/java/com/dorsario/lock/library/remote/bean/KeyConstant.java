/*
 * Groups int codes for key authorization types, 0 to 4, and village types, 0 to 3, as plain
 * constants without an enum.
 */
package com.dorsario.lock.library.remote.bean;

/**
 * 钥匙相关的常量
 */
public class KeyConstant {

    //钥匙的授权类型
    public static final int AUTH_TYPE_KEY_TEMP = 0;
    public static final int AUTH_TYPE_VILLAGE_FOREVER = 1;
    public static final int AUTH_TYPE_VILLAGE_TEMP = 2;
    public static final int AUTH_TYPE_KEY_FOREVER = 3;
    public static final int AUTH_TYPE_VILLAGE_APPLY = 4;

    //小区的类型
    public static final int VILLAGE_TYPE_VILLAGE = 0;//小区
    public static final int VILLAGE_TYPE_PUBLIC_HOUSE = 1;
    public static final int VILLAGE_TYPE_COMPANY = 2;
    public static final int VILLAGE_TYPE_FACTORY = 3;
}
