/*
 * Exposes the SDK debug switch to the UI module.
 */
package com.dorsario.lock.tslui.utils;

import com.dorsario.lock.library.TslBluetoothManager;

/**
 * Switches of the door-lock UI module; debug logging follows the SDK's switch.
 */
public class LibConfigs {

    /**
     * Fixed at class load; isDebugLog rereads the switch on every call.
     */
    public static final boolean DEBUG_LOG = TslBluetoothManager.DEBUG_LOG();

    public static boolean isDebugLog() {
        return TslBluetoothManager.DEBUG_LOG();
    }
}
