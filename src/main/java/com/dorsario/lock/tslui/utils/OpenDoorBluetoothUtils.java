/*
 * Checks whether the device has an enabled Bluetooth adapter, and otherwise shows a dialog that
 * the user can leave only through its buttons, one of which opens the system Bluetooth settings.
 */
package com.dorsario.lock.tslui.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.dorsario.lock.tslui.R;
import com.dorsario.lock.tslui.base.CommonDialog;

public class OpenDoorBluetoothUtils {

    /**
     * 用来检测手机是否支持蓝牙功能、然后是否已经开启蓝牙
     *
     * @return true 开启蓝牙功能
     */
    public static boolean checkBluetooth() {
        // getDefaultAdapter returns null on devices without Bluetooth, so the check yields false
        // there as well as when Bluetooth is off.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 判断是否打开蓝牙设置
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }


    /**
     * Needs an Activity to host the dialog and should be called on the UI thread; back presses and
     * outside touches do not dismiss it.
     */
    public static void showOpenBluetoothDialog(final Activity context) {
        CommonDialog mBluetoothSettingDialog = new CommonDialog(context);
        mBluetoothSettingDialog.setCancelable(false);
        mBluetoothSettingDialog.setCanceledOnTouchOutside(false);
        mBluetoothSettingDialog.setTitle(R.string.bluetooth_enable);
        mBluetoothSettingDialog.setOkBtn(R.string.setting_bluetooth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Bluetooth settings screen, where the user can turn Bluetooth
                // on.
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                context.startActivity(intent);
            }
        });
        mBluetoothSettingDialog.setCancelBtn(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mBluetoothSettingDialog.setCanceledOnTouchOutside(false);//点击外边不让消失
        mBluetoothSettingDialog.show();
    }
}
