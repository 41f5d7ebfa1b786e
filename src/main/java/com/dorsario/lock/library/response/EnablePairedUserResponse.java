/*
 * Reply to enabling one paired user: the SUCC error-code test is inherited, and parseStatus
 * accepts SUCCSUCC or FAIL in any case.
 */
package com.dorsario.lock.library.response;

/**
 * 启用某个配对用户的响应结果
 */
public class EnablePairedUserResponse extends ModifyPasswordResponse {

    public EnablePairedUserResponse(String value) {
        super(value);
    }

    @Override
    protected boolean parseStatus(String value) {
        return value.contains("SUCCSUCC") || value.toUpperCase().contains("FAIL");
    }
}
