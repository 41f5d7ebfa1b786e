/*
 * Base for parsing a lock's text reply into an error code. parse first looks for fixed failure
 * markers in a set order and maps the first match to a constant; any other text is kept in ret and
 * handed to the subclass's parseErrorCode. checkResponse accepts a reply containing one of those
 * same markers and otherwise asks the subclass's parseStatus. isSuccess is true only when the
 * resulting code is 0, and getErrorDescription turns a code into a display message.
 */
package com.dorsario.lock.library;

import android.util.Log;

public abstract class Response {


    /**
     * Codes 100001 to 100004, 110000 to 110002 and 120000 sit well above the four-digit device and
     * transport codes below, so the groups never overlap.
     */
    public static final int ERROR_OPENED = 100001;// 3秒前已成功开门
    public static final int ERROR_OPENING = 100002;// 3秒前已发出开门指令
    public static final int ERROR_UNSUPPORT_OPERATOR = 100003;// 不支持的操作（门禁不能获取配对记录）
    public static final int ERROR_DATA_FORMAT = 100004;// 设备返回数据格式错误

    public static final int ERROR_PASSWORD = 4001; // 开门时密码错误
    public static final int ERROR_OPEN_LOCK_KEY_DELETED = 4002; // 开门失败,钥匙被删除导致开不了门
    public static final int ERROR_OPEN_LOCK_BEHIND_CLOSE = 4003; //开门失败,门后旋钮关闭了锁
    public static final int ERROR_OPEN_LOCK_KEY_DISABLE = 4004; //开门失败,钥匙被禁用了
    public static final int ERROR_PAIR_COUNT_FULL = 4005; //开门失败,该房间已配对的用户数已经满了
    public static final int ERROR_PAIR_PRESS_SETTING_KEY = 4009; //开门失败,配对失败请按设置键
    public static final int ERROR_PAIR_PASSWORD_FORMAT = 6001; //开门失败,配对密码格式错误

    public static final int ERROR_DEVICE_ADDRESS_ILLEGAL = 7001; //ble mac地址非法
    public static final int ERROR_REMOTE_PASSWORD_FORMAT = 7002; //cipher number非法
    public static final int ERROR_KEY_NOT_IN_DABABASE = 7003; //请求的设备没有在数据库中

    public static final int ERROR_LOSE_PACKAGE = 3008; //4.0通讯过程中报文丢包了
    public static final int ERROR_PARSE_DATA = 3009; //4.0通讯过程中suanfa解析错误
    public static final int ERROR_NOT_SUPPORT_BLE = 3006; //该设备不支持4.0

    public static final int ERROR_CONN_TIMEOUT = 110001; // 连接超时
    public static final int ERROR_WAIT_TIMEOUT = 110002; // 连接超时,请重试
    public static final int ERROR_RETRYING = 110000; // 正在重试

    public  static final int ERROR_BLUETOOTH_IS_NOT_ENABLED = 8001;//蓝牙不可用


    public static final int ERROR_APPKEY_INVAILED= 120000;// app key 无效


    // 错误码
    private int errCode = -10000;
    // 返回值
    private String ret;
    // mac 地址用来区分哪个锁
    private String lockMacAddress;

    /**
     * The address only labels which lock replied; parse does not read it.
     */
    public Response(String lockMacAddress){
        this.lockMacAddress = lockMacAddress;
    }

    /**
     * msg parse
     *
     * @param msg
     */
    public void parse(String msg) {

        // Checks run in this order and the first match wins; contains is case-sensitive, so
        // "FAILS" matches none of them, while "xxfailaxx" gives ERROR_OPEN_LOCK_KEY_DELETED
        // (4002).
        if (msg.contains("LOSE")) {
            //LOSE ERROR

            errCode = Response.ERROR_LOSE_PACKAGE;

        } else if (msg.contains("fails") || msg.contains("FAILELSE")) {
            // 密码错误 fails 密码完全错误

            errCode = Response.ERROR_PASSWORD;

        } else if(msg.contains("faila")){

            //钥匙被删除了
            errCode = Response.ERROR_OPEN_LOCK_KEY_DELETED;

        } else if(msg.contains("failm")){

            //门后旋钮关闭了锁
            errCode = Response.ERROR_OPEN_LOCK_BEHIND_CLOSE;

        } else if(msg.contains("faild")){

            //钥匙被禁用了
            errCode = Response.ERROR_OPEN_LOCK_KEY_DISABLE;

        } else if(msg.contains("failf")){

            //配对时已满
            errCode = Response.ERROR_PAIR_COUNT_FULL;

        } else if(msg.contains("failk")){

            //配对失败，请按设置键
            errCode = Response.ERROR_PAIR_PRESS_SETTING_KEY;

        } else if(msg.contains("failb")){

            //配对密码格式错误
            errCode = Response.ERROR_PAIR_PASSWORD_FORMAT;

        } else {

            // ret is set only on this path, so it stays null after a marker error.
            ret = msg;
            errCode = parseErrorCode(ret);

        }

        if (TslBluetoothManager.DEBUG_LOG()) {
            Log.i(Request.TAG, this.getClass().getSimpleName() + " ret: " + this.toString());
        }

    }

    /**
     * The marker list matches the one in parse, so every reply that parse maps to a fixed code is
     * accepted here without calling parseStatus.
     */
    protected boolean checkResponse(String msg) {
        boolean success = false;
        if (msg.contains("LOSE") || msg.contains("fails") || msg.contains("FAILELSE")) {
            success = true;
        } else if(msg.contains("faila") || msg.contains("failm")
                || msg.contains("faild") || msg.contains("failk") || msg.contains("failb") || msg.contains("failf")) {
            success = true;
        }
        // else 解析 状态 status
        if (!success) {
            success = parseStatus(msg);
        }
        return success;
    }

    /**
     * Receives the full reply text, not an extracted code; its result alone decides isSuccess.
     */
    protected abstract int parseErrorCode(String code);

    /**
     * Called only when no failure marker is present.
     */
    protected abstract boolean parseStatus(String msg);

    /**
     * Codes without a case, such as ERROR_LOSE_PACKAGE, ERROR_PARSE_DATA and 7001 to 7003, fall to
     * default and return "未知错误"; only that path logs.
     */
    public static String getErrorDescription(int code) {
        String result = "未知错误";

        switch (code) {
            case Response.ERROR_BLUETOOTH_IS_NOT_ENABLED:
                result = "蓝牙不可用";
                break;
            case Response.ERROR_OPENED:
                result = "3秒前已成功开门";
                break;

            case Response.ERROR_OPENING:
                result = "操作太频繁，稍后重试！";
                break;

            case Response.ERROR_UNSUPPORT_OPERATOR:
                result = "不支持的操作（门禁不能获取配对记录）";
                break;

            case Response.ERROR_DATA_FORMAT:
                result = "设备返回数据格式错误";
                break;

            case Response.ERROR_PASSWORD:
                result = "密码错误";
                break;

            case Response.ERROR_OPEN_LOCK_KEY_DELETED:
                result = "门锁已清除";
                break;

            case Response.ERROR_OPEN_LOCK_BEHIND_CLOSE:
                result = "室内已反锁";
                break;

            case Response.ERROR_OPEN_LOCK_KEY_DISABLE:
                result = "钥匙被禁用了";
                break;

            case Response.ERROR_PAIR_COUNT_FULL:
                result = "钥匙配对已满";
                break;

            case Response.ERROR_PAIR_PRESS_SETTING_KEY:
                result = "请按设置键";
                break;

            case Response.ERROR_PAIR_PASSWORD_FORMAT:
                result = "密码格式错误";
                break;

            case Response.ERROR_CONN_TIMEOUT:
                result = "连接超时";
                break;

            case Response.ERROR_WAIT_TIMEOUT:
                result = "连接超时,请重试";
                break;
            case Response.ERROR_RETRYING:
                result = "正在重试";
                break;
            case Response.ERROR_NOT_SUPPORT_BLE:
                result = "当前设备不支持蓝牙4.0";
                break;

            case Response.ERROR_APPKEY_INVAILED:
                result = "terminus_app_key is Invalid!";
                break;


            default:
                if (TslBluetoothManager.DEBUG_LOG()) {
                    Log.e(Request.TAG, "unknow code: " + code);
                }
                break;
        }

        return result;
    }

    /**
     * Only 0 counts as success; the initial errCode of -10000 keeps this false before parse runs.
     */
    public boolean isSuccess() {
        return errCode == 0;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getLockMacAddress() {
        return lockMacAddress;
    }

    public String getRet() {
        return ret;
    }
    
    public void setLockMacAddress(String lockMacAddress) {
        this.lockMacAddress = lockMacAddress;
    }

    /**
     * Reports only errCode, not ret or the address.
     */
    @Override
    public String toString() {
        return "Response{" +
                "mErrCode=" + errCode +
                '}';
    }
}
