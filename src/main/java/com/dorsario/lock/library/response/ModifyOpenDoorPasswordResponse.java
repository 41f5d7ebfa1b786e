/*
 * Reply to changing the door-opening password: error code 0 when SUCC appears anywhere, otherwise
 * ERROR_DATA_FORMAT. parseStatus also accepts FAIL in any case, and such a reply gets the format
 * error code.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.Response;

/**
 * APP -> 门锁
 * 修改密码
 * 返回数据结果
 */
public class ModifyOpenDoorPasswordResponse extends Response {

    public ModifyOpenDoorPasswordResponse(String value) {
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
