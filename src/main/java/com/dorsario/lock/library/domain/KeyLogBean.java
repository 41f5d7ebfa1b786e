/*
 * Builds the report for one lock operation, with Gson names for each serialized field. The session
 * constructor first gathers the lock's identity, the operation type, Bluetooth details and user
 * and location data. setResult is then called once the operation ends, to stamp the finish time,
 * the duration and the result code. The Parcel constructor and writeToParcel carry the same twenty
 * fields in the same order. The constants define the result codes (2xxx success, 3xxx connection
 * or transfer failures, 4xxx key or data failures) and the operation-type strings stored in
 * optionType.
 */
package com.dorsario.lock.library.domain;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dorsario.lock.library.LockSession;
import com.dorsario.lock.library.Request;
import com.dorsario.lock.library.TslBluetoothManager;
import com.dorsario.lock.library.UserInfoUtils;
import com.dorsario.lock.library.db.TerminusKeysDB;
import com.dorsario.lock.library.request.PairedAddressRequest;
import com.dorsario.lock.library.response.OpenRemoteDoorResponse;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.scan.BluetoothScanManager;
import com.dorsario.lock.library.util.Utils;

import java.util.TimeZone;

public class KeyLogBean implements Parcelable {

    /**
     * 锁编码（芯片ID）
     */
    @SerializedName("LockCode")
    public String lockCode;

    /**
     * 锁类型
     */
    @SerializedName("LockType")
    public int lockType;

    /**
     * 开锁结果 成功为 RESULT_CONNECT_SUCCESS RESULT_OPEN_SUCCESS
     * RESULT_OPERATION_SUCCESS
     */
    @SerializedName("Result")
    public int result;

    /**
     * 0为普通用户、1为管理员
     */
    @SerializedName("IsAdmin")
    public int isAdmin = 0;

    /**
     * 是否远程锁
     */
    @SerializedName("IsRemote")
    public int isRemote = 0;

    /**
     * 操作耗时
     */
    @SerializedName("SpendTime")
    public long spendTime;

    /**
     * 手机时区
     */
    @SerializedName("TimeZone")
    public long timeZone;

    /**
     * 创建时间
     */
    @SerializedName("CreateTime")
    public long createTime;

    /**
     * Holds an OPTION_* value when toOptionType recognises the request id; otherwise it holds the
     * raw request id.
     */
    @SerializedName("OperationType")
    public String optionType;

    /**
     * Holds 1 or 0 and is set through setIsOneButtonOpen.
     */
    @SerializedName("IsOneButton")
    public int isOneButton = 0;

    /**
     * 手机经纬度
     */
    @SerializedName("Longitude")
    public String longitude;

    @SerializedName("Latitude")
    public String latitude;

    /**
     * 蓝牙地址
     */
    @SerializedName("LockMAC")
    public String lockMac;

    @SerializedName("MobileNo")
    public String mobileNo;

    @SerializedName("UserId")
    public String userId;

    @SerializedName("BlueToothProtocol")
    public String bluetoothProtocol;

    @SerializedName("BlueToothChip")
    public String blueToothChip;

    @SerializedName("ChannelId")
    public String channelId;

    @SerializedName("Protocol")
    public String protocol;// 开锁途径

    /**
     * Signal strength reported by BluetoothScanManager for the lock's MAC at construction time.
     */
    @SerializedName("BlueToothIntensity")
    public int bluetoothintensity;

    /**
     * Transient, so Gson skips it, and writeToParcel does not write it either.
     */
    public transient int recordId;

    /**
     * Stays 0 unless the session constructor copies the request's start time; with 0, setResult
     * would report the full current epoch time in milliseconds as spendTime.
     */
    transient public long startOpenTime = 0;// 开始计时开锁耗时

    public KeyLogBean() {
        // The raw offset in milliseconds is divided down to whole minutes and then multiplied back
        // up to seconds; for UTC+8, 28,800,000 ms gives 480 minutes and then 28,800. Daylight
        // saving is not included, because this is the raw offset.
        timeZone = TimeZone.getDefault().getRawOffset() / (60 * 1000) * 60;// 时区数
        // These are defaults; the session constructor replaces chip and protocol once it has
        // checked whether the lock is BLE.
        bluetoothProtocol = "SPP";
        blueToothChip = "3.0";
        protocol = "bluetooth";
    }

    /**
     * The MAC is kept in colon form until the last line, because the key database, the BLE check
     * and the RSSI lookup all use it in that form.
     */
    public KeyLogBean(Context context,LockSession session) {
        this();
        Request request = session.getRequest();
        lockMac = request.getLockMacAddress();
        // For a remote request, the session's response is cast to OpenRemoteDoorResponse, so any
        // other response type would throw ClassCastException. Admin is always 0 on this path.
        if (request instanceof PairedAddressRequest) {
            isRemote = 1;
            OpenRemoteDoorResponse response = (OpenRemoteDoorResponse) session.getResponse();
            lockCode = response.getChipId();
            lockType = response.getLockCategory();
            isAdmin = 0;

        } else {
            isRemote = 0;
            // If the local key database has no entry for this MAC, lockCode stays null, lockType
            // and isAdmin stay 0, and only a debug-mode warning is logged.
            PairLockResponse bean = TerminusKeysDB.getInstance(context).getKeyBean(lockMac);
            if (bean != null) {
                lockCode = bean.getChipId();
                lockType = bean.getLockCategory();
                isAdmin = bean.getManager() ? 1 : 0;
            }else{
                if(TslBluetoothManager.DEBUG_LOG()){
                    Log.w("LockLogReportAdapter", "query local key database fail mac is: " + lockMac);
                }
            }
        }
        optionType = toOptionType(request);

        // setResult measures spendTime from this start time.
        startOpenTime = request.getOptionStartTime();
        // BLE locks report chip "4.0" with protocol "BLE"; all other locks report "3.0" with
        // "SPP".
        boolean isble = Utils.isBLEDevice(context,lockMac);
        blueToothChip = isble?"4.0":"3.0";
        bluetoothProtocol =  isble?"BLE":"SPP";
        // ai stays null if the package lookup fails; the null check below then falls back to the
        // default channel.
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 未配置 meta-data 时使用默认渠道
        String key = ai != null && ai.metaData != null ? ai.metaData.getString("TERMINUS_APPKEY") : null;
        // A missing, null or empty TERMINUS_APPKEY gives channel "tsl_official".
        channelId = TextUtils.isEmpty(key) ? "tsl_official" : key;
        mobileNo = UserInfoUtils.getMobileNo(context);
        userId = UserInfoUtils.getUserId(context);
        latitude = UserInfoUtils.getLatitude(context);
        longitude = UserInfoUtils.getLongitude(context);
        bluetoothintensity = BluetoothScanManager.getInstance(context).getRssi(lockMac);
        // Colons are stripped last, after every lookup that needs them, so "AA:BB:CC" becomes
        // "AABBCC" in the report.
        lockMac = lockMac.replace(":", "");
    }

    /**
     * 是否一键开门
     */
    public KeyLogBean setIsOneButtonOpen(boolean isOpen){
        isOneButton = isOpen?1:0;
        return this;
    }

    /**
     * Reads the clock once and uses it for both values: with a start of 1,000,000 ms and a current
     * time of 1,004,500 ms, spendTime is 4,500 ms and createTime becomes 1,004 s after integer
     * division. Returns this, so calls can be chained.
     */
    public KeyLogBean setResult(int resultCode){
        createTime = System.currentTimeMillis();
        spendTime = createTime - startOpenTime;
        createTime = createTime /1000;// 转换为秒
        result = toResultCode(resultCode);
        return this;
    }

    /**
     * Request ids "08"/"09" map to pair, "05" to open door, "01"/"22" to update pair password,
     * "03" to open record, "17" to get user and "89" to reset, ignoring case. Any other id is
     * returned unchanged, and a null id comes back as null.
     */
    private String toOptionType(Request request){
        String rule = request.getRequestId();
        if("08".equalsIgnoreCase(rule) || "09".equalsIgnoreCase(rule)){
            rule = OPTION_PAIR;

        }else if("05".equalsIgnoreCase(rule)){
            rule = OPTION_OPEN_DOOR;

        }else if("01".equalsIgnoreCase(rule) || "22".equalsIgnoreCase(rule)){
            rule = OPTION_UPDATE_PAIR_PWD;

        }else if("03".equalsIgnoreCase(rule)){
            rule = OPTION_OPEN_RECORD;

        }else if("17".equalsIgnoreCase(rule)){
            rule = OPTION_GET_USER;

        }else if("89".equalsIgnoreCase(rule)){
            rule = OPTION_RESET;
        }
        return rule;
    }


    /**
     * Each listed case assigns the same code it matched, and unlisted codes fall through
     * untouched, so the returned value always equals resultCode.
     */
    private int toResultCode(int resultCode){
        switch (resultCode) {
            case RESULT_DATA_ERROR_FAILS:
                resultCode = RESULT_DATA_ERROR_FAILS;
                break;
            case RESULT_DATA_ERROR_FAILA:
                resultCode = RESULT_DATA_ERROR_FAILA;
                break;
            case RESULT_DATA_ERROR_FAILM:
                resultCode = RESULT_DATA_ERROR_FAILM;
                break;
            case RESULT_DATA_ERROR_FAILD:
                resultCode = RESULT_DATA_ERROR_FAILD;
                break;
            case RESULT_DATA_ERROR_FAILF:
                resultCode = RESULT_DATA_ERROR_FAILF;
                break;
            case RESULT_ERROR_SET_MODEL:
                resultCode = RESULT_ERROR_SET_MODEL;
                break;
            case RESULT_READ_DATA_ERROR:
                resultCode = RESULT_READ_DATA_ERROR;
                break;
        }
        return resultCode;
    }

    /**
     * The defaults assigned first are overwritten by the parcel reads below. The reads must follow
     * writeToParcel's order exactly. recordId and startOpenTime are not in the parcel, so they
     * come back as 0.
     */
    protected KeyLogBean(Parcel in) {
        
        timeZone = TimeZone.getDefault().getRawOffset() / (60 * 1000) * 60;// 时区数
        bluetoothProtocol = "SPP";
        blueToothChip = "3.0";
        protocol = "bluetooth";
        
        lockCode = in.readString();
        lockType = in.readInt();
        result = in.readInt();
        isAdmin = in.readInt();
        isRemote = in.readInt();
        spendTime = in.readLong();
        timeZone = in.readLong();
        bluetoothProtocol = in.readString();
        blueToothChip = in.readString();
        channelId = in.readString();
        protocol = in.readString();
        createTime = in.readLong();
        optionType = in.readString();
        isOneButton = in.readInt();
        longitude = in.readString();
        latitude = in.readString();
        lockMac = in.readString();
        mobileNo = in.readString();
        userId = in.readString();
        bluetoothintensity = in.readInt();
    }

    public static final Creator<KeyLogBean> CREATOR = new Creator<KeyLogBean>() {
        @Override
        public KeyLogBean createFromParcel(Parcel in) {
            return new KeyLogBean(in);
        }

        @Override
        public KeyLogBean[] newArray(int size) {
            return new KeyLogBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay in step with the Parcel constructor's read order; adding a field
     * means changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lockCode);
        dest.writeInt(lockType);
        dest.writeInt(result);
        dest.writeInt(isAdmin);
        dest.writeInt(isRemote);
        dest.writeLong(spendTime);
        dest.writeLong(timeZone);
        dest.writeString(bluetoothProtocol);
        dest.writeString(blueToothChip);
        dest.writeString(channelId);
        dest.writeString(protocol);
        dest.writeLong(createTime);
        dest.writeString(optionType);
        dest.writeInt(isOneButton);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(lockMac);
        dest.writeString(mobileNo);
        dest.writeString(userId);
        dest.writeInt(bluetoothintensity);
    }

    /**
     * 标识操作取消
     */
    public final static int RESULT_CANCELED = 0xFFFFFFFF;

    /**
     * 与设备连接成功
     */
    public final static int RESULT_CONNECT_SUCCESS = 2001;

    /**
     * 数据传递成功，开锁成功
     */
    public final static int RESULT_OPEN_SUCCESS = 2003;

    /**
     * 操作成功
     */
    public static final int RESULT_OPERATION_SUCCESS = 2002;

    /** 开锁失败
     * 连接失败
     */
    public final static int RESULT_CONNECT_FAIL = 3001;

    /**
     * 通信ID校验失败
     */
    public final static int RESULT_COMMUNICATON_ID_FAIL = 3002;

    /**
     * 未收到反馈
     */
    public final static int RESULT_RECEIVE_ERROR = 3003;

    /**
     * 数据校验失败
     */
    public final static int RESULT_DATA_ERROR_MAC = 3004;

    /**
     * 手机不支持蓝牙,或者无蓝牙不能开门
     */
    public final static int RESULT_ERROR_NO_BLUE_TOOTH = 3005;

    /**
     * 不是蓝牙设备
     */
    public final static int RESULT_ERROR_IS_NOT_BLE_DEVICE = 3006;

    /**
     * 蓝牙未开启
     */
    public final static int RESULT_ERROR_BLUETOOTH_DISABLED = 3007;

    /**
     * 发送数据异常
     */
    public final static int RESULT_SEND_DATA_ERROR = 3008;

    /**
     * 读取数据异常
     */
    public static final int RESULT_READ_DATA_ERROR = 3009;

    /**
     * 秘钥失败，认证信息为空
     */
    public final static int RESULT_DATA_ERROR_FAILS = 4001;

    /**
     * 秘钥失败，认证信息错误
     */
    public final static int RESULT_DATA_ERROR_FAILA = 4002;

    /**
     * 秘钥失败，管理员Mac为空
     */
    public final static int RESULT_DATA_ERROR_FAILM = 4003;

    /**
     * 数据失败，手机箱密码加密 原数据为空
     */
    public final static int RESULT_DATA_ERROR_FAILD = 4004;

    /**
     * 数据失败， 手机箱密码加密key值为空
     */
    public final static int RESULT_DATA_ERROR_FAILF = 4005;

    /**
     * 蓝牙验证失败，秘钥已失效
     */
    public final static int RESULT_KEY_ERROR_VALIDATE = 4006;

    /**
     * 蓝牙验证失败，开锁码失效
     */
    public final static int RESULT_KEY_ERROR_OVERDUE = 4007;

    /**
     * 秘钥失败，秘钥已被收回
     */
    public final static int RESULT_KEY_ERROR_COLLECT = 4008;

    /**
     * Key and data failures occupy 4001–4009; toResultCode lists 4001–4005, 4009 and 3009, and
     * each maps to itself.
     */
    public final static int RESULT_ERROR_SET_MODEL = 4009;

    /**
     * These strings are what toOptionType stores in optionType.
     */
    public static final String OPTION_OPEN_DOOR = "0";
    public static final String OPTION_PAIR = "10";
    public static final String OPTION_UPDATE_PAIR_PWD = "11";
    public static final String OPTION_GET_USER = "20";
    public static final String OPTION_OPEN_RECORD = "21";
    public static final String OPTION_RESET = "90";

}
