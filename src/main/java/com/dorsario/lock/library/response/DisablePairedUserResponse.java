/*
 * Reply to disabling a paired user: the error code comes from the inherited SUCC check;
 * parseStatus requires SUCCSUCC or a FAIL ignoring case.
 */
package com.dorsario.lock.library.response;

/**
 * 禁用配对用户的响应结果
 */
public class DisablePairedUserResponse extends ModifyPasswordResponse {

    public DisablePairedUserResponse(String value) {
        super(value);
    }

    @Override
    protected boolean parseStatus(String value) {
        return value.contains("SUCCSUCC") || value.toUpperCase().contains("FAIL");
    }
}
