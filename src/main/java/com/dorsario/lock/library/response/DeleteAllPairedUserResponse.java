/*
 * Reply to deleting all paired users: keeps the inherited SUCC error-code check, but parseStatus
 * accepts only SUCCSUCC or FAIL in any case.
 */
package com.dorsario.lock.library.response;

/**
 * 删除所有配对用户的响应结果
 */
public class DeleteAllPairedUserResponse extends ModifyPasswordResponse {

    public DeleteAllPairedUserResponse(String value) {
        super(value);
    }

    @Override
    protected boolean parseStatus(String value) {
       return value.contains("SUCCSUCC") || value.toUpperCase().contains("FAIL");
    }
}
