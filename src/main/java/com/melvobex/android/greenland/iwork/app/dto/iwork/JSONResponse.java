/*
 * Wraps every reply: the code says which outcome occurred, returnObject carries the typed payload,
 * and errors and message describe failures.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

import java.util.List;

/**
 * 功能：接口返回结果。code：0 校验错误，1 成功，2 未登录，3 服务器处理失败，4 会员未绑定
 */
public class JSONResponse<T> {

    private int code;
    /**
     * Typed by T for each call. Read it only after checking code, since a failed reply may leave
     * it null.
     */
    private T returnObject;
    private List<JSONError> errors;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getReturnObject() {
        return returnObject;
    }

    public void setReturnObject(T returnObject) {
        this.returnObject = returnObject;
    }

    public List<JSONError> getErrors() {
        return errors;
    }

    public void setErrors(List<JSONError> errors) {
        this.errors = errors;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
