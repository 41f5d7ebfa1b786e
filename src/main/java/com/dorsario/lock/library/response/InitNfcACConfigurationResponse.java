/*
 * Reply to initialising NFC access card settings: error code 0 only when NFCSETSUCC appears, and
 * parseStatus accepts that marker or FAIL in any case.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.Response;

/**
 * 初始化门禁卡配置
 */
public class InitNfcACConfigurationResponse extends Response {
    public InitNfcACConfigurationResponse(String value) {
        super(value);
    }

    @Override
    protected int parseErrorCode(String value) {
        return value.indexOf("NFCSETSUCC") >= 0 ? 0 : ERROR_DATA_FORMAT;
    }

    @Override
    protected boolean parseStatus(String value) {
        return value.contains("NFCSETSUCC") || value.toUpperCase().contains("FAIL");
    }
}
