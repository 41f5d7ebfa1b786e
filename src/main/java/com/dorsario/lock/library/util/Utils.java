/*
 * Static helpers for a Bluetooth lock library. They build a fixed-width identity string, sort
 * Bluetooth devices into kinds and map lock category codes to labels. Device kind comes from the
 * address prefix, a whitelist of address prefixes loaded from an asset, or keywords from
 * string-array resources matched against the device name. Cipher texts are 64 hex characters,
 * handled as four 16-character blocks that each go through Unit8 with MYDESYIKey. Authorization
 * codes are digit strings derived from the PairLockResponse stored for an address, and the
 * one-time variant writes its bumped count back to that store. The only shared static state is the
 * lazily loaded bleWhiteList.
 */
package com.dorsario.lock.library.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorsario.lock.library.R;
import com.dorsario.lock.library.TslBluetoothManager;
import com.dorsario.lock.library.db.TerminusKeysDB;
import com.dorsario.lock.library.domain.TerminusCipherToKeyEntity;
import com.dorsario.lock.library.response.PairLockResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Key used for every Unit8 block call in resolveRemoteCipher, decodeCipher,
     * getCipherTxtForRemote and getCipherTxtForEmpower, so text these produce only round-trips
     * when both sides use the same key.
     */
    private static final String MYDESYIKey = "REPLACE_WITH_KEY";

    /**
     * Set of six-hex-digit address prefixes, read from the asset on the first isBLEDevice call and
     * then kept for the life of the process.
     */
    private static HashSet<String> bleWhiteList;

    /**
     * Returns "0#####" followed by exactly ten bytes of identity, padded with '#'. The source, in
     * order of preference, is the given name, then an 11-character line number, then the model
     * plus the Bluetooth MAC, then the subscriber id, then the device id, and finally "UnKnow".
     * Example: "abc" becomes "0#####abc#######".
     */
    public static String getInfo(Context context, String name) {
        String info;
        if (!TextUtils.isEmpty(name)) {
            // An 11-digit name keeps its last ten digits, e.g. "13812345678" becomes "3812345678",
            // which fills the ten bytes with no padding.
            if (name.matches("\\d{11}")) {
                info = name.substring(1, 11);
            } else {
                info = name;
            }
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            String tel = tm.getSubscriberId();
            String mibile = Build.MODEL;// 手机型号
            String phoneNumber = tm.getLine1Number();

            // Only a line number of exactly 11 characters is used, and its last ten are kept; any
            // other length falls through to the model-based identity.
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
                info = phoneNumber.substring(phoneNumber.length() - 10);
            } else {
                // Whenever MODEL is non-null, the model plus the MAC wins, and the subscriber and
                // device ids are never consulted.
                if (mibile != null) {
                    BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    String macAddress;
                    // With no adapter the MAC part is empty, so the identity is just the model
                    // followed by two spaces before trimming.
                    if (defaultAdapter == null) {
                        macAddress = "";
                    } else {
                        macAddress = defaultAdapter.getAddress();
                    }
                    info = mibile + "  " + macAddress.replace(":", "");
                } else {
                    if (tel != null) {
                        info = tel;
                    } else if (deviceId != null) {
                        info = deviceId;
                    } else {
                        info = "UnKnow";
                    }
                }

            }
        }
        // Trims whole characters until the default-charset byte length is at most ten, so a
        // multibyte character counts more than once; e.g. "Pixel 7  AABBCCDDEEFF" becomes "Pixel 7
        // A".
        while (info.getBytes().length > 10) {
            info = info.substring(0, info.length() - 1);
        }
        // After the trim loop the count is never negative, so padding and the prefix are always
        // applied and the result is always 16 bytes of single-byte content.
        int count = 10 - info.getBytes().length;
        if (count >= 0) {
            for (int i = 0; i < (count); i++) {
                info += "#";
            }
            info = "0#####" + info;
        }
        return info;
    }

    /**
     * Strips the colons and takes the first six hex characters of the address, then looks them up
     * in the asset whitelist, e.g. "AA:BB:CC:11:22:33" gives "AABBCC". The lookup is
     * case-sensitive against trimmed lines, and an empty address is false.
     */
    public static boolean isBLEDevice(Context context, String deviceAddress) {
        if (!TextUtils.isEmpty(deviceAddress)) {
            if (bleWhiteList == null) {
                try {
                    bleWhiteList = getWhiteListFromAsset(context, "ble_device_name.txt");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String keyAddress = deviceAddress.replace(":", "").substring(0, 6);
            if (bleWhiteList.contains(keyAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the fixed prefixes first, matching case-sensitively on the address as given.
     * Short-circuiting means the whitelist asset is only loaded when no prefix matches. "80:" and
     * "7C:" test only the first octet.
     */
    public static boolean isTerminusDevice(Context context, String deviceAddress) {
        return !TextUtils.isEmpty(deviceAddress)
                && (deviceAddress.startsWith("8C:DE:52:")
                || deviceAddress.startsWith("80:")
                || deviceAddress.startsWith("7C:")
                || deviceAddress.startsWith("00:0C:BF")
                || deviceAddress.startsWith("34:81:F4")
                || deviceAddress.startsWith("BC:14:EF")
                || isBLEDevice(context, deviceAddress));
    }




    /**
     * A null name passes both checks, since isWXDoor and isJZQDoor both return false for it, so
     * isShuoldShow(null) is true.
     */
    public static boolean isShuoldShow(String btName) {
        return !isWXDoor(btName) && !isJZQDoor(btName);
    }


    /**
     * Needs at least three characters and an uppercase 'V' in the second position; "TVx1" is true,
     * "AV" is false.
     */
    public static boolean isWXDoor(String btName) {
        return btName != null
                && btName.length() > 2
                && btName.charAt(1) == 'V';
    }

    /**
     * Case-sensitive substring test on the name string, unlike the BluetoothDevice overload, which
     * uses a resource array and ignores case.
     */
    public static boolean isJZQDoor(String btName) {
        return !TextUtils.isEmpty(btName)
                && btName.contains("TSLc");
    }

    /**
     * Each device-based check differs only in the resource array it passes to matchNameKeywords. A
     * name can match several arrays, so the order in which callers test them decides the kind.
     */
    public static boolean isVillageDoor(BluetoothDevice device, Context context) {
        return matchNameKeywords(device, R.array.village_door, context);
    }

    public static boolean isCompanyDoor(BluetoothDevice device, Context context) {
        return matchNameKeywords(device, R.array.company_door, context);
    }


    public static boolean isFamilyDoor(BluetoothDevice device, Context context) {
        return matchNameKeywords(device, R.array.family_door, context);
    }

    public static boolean isDSDoor(BluetoothDevice device, Context context) {
        return matchNameKeywords(device, R.array.ds_door, context);
    }

    public static boolean isPublicVillageDoor(BluetoothDevice device, Context context) {
        return matchNameKeywords(device, R.array.village_public_door, context);
    }

    /**
     * Overload of the String version that uses the jzq_door keyword array, matched without regard
     * to case.
     */
    public static boolean isJZQDoor(BluetoothDevice device, Context context) {
        return matchNameKeywords(device, R.array.jzq_door, context);
    }

    public static boolean isHotelQDoor(BluetoothDevice device, Context context) {
        return matchNameKeywords(device, R.array.hotel_door, context);
    }

    public static boolean isElevatorInDoor(BluetoothDevice device, Context context) {
        return matchNameKeywords(device, R.array.elevator_in_door, context);
    }

    // 蓝牙名称（忽略大小写）包含资源数组中任一关键字即匹配
    private static boolean matchNameKeywords(BluetoothDevice device, int id, Context context) {
        // A null or empty device name never matches any array.
        String name = device.getName();
        if (!TextUtils.isEmpty(name)) {
            String[] townDoorStrings = context.getResources().getStringArray(id);

            // Containment, not equality: the name "Hotel-A12" matches the keyword "hotel". An
            // empty keyword in the array would match every named device.
            for (int j = 0; j < townDoorStrings.length; j++) {
                name = name.toLowerCase();
                if (!TextUtils.isEmpty(name) && name.contains(townDoorStrings[j].toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the asset with the default charset, trims each line, skips blank lines and lets the
     * set collapse duplicates. The reader is closed in finally even when a read fails, and an
     * IOException, including a missing asset, propagates to the caller.
     */
    public static HashSet<String> getWhiteListFromAsset(Context context, String whiteListFile) throws IOException {
        HashSet<String> set = new HashSet<String>();
        BufferedReader bufferedReader = null;
        try {
            InputStream in = context.getAssets().open(whiteListFile);
            bufferedReader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    set.add(line);
                }
            }
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        return set;
    }


    /**
     * Parses lockCategory as a decimal int and returns the model name when isName is true,
     * otherwise the short key type; e.g. "106" gives "823K" or "F-823KA". Unknown codes return
     * "无", and a null or non-decimal string throws NumberFormatException. The table is not
     * one-to-one: 111 and 119 share "826K", 206 and 208 share "MZN", and codes 120 to 123 return
     * the code itself as the name.
     */
    public static String getKeyTypeOrName(String lockCategory, boolean isName) {
        String keyType = "无";
        String name = "无";
        int Category = Integer.valueOf(lockCategory);
        switch (Category) {
            case 101:
                keyType = "600J";
                name = ("F-600K-C6010");
                break;
            case 102:
                keyType = "600D";
                name = ("F-600KD");
                break;
            case 103:
                keyType = "600X";
                name = ("F-600K-C6310");
                break;
            case 104:
                keyType = "600M";
                name = ("F-600KM");
                break;
            case 105:
                keyType = "600S";
                name = ("F-600KS");
                break;
            case 106:
                keyType = "823K";
                name = ("F-823KA");
                break;
            case 107:
                keyType = "836K";
                name = ("F-600K-C7310");
                break;
            case 108:
                keyType = "619K";
                name = ("F-619K");
                break;
            case 110://F-828K
                keyType = "828K";
                name = ("F-828K");
                break;
            case 111:
                keyType = "826K";
                name = ("F-826KA");
                break;
            case 112:
                keyType = "825K";
                name = ("F-600K-E7312");
                break;
            case 113:
                keyType = "829K";
                name = ("F-829K");
                break;
            case 114:
                keyType = "831K";
                name = ("F-831K");
                break;
            case 115:
                keyType = "822K";
                name = ("F-600K-C7311");
                break;
            case 116:
                keyType = "835K";
                name = ("F-600K-E8610");
                break;
            case 117:
                keyType = "833K";
                name = ("F-833K");
                break;
            case 118:
                keyType = "832k";
                name = ("F-832k");
                break;
            case 119:
                keyType = "826K";
                name = ("F-826KG");
                break;


            case 120:
                keyType = "839K";
                name = ("120");
                break;
            case 121:
                keyType = "849K";
                name = ("121");
                break;
            case 122:
                keyType = "888K";
                name = ("122");
                break;
            case 123:
                keyType = "600K";
                name = ("123");
                break;

            case 201:
                keyType = "MJ1_";
                name = ("TSL-MJ");
                break;
            case 202:
                keyType = "MJ2_";
                name = ("TSL-MJ-1");
                break;
            case 203:
                keyType = "MJ36";
                name = ("M-GM31-36");
                break;
            case 204:
                keyType = "MAMC";
                name = ("M-GM31-12");
                break;
            case 207:
                keyType = "MJ3_";
                name = ("M-GP00-12");
                break;
            case 205:
                keyType = "MB1_";
                name = ("M");
                break;
            case 209:
                keyType = "VMJ_";
                name = ("M-GP00-36");
                break;

            case 206:
                keyType = "TSLx";
                name = ("MZN");
                break;
            case 208:
                keyType = "VTLx";
                name = ("MZN");
                break;


            case 211:
                keyType = "MJ";
                name = ("F-MJ-Z");
                break;

            case 212:
                keyType = "TSLs";
                name = ("M-GP-09-36");
                break;

            case 214:
                keyType = "TK1_";
                name = ("TK-0110");
                break;
            case 215:
                keyType = "TK2_";
                name = ("TK-0010");
                break;

            case 251:
                keyType = "K51_";
                name = ("F-600K-E8611");
                break;

            case 301:
                keyType = "622K";
                name = ("F-600K-E6011");
                break;
            case 302:
                keyType = "625K";
                name = ("F-625K");
                break;
            case 303:
                keyType = "626K";
                name = ("F-626K");
                break;
            case 401:
                keyType = "633K";
                name = ("F-600K-E6013");
                break;
            case 402:
                keyType = "632K";
                name = ("F-600K-E6012");
                break;

            case 501:
                keyType = "617K";
                name = ("F-617K");
                break;
            case 502:
                keyType = "616K";
                name = ("F-616K");
                break;
            case 503:
                keyType = "838K";
                name = ("TSL-838");
                break;


            case 801:
                keyType = "DS1_";
                name = ("P-GOY");
                break;
            case 880:
                keyType = "880";
                name = ("880");
                break;
            case 611:
                keyType = "TSL-CT";
                name = ("TSL-CT");
                break;
            case 902:
                keyType = "9610";
                name = ("F-600K-E9610");
                break;
            case 562:
                keyType = "MS_2";
                name = ("M");
                break;


        }
        String resultKeyType = isName ? name : keyType;
        return resultKeyType;
    }

    /**
     * Maps a category code to a label. All-digit strings are read as decimal before hex is tried,
     * so "10" is 10, not 16, while "0A" is read as hex 10; both give the same label. Strings
     * matching neither pattern, including "", stay at 0 and get the case 0 label, and more digits
     * than an int holds throw NumberFormatException.
     */
    public static String getKeyCategoryName(String LockCategory) {
        int iCategory = 0;
        if (TslBluetoothManager.DEBUG_LOG()) {
            Log.d("BluetoothGatt", "Before Parse Result:" + LockCategory);
        }
        if (Pattern.compile("[0-9]+").matcher(LockCategory).matches()) {
            iCategory = Integer.valueOf(LockCategory);
        } else if (Pattern.compile("[0-9a-fA-F]+").matcher(LockCategory).matches()) {
            iCategory = Integer.parseInt(LockCategory, 16);
        }
        if (TslBluetoothManager.DEBUG_LOG()) {
            Log.d("BluetoothGatt", "Parse Result:" + iCategory);
        }
        switch (iCategory) {
            case 0:
                LockCategory = "家庭门锁";
                break;
            case 1:
                LockCategory = "摩托车";
                break;
            case 6:
                LockCategory = "小区门禁";
                break;
            case 5:
                LockCategory = "公司门禁";
                break;
            case 9:
                LockCategory = "公共门闸";
                break;
            case 10:
                LockCategory = "地锁";
                break;
            case 11:
                LockCategory = "梯控门禁";
                break;
            case 4:
                LockCategory = "保险柜";
                break;
            case 13:
                LockCategory = "酒店锁";
                break;
            // For an unknown code the result depends on the debug flag: with logging on, the input
            // string comes back unchanged; otherwise a generic unknown label is returned.
            default:
                if (!TslBluetoothManager.DEBUG_LOG()) {
                    LockCategory = "未知类型";
                }
                break;

        }
        return LockCategory;
    }

    /**
     * Decrypts each 16-character block and slices the joined plaintext at fixed offsets: 0–12 is
     * the MAC, 12–36 pairAddress, 36–42 password, 42–48 addressIndex and 48–50 lockCategory. The
     * plaintext must therefore be at least 50 characters, or substring throws.
     */
    public static TerminusCipherToKeyEntity resolveRemoteCipher(String cipherText) {
        // The emptiness, space and length checks all throw IllegalArgumentException and put the
        // offending text in the message.
        if (TextUtils.isEmpty(cipherText) || cipherText.contains(" ") || cipherText.length() != 64) {
            throw new IllegalArgumentException("解密的字符串不能为空，不能包含空格并且长度要等于64 ： " + cipherText);
        }
        String headString = cipherText.substring(0, 16);
        String secondString = cipherText.substring(16, 32);
        String thirdString = cipherText.substring(32, 48);
        String forthString = cipherText.substring(48, 64);
        String result = Unit8.DecryStrHex(headString, MYDESYIKey)
                + Unit8.DecryStrHex(secondString, MYDESYIKey)
                + Unit8.DecryStrHex(thirdString, MYDESYIKey)
                + Unit8.DecryStrHex(forthString, MYDESYIKey);
        // Inserts a colon after every two hex characters, e.g. "AABBCCDDEEFF" becomes
        // "AA:BB:CC:DD:EE:FF".
        String macAddress = result.substring(0, 2);
        macAddress += ":";
        macAddress += result.substring(2, 4);
        macAddress += ":";
        macAddress += result.substring(4, 6);
        macAddress += ":";
        macAddress += result.substring(6, 8);
        macAddress += ":";
        macAddress += result.substring(8, 10);
        macAddress += ":";
        macAddress += result.substring(10, 12);

        String password = result.substring(36, 42);
        String pairAddress = result.substring(12, 36);
        String addressIndex = result.substring(42, 48);
        String lockCategory = result.substring(48, 50);

        return new TerminusCipherToKeyEntity(macAddress, password, pairAddress, addressIndex, lockCategory);
    }

    /**
     * Same validation as resolveRemoteCipher, but throws RuntimeException. After decrypting, it
     * keeps offsets 0–12, 12–36, 44–50 and 50–56, drops 36–44 and everything past 56, and appends
     * 16 zeros: 12 + 24 + 6 + 6 + 16 = 64. That is exactly four blocks to re-encrypt.
     */
    public static String decodeCipher(String cipherText) {
        if (TextUtils.isEmpty(cipherText) || cipherText.contains(" ") || cipherText.length() != 64) {
            throw new RuntimeException("解密的字符串不能为空，不能包含空格并且长度要等于64 ： " + cipherText);
        }
        String headString = cipherText.substring(0, 16);
        String secondString = cipherText.substring(16, 32);
        String thirdString = cipherText.substring(32, 48);
        String forthString = cipherText.substring(48, 64);
        String result = Unit8.DecryStrHex(headString, MYDESYIKey)
                + Unit8.DecryStrHex(secondString, MYDESYIKey)
                + Unit8.DecryStrHex(thirdString, MYDESYIKey)
                + Unit8.DecryStrHex(forthString, MYDESYIKey);

        String macAddress = result.substring(0, 12);
        String lockKey = result.substring(12, 36);
        String keyType = result.substring(44, 50);
        String dueDate = result.substring(50, 56);
        result = macAddress + lockKey + keyType + dueDate + "0000000000000000";
        String first = Unit8.EncryStrHex(result.substring(0, 16), MYDESYIKey);
        String second = Unit8.EncryStrHex(result.substring(16, 32), MYDESYIKey);
        String third = Unit8.EncryStrHex(result.substring(32, 48), MYDESYIKey);
        String forth = Unit8.EncryStrHex(result.substring(48, 64), MYDESYIKey);
        result = first + second + third + forth;
        return result;
    }

    /**
     * Returns null when no pairing record is stored for the address. Builds 12 MAC hex characters,
     * the fixed 32-character block, the secret, the address index and eight zeros, then encrypts
     * only the first 64 characters. Secret plus index must total at least 12 characters, e.g. 6 +
     * 6, or substring throws; anything longer is cut off.
     */
    public static String getCipherTxtForRemote(Context context, String deviceAddress) {
        PairLockResponse bean = TerminusKeysDB.getInstance(context).getKeyBean(deviceAddress);
        if (bean == null) {
            return null;
        }
        String macAdds = deviceAddress.replaceAll(":", "");
        String cId = "0001800112349876ACBD888800000000";
        String result = macAdds + cId + bean.getSecret() + bean.getMacAddressIndex() + "00000000";
        String first = Unit8.EncryStrHex(result.substring(0, 16), MYDESYIKey);
        String second = Unit8.EncryStrHex(result.substring(16, 32), MYDESYIKey);
        String third = Unit8.EncryStrHex(result.substring(32, 48), MYDESYIKey);
        String forth = Unit8.EncryStrHex(result.substring(48, 64), MYDESYIKey);
        result = first + second + third + forth;
        return result;
    }

    /**
     * Plaintext is the colon-free address, the UUID, the secret, a six-character index and a
     * 12-character field made of a category prefix plus the current time. It is zero-padded to 64
     * characters and encrypted as four blocks.
     */
    public static String getCipherTxtForEmpower(Context context, String deviceAddress) {
        PairLockResponse bean = TerminusKeysDB.getInstance(context).getKeyBean(deviceAddress);
        String lockCategory = String.valueOf(bean.getLockCategory());
        // Any index that is missing or not exactly six characters is replaced by "000000", so this
        // field always takes six characters.
        String addressIndex = TextUtils.isEmpty(bean.getMacAddressIndex())
                || bean.getMacAddressIndex().length() != 6 ? "000000" : bean.getMacAddressIndex();
        deviceAddress = deviceAddress.replace(":", "");
        // The yyMMddHHmm pattern uses a 24-hour clock and always yields ten digits.
        String dueDate = new SimpleDateFormat("yyMMddHHmm").format(new Date(System.currentTimeMillis()));
        if (TextUtils.isEmpty(lockCategory)) {
            lockCategory = "0";
        }
        // A one-digit category is left-padded, so 5 gives "05" and the field is 12 characters; a
        // category of three or more digits makes it longer.
        dueDate = lockCategory.length() == 1 ? "0" + lockCategory + dueDate : lockCategory + dueDate;

        String result = deviceAddress + bean.getUUID() + bean.getSecret()
                + addressIndex + dueDate;

        // 不足64位时末尾补0
        int willFill = 64 - result.length();
        for (int i = 0; i < willFill; i++) {
            result += "0";
        }

        String first = Unit8.EncryStrHex(result.substring(0, 16), MYDESYIKey);
        String second = Unit8.EncryStrHex(result.substring(16, 32), MYDESYIKey);
        String third = Unit8.EncryStrHex(result.substring(32, 48), MYDESYIKey);
        String forth = Unit8.EncryStrHex(result.substring(48, 64), MYDESYIKey);
        result = first + second + third + forth;
        return result;
    }

    /**
     * A 16-character address gives its first four plus last four characters. Otherwise colons are
     * stripped and the last four are used, e.g. "AA:BB:CC:DD:EE:FF" gives "EEFF". An empty address
     * gives "TSL_", and a non-empty one shorter than four characters throws.
     */
    public static String getPairDefaultName(String deviceAddress) {
        String name;
        if (deviceAddress.length() == 16) {
            String dvAdd = deviceAddress.substring(0, 4) + deviceAddress.substring(deviceAddress.length() - 4);
            name = dvAdd;
        } else {
            deviceAddress = deviceAddress.replace(":", "");
            name = TextUtils.isEmpty(deviceAddress) ? ("TSL_") : deviceAddress.substring(deviceAddress.length() - 4);
        }
        return name;
    }

    // 返回0表示成功，负数为错误码；authorzationString[0]为密码，[1]为剩余次数
    public static int getOneTimeAuthorzationString(Context context, String lockAddress, String[] authorzationString) {
        if (authorzationString.length < 0) {
            return -1;
        }
        PairLockResponse pairBean = TerminusKeysDB.getInstance(context).getKeyBean(lockAddress);

        if (pairBean == null) {
            return -2;
        }
        // The local count getter feeds remoteAuthCount and the other getter feeds localAuthCount.
        // Their gap counts the codes issued, capped at ten: a stored count of 255 or more returns
        // -3, and a gap of ten or more returns -4.
        int remoteAuthCount = pairBean.getLocalAuthCount();
        int localAuthCount = pairBean.getAuthCount();

        if (remoteAuthCount >= 255) {
            return -3;
        }
        if (remoteAuthCount - localAuthCount >= 10) {
            return -4;
        }
        int usedAuthCount = remoteAuthCount - localAuthCount;
        String mSecret = pairBean.getSecret();
        // The count is raised to at least 3 and then incremented, so the first code uses 4 and a
        // stored 7 uses 8. The checks above keep it at most 255.
        remoteAuthCount = remoteAuthCount < 3 ? 3 : remoteAuthCount;
        remoteAuthCount = remoteAuthCount + 1;
        String mMacAddress = pairBean.getChipId();//芯片编号
        String mACChipId = pairBean.getAuthId();//认证编号（认证盒获取到的）
        mMacAddress = mMacAddress.toLowerCase();
        mACChipId = mACChipId.toLowerCase();
        // Holds one slot per secret digit, then three slots for the count and a final checksum
        // slot. The secret must be all decimal digits, or Short.parseShort throws.
        int[] deciphers = new int[mSecret.length() + 4];

        for (int i = 0; i < deciphers.length; i++) {
            if (i < mSecret.length()) {
                deciphers[i] = Short.parseShort("" + mSecret.charAt(i));
            } else {
                deciphers[i] = 0;
            }
        }


        // Writes the count right-aligned into the three count slots: 4 gives 0,0,4; 57 gives
        // 0,5,7; 123 gives 1,2,3.
        if (remoteAuthCount < 10) {//小于10走这里
            deciphers[mSecret.length() + 2] = remoteAuthCount;
        } else if (remoteAuthCount < 100) {
            deciphers[mSecret.length() + 1] = remoteAuthCount / 10;
            deciphers[mSecret.length() + 2] = remoteAuthCount % 10;
        } else {
            deciphers[mSecret.length()] = remoteAuthCount / 100;
            deciphers[mSecret.length() + 1] = (remoteAuthCount % 100) / 10;
            deciphers[mSecret.length() + 2] = remoteAuthCount % 10;
        }

        // The shift is count mod 12, so a count of 14 rotates the chip id bytes right by two.
        int leftShiftLen = remoteAuthCount % 12;
        // The chip id is read as hex byte pairs after lowercasing; an odd trailing character is
        // ignored.
        int[] macAddressDecipher = new int[mMacAddress.length() / 2];
        for (int i = 0; i < macAddressDecipher.length; i++) {
            macAddressDecipher[i] = Integer.parseInt("" + mMacAddress.substring(i * 2, i * 2 + 2), 16);
        }
        rotateArray(macAddressDecipher, leftShiftLen);
        int[] acChipIdDecipher = new int[mACChipId.length() / 2];

        for (int i = 0; i < acChipIdDecipher.length; i++) {
            acChipIdDecipher[i] = Integer.parseInt("" + mACChipId.substring(i * 2, i * 2 + 2), 16);
        }

        // Adds the auth id bytes position by position, modulo 256. The auth id must have no more
        // bytes than the chip id, and the secret no more digits than the chip id has bytes, or
        // indexing fails.
        for (int i = 0; i < acChipIdDecipher.length; i++) {
            macAddressDecipher[i] = (macAddressDecipher[i] + acChipIdDecipher[i]) & 0xFF;
        }

        // Each secret digit becomes (digit + byte) mod 256, then mod 9, giving 0–8; e.g. digit 3
        // plus byte 0x1F is 34, and 34 mod 9 is 7.
        for (int i = 0; i < mSecret.length(); i++) {
            deciphers[i] = (deciphers[i] + macAddressDecipher[i]) & 0xFF;
            deciphers[i] = deciphers[i] % 9;
        }

        // The checksum is the XOR of every earlier slot, count digits included, reduced mod 9;
        // e.g. slots 7,2,0,0,4 XOR to 1.
        deciphers[deciphers.length - 1] = 0;

        for (int i = 0; i < deciphers.length - 1; i++) {
            deciphers[deciphers.length - 1] = deciphers[deciphers.length - 1] ^ deciphers[i];
        }

        deciphers[deciphers.length - 1] = deciphers[deciphers.length - 1] % 9;

        // Each value is followed by three spaces, including the last, so the string ends in
        // spaces.
        String resultString = "";
        for (int i = 0; i < deciphers.length; i++) {
            resultString += deciphers[i] + "   ";
        }
        // Saves the new count before reporting success, so the next call moves on to a new count
        // instead of repeating this code. Error returns leave the stored count unchanged.
        TerminusKeysDB.getInstance(context).updateLocalAuthorTimesByLockAddress(lockAddress, remoteAuthCount);
        authorzationString[0] = resultString;
        // The remaining number uses the gap measured before this code; a gap of 3 reports "7".
        authorzationString[1] = String.valueOf(10 - usedAuthCount);
        return 0;
    }

    /**
     * 根据芯片编号和密钥生成永久授权密码（取前6位）
     */
    public static String getPermanentAuthorzationString(Context context, String lockAddress) {
        // Returns null when no record is stored. Unlike the one-time code, nothing is rotated,
        // there is no count limit and nothing is written back.
        PairLockResponse pairBean = TerminusKeysDB.getInstance(context).getKeyBean(lockAddress);

        if (pairBean == null) {
            return null;
        }
        String mSecret = pairBean.getSecret();
        int remoteAuthCount = pairBean.getLocalAuthCount();
        remoteAuthCount = remoteAuthCount < 3 ? 3 : remoteAuthCount;
        remoteAuthCount = remoteAuthCount + 1;
        String mMacAddress = pairBean.getChipId();//芯片编号
        String mACChipId = pairBean.getAuthId();//认证编号（认证盒获取到的）
        mMacAddress = mMacAddress.toLowerCase();
        mACChipId = mACChipId.toLowerCase();
        int[] deciphers = new int[mSecret.length() + 4];
        for (int i = 0; i < deciphers.length; i++) {
            if (i < mSecret.length()) {
                deciphers[i] = Short.parseShort("" + mSecret.charAt(i));
            } else {
                deciphers[i] = 0;
            }
        }
        if (remoteAuthCount < 10) {//小于10走这里
            deciphers[mSecret.length() + 2] = remoteAuthCount;
        } else if (remoteAuthCount < 100) {
            deciphers[mSecret.length() + 1] = remoteAuthCount / 10;
            deciphers[mSecret.length() + 2] = remoteAuthCount % 10;
        } else {
            deciphers[mSecret.length()] = remoteAuthCount / 100;
            deciphers[mSecret.length() + 1] = (remoteAuthCount % 100) / 10;
            deciphers[mSecret.length() + 2] = remoteAuthCount % 10;
        }




        int[] macAddressDecipher = new int[mMacAddress.length() / 2];
        int[] acChipIdDecipher = new int[mACChipId.length() / 2];
        for (int i = 0; i < macAddressDecipher.length; i++) {
            macAddressDecipher[i] = Integer.parseInt("" + mMacAddress.substring(i * 2, i * 2 + 2), 16);
        }

        for (int i = 0; i < acChipIdDecipher.length; i++) {
            acChipIdDecipher[i] = Integer.parseInt("" + mACChipId.substring(i * 2, i * 2 + 2), 16);
        }
        // Only chip id bytes are added here; the auth id bytes parsed above play no part in this
        // result.
        for (int i = 0; i < mSecret.length(); i++) {
            deciphers[i] = (deciphers[i] + macAddressDecipher[i]) & 0xFF;
            deciphers[i] = deciphers[i] % 9;
        }

        deciphers[deciphers.length - 1] = 0;

        for (int i = 0; i < deciphers.length - 1; i++) {
            deciphers[deciphers.length - 1] = deciphers[deciphers.length - 1] ^ deciphers[i];
        }

        deciphers[deciphers.length - 1] = deciphers[deciphers.length - 1] % 9;

        String resultString = "";
        // Returns only the first six slots, each followed by three spaces. With a secret of six or
        // more digits, these are all secret-derived digits.
        for (int i = 0; i < 6; i++) {
            resultString += deciphers[i] + "   ";
        }
        return resultString;
    }

    /**
     * Rotates right in place, one step per pass; e.g. [a,b,c,d] rotated by 1 becomes [d,a,b,c]. A
     * shift of 0 leaves the array unchanged.
     */
    private static void rotateArray(int[] array, int shift) {
        for (int i = 0; i < shift; i++) {
            int temp = array[array.length - 1];
            for (int j = array.length - 1; j > 0; j--) {
                array[j] = array[j - 1];
            }
            array[0] = temp;
        }
    }
    //得到升级锁的密码
    public static String getUpgradAutoLockData(Context context, String macAddress,boolean isSuccess) {
        PairLockResponse bean = TerminusKeysDB.getInstance(context).getKeyBean(macAddress);
        String secret = bean.getSecret();
        // Lowercase hh is the 12-hour clock, so the stamp is always eight digits.
        String dueDate = new SimpleDateFormat("yyMMddhh").format(new Date(System.currentTimeMillis()));

        // With a six-digit secret the text is 1 + 6 + 9 + 8 + 9 + 8 + 4 + 3 = 48 characters,
        // exactly the three 16-character blocks encrypted below. A shorter secret makes the last
        // substring throw.
        dueDate = "9" + secret + "000000000" + dueDate + "000000000" + dueDate +"0000" + "007";

        // The block key is the secret twice plus its first four characters, which is 16 characters
        // for a six-digit secret. The secret needs at least four characters.
        String resultString = Unit8.EncryStrHex(dueDate.substring(0, 16),secret+secret+secret.substring(0, 4));
        resultString = resultString+Unit8.EncryStrHex(dueDate.substring(16, 32),secret+secret+secret.substring(0, 4));
        resultString = resultString+Unit8.EncryStrHex(dueDate.substring(32, 48),secret+secret+secret.substring(0, 4));
        // After the encrypted part comes a fixed tail: "00", "00", then "FF" when isSuccess is
        // true or "20" when it is false, then ten zeros.
        resultString = resultString + "00";

        resultString = resultString + "00";
        resultString = resultString+(isSuccess ? "FF" : "20");
        resultString = resultString +"0000000000";
        return resultString;
    }


}
