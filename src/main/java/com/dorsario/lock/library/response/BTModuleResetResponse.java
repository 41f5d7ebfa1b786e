/*
 * Bluetooth module reset reply, parsed exactly like ModifyPasswordResponse: SUCC anywhere gives
 * error code 0.
 */
package com.dorsario.lock.library.response;

/**
 * 蓝牙模块复位
 */
public class BTModuleResetResponse extends ModifyPasswordResponse {

    public BTModuleResetResponse(String value) {
        super(value);
    }
}
