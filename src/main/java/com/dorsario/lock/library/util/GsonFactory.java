/*
 * Holds one lazily created Gson instance shared by all callers.
 */
package com.dorsario.lock.library.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * SDK 共用的 Gson：按 @SerializedName 映射全部字段（不要求 @Expose），跳过 transient 字段。
 */
public class GsonFactory {

    private static Gson gson;

    public static synchronized Gson getDefault() {
        // Synchronizing on the class means concurrent first calls still create only one instance.
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }
}
