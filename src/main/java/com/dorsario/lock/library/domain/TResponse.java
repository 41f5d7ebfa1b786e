/*
 * Generic Gson envelope for a server reply: error code, message, location, server time and a typed
 * payload. setDeltaTime stores the gap between the server's RefreshTime and the device clock in
 * one static offset shared by every instance, and currentTimeMillis adds that offset.
 */
package com.dorsario.lock.library.domain;

import com.google.gson.annotations.SerializedName;

public class TResponse<Data> {

    /**
     * 错误信息码，正确时或者没有错误信息码，可以不给错误信息码
     */
    @SerializedName("ErrorCode")
    public int errorCode;

    @SerializedName("Message")
    public String message;

    @SerializedName("Location")
    public String location;

    /**
     * 服务器当前时间 second
     */
    @SerializedName("RefreshTime")
    public long refreshTime;

    @SerializedName("Data")
    public Data data;

    /**
     * Only a negative error code counts as failure; 0, which a missing code also gives, counts as
     * success.
     */
    public boolean isSuccess() {
        return errorCode >= 0;
    }

    /**
     * A server time of 1,000 s against a local 998,000 ms stores +2,000 ms. A RefreshTime of zero
     * or below keeps the earlier offset.
     */
    public void setDeltaTime() {
        if (refreshTime > 0) {
            serverTimeOffset = refreshTime * 1000 - System.currentTimeMillis();
        }
    }

    private static long serverTimeOffset;

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + serverTimeOffset;
    }
}
