/*
 * Copies a tree of bundled assets onto the device file system and builds folder paths level by
 * level under the external storage root. AssetToSD walks the asset tree by recursion, making each
 * directory before its children and streaming each file's bytes into a matching file under
 * newPath. getDirectory does not use the stored Context; only AssetToSD reads assets through it.
 */
package com.dorsario.lock.sample.firmware;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsCopyTOSDcard {
    Context context;

    public AssetsCopyTOSDcard(Context context) {
        this.context = context;
    }

    /**
     * AssetManager.list returning entries marks oldPath as a directory, so both paths grow by one
     * name per level, e.g. "a" with child "b.bin" copies to newPath/b.bin. Errors are printed and
     * swallowed, so the caller cannot tell whether the copy completed.
     */
    public void AssetToSD(String oldPath, String newPath) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String[] fileNames = am.list(oldPath);
            if (fileNames.length > 0) {//If it is a directory
                new File(newPath).mkdirs();
                for (String fileName : fileNames) {//Recursive calls
                    AssetToSD(oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {//如果是文件
                //The inputstream read is the file
                File file = new File(newPath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                is = am.open(oldPath);
                fos = new FileOutputStream(file);
                // Bytes move in 1024-byte chunks: a 2500-byte asset takes three reads of 1024,
                // 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {//Loop to read out the contents of the input stream and write to the output stream
                    fos.write(buffer, 0, byteCount);//Only from 0 to byteCount, otherwise there will be an extra character
                }
                fos.flush();//Refresh the buffer
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each segment is appended and made on its own, so "a/b" creates root/a and then root/a/b when
     * they are missing.
     */
    public void getDirectory(String dirPath) {
        String[] dirs = dirPath.split("/");
        int len = dirs.length;
        String tempPath = Environment.getExternalStorageDirectory().toString();
        for (int i = 0; i < len; i++) {
            tempPath += "/" + dirs[i];
            File file = new File(tempPath);
            if (!file.exists()) {
                file.mkdir();
            }
        }
    }

}
