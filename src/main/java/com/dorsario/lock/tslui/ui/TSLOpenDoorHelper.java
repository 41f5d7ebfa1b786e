/*
 * Runs one door-open attempt for a single key through the TslBluetoothManager singleton and
 * reports the result to a TSLOpenDoorListener on the main thread. open() picks the path: local
 * keys go by MAC, other keys by cipher after validity checks, and type-10 keys query parking-lock
 * status instead of opening. The manager reports back through this object's onSuccess and onFail,
 * which wrap the result in messages for a main-looper Handler; handleMessage passes them on only
 * while a listener is set. Set the listener before open; clean() cancels the work and detaches the
 * listener.
 */
package com.dorsario.lock.tslui.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorsario.lock.library.CallBack;
import com.dorsario.lock.library.Response;
import com.dorsario.lock.library.TslBluetoothManager;
import com.dorsario.lock.library.remote.bean.KeyBean;
import com.dorsario.lock.library.remote.bean.KeyConstant;
import com.dorsario.lock.library.remote.db.KeysDB;
import com.dorsario.lock.tslui.R;
import com.dorsario.lock.tslui.utils.LibConfigs;
import com.dorsario.lock.tslui.utils.NetworkUtils;

import rx.Subscription;

public class TSLOpenDoorHelper implements CallBack, Handler.Callback {

    private static final String TAG = "TSLOpenDoorHelper";

    private static final int MSG_SUCCESS = 0;
    /**
     * Failure messages carry the error code in arg1 and either a string resource id in arg2 or -1
     * in arg2 with the description in obj.
     */
    private static final int MSG_FAILURE = 1;

    private final Context mContext;

    private final TslBluetoothManager mTslBluetoothManager;

    private Subscription mRemoteAuthSubscription;
    private final Handler mHandler;

    private TSLOpenDoorListener mListener;

    private final KeyBean mKeyBean;

    public TSLOpenDoorHelper(Context context, KeyBean bean) {
        // The application context keeps this helper from holding on to an activity.
        mContext = context.getApplicationContext();
        mKeyBean = bean;

        mTslBluetoothManager = TslBluetoothManager.getInstance(mContext);
        // Messages go through the main looper with this object as callback, so the listener runs
        // on the UI thread even if the manager reports back on another thread.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public void setListener(TSLOpenDoorListener listener) {
        mListener = listener;
    }

    /**
     * True while the remote-auth subscription is live or the manager reports an open in progress
     * for this key's MAC; always false for a null key.
     */
    public boolean isOpening() {
        return mKeyBean != null && ((mRemoteAuthSubscription != null && !mRemoteAuthSubscription.isUnsubscribed())
                || mTslBluetoothManager.isOpening(mKeyBean.mac));
    }


    /**
     * Unlike open(), this skips the validity checks and the parking-lock status query.
     */
    public void openLockDirect() {
        if (mKeyBean.isTerminusKey) {
            TslBluetoothManager.getInstance(mContext).openDoor(mKeyBean.mac, getUserTag(), this);
        } else {
            TslBluetoothManager.getInstance(mContext).openRemoteDoor(mKeyBean.cipher, getUserTag(), this);
        }
    }

    /**
     * 发起开门请求
     */
    public void open() {
        if (mKeyBean.isTerminusKey) {
            openLocalLock(mKeyBean);
        } else {
            // Village-temporary keys with type 13 or above 90 must lie within their window, in
            // seconds. With ctime 1000, startTime 1200 fails as not yet valid, and endTime 900
            // fails as overdue; startTime 0 and endTime 0 mean no bound.
            if (mKeyBean.authType == KeyConstant.AUTH_TYPE_VILLAGE_TEMP && (mKeyBean.type > 90 || mKeyBean.type == 13)) {
                long ctime = System.currentTimeMillis() / 1000;
                if (mKeyBean.startTime <= 0) {
                    // A key without a positive start time is removed from the local key store
                    // before the failure is reported.
                    KeysDB.getInstance(mContext).deleteKey(mKeyBean.id);
                    if (mListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    // arg2 holds a resource id, which handleMessage formats with the key's name.
                    Message.obtain(mHandler, MSG_FAILURE, -1,
                            R.string.key_error_not_in_time).sendToTarget();

                } else if (mKeyBean.startTime > 0 && mKeyBean.startTime > ctime) {
                    Message.obtain(mHandler, MSG_FAILURE, -1,
                            R.string.key_error_not_in_time).sendToTarget();
                } else if (mKeyBean.endTime > 0 && mKeyBean.endTime < ctime) {
                    Message.obtain(mHandler, MSG_FAILURE, -1,
                            R.string.key_error_overdue).sendToTarget();
                } else {
                    openRemoteKey(mKeyBean);
                }
            } else if (mKeyBean.authType == KeyConstant.AUTH_TYPE_KEY_TEMP) {
                // Key-temporary keys fail with a network error when no network is available.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    Message.obtain(mHandler, MSG_FAILURE, -1,
                            R.string.network_error).sendToTarget();
                }
            } else {
                openRemoteKey(mKeyBean);
            }
        }
    }

    /**
     * 取消开门请求
     */
    public void cancelOpenLock() {
        mTslBluetoothManager.cancel(mKeyBean.mac);
    }

    /**
     * Unsubscribes first, then cancels the Bluetooth work, then drops the listener, so messages
     * handled afterwards reach no one.
     */
    public void clean() {
        cancelRemoteAuthSubscription();
        cancelOpenLock();
        mListener = null;
    }

    /**
     * 用户标示
     */
    private String getUserTag() {
        return "TSL_SDK";
    }

    private void openLocalLock(KeyBean key) {
        if (LibConfigs.isDebugLog()) {
            Log.i(TAG, "正在开锁【本地钥匙】：" + key.name + " - " + key.mac);
        }
        // A type-10 key is a parking lock; its status query uses this object as callback, so the
        // outcome arrives through onSuccess or onFail like an open.
        if (key.type == 10) {
            getParkingLockStatus(key);
        } else {
            mTslBluetoothManager.openDoor(key.mac, getUserTag(), this);
        }
        startOpenTime = System.currentTimeMillis();
    }

    /**
     * Wall-clock milliseconds when the last request went out, used only to log the elapsed time on
     * success.
     */
    private long startOpenTime;

    /**
     * 根据密钥openRemoteDoor
     */
    private void openRemoteKey(KeyBean key) {
        if (LibConfigs.isDebugLog()) {
            Log.i(TAG, "正在开锁【远程钥匙】：***" + key.name);
        }
        if (key.type == 10) {
            getParkingLockStatus(key);
        } else {
            mTslBluetoothManager.openRemoteDoor(key.cipher, getUserTag(), this);
        }
        startOpenTime = System.currentTimeMillis();
    }

    /**
     * 查询地锁状态
     */
    private void getParkingLockStatus(KeyBean key) {
        if (key.isTerminusKey) {
            if (LibConfigs.isDebugLog()) {
                Log.i(TAG, "正在连接【地锁】：" + key.name + " - " + key.mac);
            }
            mTslBluetoothManager.getGarateStatusWithAddress(key.mac, this);
        } else {
            if (LibConfigs.isDebugLog()) {
                Log.i(TAG, "正在连接 远程钥匙【地锁】：" + key.name);
            }
            mTslBluetoothManager.getGarateStatusWithCipher(key.cipher, this);
        }
    }

    private void cancelRemoteAuthSubscription() {
        if (mRemoteAuthSubscription != null && !mRemoteAuthSubscription.isUnsubscribed()) {
            mRemoteAuthSubscription.unsubscribe();
        }
    }

    @Override
    public void onSuccess(Response response) {
        if (LibConfigs.isDebugLog()) {
            Log.i(TAG, "开门成功 time: " + (System.currentTimeMillis() - startOpenTime));
        }
        // The Response travels in obj for handleMessage to pass on unchanged.
        Message.obtain(mHandler, MSG_SUCCESS, response).sendToTarget();
    }

    @Override
    public void onFail(int errorCode) {
        String description = Response.getErrorDescription(errorCode);
        if (LibConfigs.isDebugLog()) {
            Log.w(TAG, "open door fail error code " + errorCode + ", description: " + description);
        }
        // arg2 is -1 so handleMessage uses the description in obj instead of a resource.
        Message.obtain(mHandler, MSG_FAILURE, errorCode, -1, description).sendToTarget();
    }

    /**
     * Returning false when no listener is set lets the Handler fall back to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (mListener != null) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    mListener.onSuccess((Response) msg.obj);
                    break;
                case MSG_FAILURE:
                    String desc;
                    // A positive arg2 is a string resource id, for example the overdue message
                    // formatted with the key name; -1 selects the text in obj.
                    if (msg.arg2 > 0) {
                        desc = mContext.getString(msg.arg2, mKeyBean.name);
                    } else {
                        desc = (String) msg.obj;
                    }
                    mListener.onFailure(msg.arg1, desc);
                    break;
            }
            return true;
        }
        return false;

    }

}
