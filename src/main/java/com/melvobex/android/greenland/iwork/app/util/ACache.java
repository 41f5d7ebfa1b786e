/*
 * Stores string values as files in an ACache folder under the app cache directory, one file per
 * key, with one shared instance per folder path. get creates or reuses that instance, and put
 * writes the value as UTF-8, overwriting any earlier file. getAsString reads the whole file back.
 * Read and write failures go to Global.errorLog instead of being thrown.
 */
package com.melvobex.android.greenland.iwork.app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件键值缓存：每个键一个文件，保存在应用缓存目录的 ACache 下，进程重启后仍在
 */
public class ACache {

    /**
     * Keyed by absolute folder path and only touched inside the synchronized get.
     */
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache aCache = instances.get(dir.getAbsolutePath());
        if (aCache == null) {
            aCache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), aCache);
        }
        return aCache;
    }

    public void put(String key, String value) {
        // The folder is created here rather than in get, because the file stream cannot open a
        // file in a missing directory.
        cacheDir.mkdirs();
        try (OutputStream out = new FileOutputStream(newFile(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Global.errorLog(e);
        }
    }

    /**
     * 没有该键时返回 null
     */
    public String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Global.errorLog(e);
            return null;
        }
    }

    private File newFile(String key) {
        // The file name is the decimal hashCode of the key; for example, key "a" maps to the file
        // "97".
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
