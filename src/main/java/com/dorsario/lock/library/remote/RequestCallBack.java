/*
 * Reports a request's result, or its error code and message.
 */
package com.dorsario.lock.library.remote;

/**
 * 请求返回回调
 */
public interface RequestCallBack<T> {
    void onSuccess(T t);

    void onFailed(int code, String msg);
}
