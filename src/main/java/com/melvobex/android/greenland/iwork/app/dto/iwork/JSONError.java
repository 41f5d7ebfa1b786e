/*
 * One error entry in JSONResponse.errors, carrying only its message text.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

/**
 * 功能：接口校验错误
 */
public class JSONError {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
