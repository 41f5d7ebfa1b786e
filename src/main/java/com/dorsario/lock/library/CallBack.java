/*
 * Reports a lock operation's outcome: a Response on success, else a code.
 */
package com.dorsario.lock.library;

public interface CallBack{
    void onSuccess(Response response);
    void onFail(int code);
}
