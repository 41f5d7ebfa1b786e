/*
 * Keychain clear reply; parseStatus repeats the inherited rule, accepting SUCC, or FAIL ignoring
 * case.
 */
package com.dorsario.lock.library.response;

/**
 * 钥匙扣清空
 */
public class KeychainClearResponse extends ModifyPasswordResponse {

    public KeychainClearResponse(String value) {
        super(value);
    }

    @Override
    protected boolean parseStatus(String value) {
        return value.contains("SUCC") || value.toUpperCase().contains("FAIL");
    }
}
