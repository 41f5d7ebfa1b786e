/*
 * Factory reset reply; its parseStatus repeats the inherited test, accepting SUCC, or FAIL in any
 * letter case.
 */
package com.dorsario.lock.library.response;

/**
 * 恢复出厂设置
 */
public class FactoryResetResponse extends ModifyPasswordResponse {

    public FactoryResetResponse(String value) {
        super(value);
    }

    @Override
    protected boolean parseStatus(String value) {
        return value.contains("SUCC") || value.toUpperCase().contains("FAIL");
    }
}
