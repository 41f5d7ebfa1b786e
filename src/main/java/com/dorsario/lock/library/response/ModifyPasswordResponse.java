/*
 * Base parser for simple lock replies, extended by several response classes here: SUCC anywhere
 * means error code 0, otherwise ERROR_DATA_FORMAT. parseStatus accepts SUCC, or FAIL regardless of
 * case.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.Response;

/**
 * APP -> 门锁
 * 修改密码
 * 返回数据结果
 */
public class ModifyPasswordResponse extends Response{

    public ModifyPasswordResponse(String value) {
        super(value);
    }

    @Override
    protected int parseErrorCode(String value) {
        return value.indexOf("SUCC") >= 0 ? 0 : ERROR_DATA_FORMAT;
    }

    @Override
    protected boolean parseStatus(String value) {
        return value.contains("SUCC") || value.toUpperCase().contains("FAIL");
    }
}
