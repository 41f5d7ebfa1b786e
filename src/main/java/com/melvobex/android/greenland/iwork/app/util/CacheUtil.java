package com.melvobex.android.greenland.iwork.app.util;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;

/**
 * 磁盘缓存工具
 */
public class CacheUtil {

    /**
     * 把缓存日志写回磁盘，失败只记录日志
     */
    public static void flush(DiskLruCache diskLruCache) {
        if (diskLruCache == null) {
            return;
        }
        try {
            diskLruCache.flush();
        } catch (IOException e) {
            Global.errorLog(e);
        }
    }
}
