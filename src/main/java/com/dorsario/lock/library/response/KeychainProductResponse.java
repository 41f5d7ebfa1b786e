/*
 * Keychain registration reply, checked case-insensitively: SUCCSUCC gives error code 0, anything
 * else gives -1. parseStatus accepts SUCCSUCC, FAILA or FAILS, so a bare FAIL is not enough.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.Response;

/**
 * 钥匙扣注册
 */
public class KeychainProductResponse extends Response {

    public KeychainProductResponse(String value) {
        super(value);
    }

    @Override
    protected int parseErrorCode(String value) {
        return value.toUpperCase().contains("SUCCSUCC") ? 0 : -1;
    }

    @Override
    protected boolean parseStatus(String value) {
        return value.toUpperCase().contains("SUCCSUCC") || value.toUpperCase().contains("FAILA") || value.toUpperCase().contains("FAILS");
    }
}
