/*
 * Shared constant values for the lock library, grouped by use: preference file names and keys,
 * battery levels, lock and user category codes, SUPPORT_ codes, broadcast action names, server
 * endpoint paths, MAC address prefixes and handler message types. Every field is implicitly
 * public, static and final because it is declared in an interface. Any class can read them by
 * implementing Constants or by qualifying each name with it.
 */
package com.dorsario.lock.library;

public interface Constants {
	/*****************************************************************************
	 * Terminus constants
	 *****************************************************************************/
	int LOCK_TYPE = 0;
	String TOAST = "toast";
	String DEVICE_NAME = "device_name";
	String PREFS_FILE__REPORT = "report_preference";
	String PREFS_FILE_APP = "sdk";

	/**
	 * Battery level values are 1, 3, 5 and 9, not a continuous scale.
	 */
	int BATTYPE_LEVEL_1 = 1;
	int BATTYPE_LEVEL_3 = 3;
	int BATTYPE_LEVEL_5 = 5;
	int BATTYPE_LEVEL_9 = 9;
	
	int APP_CHECK = 0;
	String APP_ID = "TERMINUS_OPENID";
	String APP_KEY = "TERMINUS_APPKEY";

	/**
	 * KYE_SUER_ENABLE is "1" and KYE_SUER_DISABLE is "0"; being strings, they must be compared
	 * with equals, not ==.
	 */
	String KYE_SUER_ENABLE = "1";
	String KYE_SUER_DISABLE = "0";
	
	String CLIENT_BLUE_REMOTE_KEY = "YOUR_REMOTE_KEY";

	/**
	 * Lock category codes are not contiguous: 0, 1, 3 to 11 and 13 are used, 2 and 12 are not, and
	 * CATE_OTHER is 8 rather than the highest value.
	 */
	int CATE_GATE = 9;
	int CATE_MEN = 0;
	int CATE_MOTO = 1;
	int CATE_CAR = 3;
	int CATE_STRONGBOX = 4;
	int CATE_COMPANY = 5;
	int CATE_VILLAGE = 6;
	int CATE_GONGZU = 7;
	int CATE_DS = 10;
	int CATE_ELEVATOR = 11; //电梯
	int CATE_HOTEL = 13; //酒店
	int CATE_OTHER = 8;
	
	/**
	 * User categories occupy 95 to 101, a range apart from the CATE_ codes above, so a value from
	 * one set never equals a value from the other.
	 */
	int CATE_USER_GATE = 95;  //小区门
	int CATE_USER_ENTRANCE = 96; //单元门
	int CATE_USER_LOUDONG = 97; //楼栋门
	int CATE_USER_CHEKU = 98; //车库门
	int CATE_USER_OTHER = 99;
	
	int CATE_USER_ELEVATOR_IN = 99; //电梯内部
	int CATE_USER_ELEVATOR_OUT = 100; //电梯层门
	
	int CATE_USER_COMPANY = 101;  //公司门
	
	
	/**
	 * Each SUPPORT_ name carries its own value, so the numbering has gaps, for example no 109, 210
	 * or 213.
	 */
	int SUPPORT_101 = 101;
	int SUPPORT_102 = 102;
	int SUPPORT_103 = 103;
	int SUPPORT_104 = 104;
	int SUPPORT_105 = 105;
	int SUPPORT_106 = 106;
	int SUPPORT_107 = 107;
	int SUPPORT_108 = 108;
	int SUPPORT_110 = 110;
	int SUPPORT_111 = 111;
	int SUPPORT_112 = 112;
	int SUPPORT_113 = 113;
	int SUPPORT_114 = 114;
	int SUPPORT_115 = 115;
	int SUPPORT_116 = 116;
	int SUPPORT_117 = 117;
	int SUPPORT_118 = 118;
	int SUPPORT_119 = 119;
	int SUPPORT_120 = 120;
	int SUPPORT_121 = 121;
	int SUPPORT_122 = 122;
	int SUPPORT_123 = 123; 
	
	int SUPPORT_201 = 201;
	int SUPPORT_202 = 202;
	int SUPPORT_203 = 203;
	int SUPPORT_204 = 204;
	int SUPPORT_205 = 205;
	int SUPPORT_206 = 206;
	int SUPPORT_207 = 207;
	int SUPPORT_208 = 208;
	int SUPPORT_209 = 209;
	int SUPPORT_211 = 211;
	int SUPPORT_212 = 212;
	int SUPPORT_214 = 214;
	int SUPPORT_215 = 215;
	
	int SUPPORT_251 = 251;
	
	int SUPPORT_301 = 301;
	int SUPPORT_302 = 302;
	int SUPPORT_303 = 303;
	
	int SUPPORT_401 = 401;
	int SUPPORT_402 = 402;
	
	int SUPPORT_501 = 501;
	int SUPPORT_502 = 502;
	int SUPPORT_503 = 503;
	
	int SUPPORT_562 = 562;
	
	int SUPPORT_611 = 611;
	
	int SUPPORT_801 = 801;
	
	int SUPPORT_880 = 880;
	
	int SUPPORT_902 =902;
	
	/**
	 * The package prefix keeps these action names distinct from actions declared by other
	 * packages.
	 */
	String ACTION_REPORT = "com.dorsario.lock.library.action.REPORT";
	String ACTION_RESUME_REPORT = "com.dorsario.lock.library.action.RESUME_REPORT";

    /**
     * 配对数据传递
     */
    String EXTRA_DATA = "extra.data";
	// app接口说明
	String CLIENT_TYEP = "0";
	/**
	 * Endpoint paths are relative, with no host and no leading slash; a base address has to supply
	 * the rest.
	 */
	String TERMINUS_CHECK_VER_URL = "AppVer/CheckVer";
	String TERMINUS_ACCESS_CHECKIN = "Platform/Access/CheckIn";
	String TERMINUS_OPEN_LOG_URL = "LockOpenLog/Upload";
	String TERMINUS_PUBLIC_KEYS = "Lock/List";


	/************* MAC ********************/

	String TERMINUS_MAC_1 = "8C:DE:52:";
	/**
	 * The prefixes differ in length and form: one or three octets, some ending with a colon and
	 * some not.
	 */
	String TERMINUS_MAC_2 = "80:";
	String TERMINUS_MAC_3 = "7C:";
	String TERMINUS_MAC_4 = "00:0C:BF";
	String TERMINUS_MAC_5 = "34:81:F4";
	String TERMINUS_MAC_6 = "BC:14:EF";

	/******************************************Remote Const ***********************************************/

	// Message types
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
}
