/*
 * Classifies the device's current network using a ConnectivityManager cached in sCM on first use.
 * Each type method reads the active NetworkInfo once and maps its type to its own set of codes.
 * For mobile connections it also uses the APN extra info, the subtype or the subscriber prefix.
 * getNetworkType and getNetworkType3 require a connected network, while getNetworkType2 and
 * getSimpleNetworkType do not. A failure while reading the network state is caught and becomes the
 * method's default code instead of an exception.
 */
package com.dorsario.lock.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorsario.lock.library.TslBluetoothManager;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";
    /**
     * Read once at class load, so a later change of the SDK switch does not reach this class.
     */
    private static final boolean DEBUG = TslBluetoothManager.DEBUG_LOG();

    /**
     * getNetworkType2 and getSimpleNetworkType return these codes as named, getNetworkType returns
     * them with other meanings, and getNetworkType3 uses its own numbers.
     */
    public static final int NET_TYPE_NONE = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_2G = 2;
    public static final int NET_TYPE_3G = 3;
    public static final int NET_TYPE_MOBILE = 4;

    /**
     * Cached on first use; getSystemService is called with whatever context comes first.
     */
    private static ConnectivityManager sCM;

    private static ConnectivityManager getConnectivityManager(Context cxt) {
        // If getSystemService returns null, sCM stays null and the lookup is retried on the next
        // call; until then callers get their default code.
        if (sCM == null) {
            sCM = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return sCM;
    }

    /**
     * 彩信专用的移动数据连接类型
     */
    private static final int CM_TYPE_MOBILE_MMS = 2;

    /**
     * 蓝牙数据传输
     * 用于使用蓝牙的连接类型。
     */
    private static final int CM_TYPE_BLUETOOTH = 7;

    /**
     * WiMAX 数据连接
     */
    private static final int CM_TYPE_WIMAX = 6;

    /**
     * 以太网数据连接
     */
    private static final int CM_TYPE_ETHERNET = 9;

    /**
     * Returns 99 when nothing is connected or the lookup throws. The mapping differs from the
     * NET_TYPE names: Wi-Fi gives NET_TYPE_2G, a cmwap mobile connection gives NET_TYPE_NONE and
     * other mobile connections give NET_TYPE_WIFI.
     */
    public static int getNetworkType(Context context) {
        // 99 also results from a connected network that is neither Wi-Fi nor mobile.
        int type = 99;
        ConnectivityManager connectivity = getConnectivityManager(context);
        if (connectivity != null) {
            try {
                NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
                if (netWorkInfo != null && netWorkInfo.isConnected()) {
                    if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        type = NET_TYPE_2G;
                    } else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // For mobile connections the extra info holds the APN name; a null value
                        // fails both comparisons and gives NET_TYPE_WIFI.
                        String proxyHost = netWorkInfo.getExtraInfo();
                        if ("cmwap".equalsIgnoreCase(proxyHost)
                                || "cmwap:gsm".equalsIgnoreCase(proxyHost)) {
                            type = NET_TYPE_NONE;
                        } else {
                            type = NET_TYPE_WIFI;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return type;
    }

    /*
     * TelephonyManager.NETWORK_TYPE_xxxx：
             | | | |  1：GPRS；2：EDGE；3：UMTS；4：CDMA；5：EVDO_0；6：EVDO_A；
             | | | |  7：1xRTT；8：HSDPA；9：HSUPA；10：HSPA；11：IDEN；12：EVDO_B；
             | | | |  13：LTE；14：EHRPD；15：HSPA+
     */
    private static final int TM_NETWORK_TYPE_EHRPD = 14;
    private static final int TM_NETWORK_TYPE_EVDO_B = 12;
    private static final int TM_NETWORK_TYPE_HSPAP = 15;
    private static final int TM_NETWORK_TYPE_LTE = 13;

    /**
     * Unlike getNetworkType, this does not check isConnected, so a present but disconnected
     * network is still classified.
     */
    public static int getNetworkType2(Context cxt) {
        // Stays NET_TYPE_NONE when there is no manager, the lookup throws, or no network is
        // active.
        int networkType = NET_TYPE_NONE;
        ConnectivityManager connMgr = getConnectivityManager(cxt);
        if (connMgr != null) {
            NetworkInfo netInfo = null;
            try {
                netInfo = connMgr.getActiveNetworkInfo();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.w(TAG, "failed to get active networkinfo: " + e);
                }
            }
            if (netInfo != null) {
                int cmNetType = netInfo.getType();
                // For mobile networks the subtype is a TelephonyManager NETWORK_TYPE value; other
                // networks usually report 0.
                int tmNetType = netInfo.getSubtype();
                if (DEBUG) {
                    Log.d(TAG, "network type = " + cmNetType + " : " + tmNetType);
                }

                // WiMAX and Ethernet are counted as Wi-Fi.
                if (cmNetType == ConnectivityManager.TYPE_WIFI
                        || cmNetType == CM_TYPE_WIMAX || cmNetType == CM_TYPE_ETHERNET) {
                    networkType = NET_TYPE_WIFI;
                } else if (cmNetType == ConnectivityManager.TYPE_MOBILE
                        || (cmNetType == CM_TYPE_BLUETOOTH && tmNetType > 0)) {
                    // Listed subtypes, LTE included, count as NET_TYPE_3G: subtype 13 gives
                    // NET_TYPE_3G, while GPRS (1), EDGE (2) or 0 gives NET_TYPE_2G.
                    switch (tmNetType) {
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TM_NETWORK_TYPE_EVDO_B:
                        case TM_NETWORK_TYPE_LTE:
                        case TM_NETWORK_TYPE_EHRPD:
                        case TM_NETWORK_TYPE_HSPAP:
                            networkType = NET_TYPE_3G;
                            break;
                        default:
                            networkType = NET_TYPE_2G;
                            break;
                    }
                } else {
                    // Any other type except MMS and Bluetooth falls back to NET_TYPE_2G; those two
                    // stay NET_TYPE_NONE.
                    if (cmNetType != CM_TYPE_MOBILE_MMS
                            && cmNetType != CM_TYPE_BLUETOOTH) {
                        networkType = NET_TYPE_2G;
                    }
                }
            }
        }
        return networkType;
    }

    /**
     * 返回网络类型
     * <pre>
     * -1 = 无网络连接或非WiFi/蜂窝网络
     *  0 = WiFi
     *  1 = 中国移动或其他运营商
     *  2 = 中国联通
     *  3 = 中国电信
     * </pre>
     */
    public static int getNetworkType3(Context context) {
        // -1 also stays when anything in the lookup below throws.
        int type = -1;
        ConnectivityManager connectivity = getConnectivityManager(context);
        if (connectivity != null) {
            try {
                NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
                // Only a connected active network is classified.
                if (netWorkInfo != null && netWorkInfo.isConnected()) {
                    if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        type = 0;
                    } else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // getSubscriberId needs the phone-state permission; a SecurityException is
                        // swallowed by the catch below and leaves -1.
                        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                        String IMSI = telManager.getSubscriberId();
                        if (!TextUtils.isEmpty(IMSI)) {
                            // Prefixes are tested in this order, and only the first five IMSI
                            // digits are compared.
                            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                                type = 1;
                            } else if (IMSI.startsWith("46001")) {
                                type = 2;
                            } else if (IMSI.startsWith("46003")) {
                                type = 3;
                            } else {
                                // An unknown prefix or an empty IMSI both map to 1.
                                type = 1;
                            }
                        } else {
                            type = 1;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return type;
    }

    /**
     * Like getNetworkType2 but without subtype detail: everything other than Wi-Fi, MMS and
     * Bluetooth counts as NET_TYPE_MOBILE.
     */
    public static int getSimpleNetworkType(Context cxt) {
        // Like getNetworkType2, this does not check isConnected, so an active but disconnected
        // network is still reported.
        int networkType = NET_TYPE_NONE;
        ConnectivityManager connMgr = getConnectivityManager(cxt);
        if (connMgr != null) {
            NetworkInfo netInfo = null;
            try {
                netInfo = connMgr.getActiveNetworkInfo();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.w(TAG, "failed to get active networkinfo: " + e);
                }
            }
            if (netInfo != null) {
                int cmNetType = netInfo.getType();
                // WiMAX and Ethernet count as Wi-Fi, as in getNetworkType2.
                if (cmNetType == ConnectivityManager.TYPE_WIFI
                        || cmNetType == CM_TYPE_WIMAX || cmNetType == CM_TYPE_ETHERNET) {
                    networkType = NET_TYPE_WIFI;
                } else if (cmNetType == ConnectivityManager.TYPE_MOBILE) {
                    networkType = NET_TYPE_MOBILE;
                } else {
                    // Any other type except MMS and Bluetooth becomes NET_TYPE_MOBILE; MMS and
                    // Bluetooth stay NET_TYPE_NONE.
                    if (cmNetType != CM_TYPE_MOBILE_MMS
                            && cmNetType != CM_TYPE_BLUETOOTH) {
                        networkType = NET_TYPE_MOBILE;
                    }
                }
            }
        }
        return networkType;
    }

    /**
     * 获取网络状态 WIFI或连接 方式有开启GPRS\3G,WIFI模式
     *
     * @return true 可用网络
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean bool = false;
        ConnectivityManager connMgr = getConnectivityManager(ctx);
        if (connMgr != null) {
            NetworkInfo network = null;
            try {
                // An exception is printed and leaves network null, so the method returns false.
                network = connMgr.getActiveNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both an active network and isConnected are needed; an active network that is still
            // connecting gives false.
            if (network != null && network.isConnected()) {
                bool = true;
            }
        }
        return bool;
    }
}
