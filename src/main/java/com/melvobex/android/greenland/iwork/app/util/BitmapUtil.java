/*
 * Groups stateless static image helpers: display through the shared ImageLoader, width-based
 * scaling, PNG byte conversion and back, grayscale copying, and sampled decoding of image files.
 */
package com.melvobex.android.greenland.iwork.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    public static void loadImage(String url, ImageViewAware imageViewAware) {
        ImageLoader.getInstance().displayImage(url, imageViewAware);
    }

    public static void loadImage(String url, ImageViewAware imageViewAware, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageViewAware, listener);
    }

    /**
     * 按目标宽度等比缩放
     */
    public static Bitmap scaleX(Bitmap bitmap, int width) {
        // A non-positive target or a zero-width source returns the input unchanged, which also
        // avoids dividing by zero below.
        if (width <= 0 || bitmap.getWidth() == 0) {
            return bitmap;
        }
        // The math runs in long so large sizes cannot overflow int; for example, 400x300 to width
        // 200 gives a height of 150, while 1000x1 to width 10 gives 0, which is raised to 1
        // because the height must be positive.
        int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 无法解码时返回 null
     */
    public static Bitmap Bytes2Bitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 灰度图
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        // Draws into a new ARGB_8888 bitmap of the same size, so the source is left untouched.
        Bitmap grayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grayscale);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return grayscale;
    }

    /**
     * 按需要的尺寸采样解码图片文件，文件不存在或无法解码时返回 null
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds-only pass loads no pixels, and a missing or unreadable file leaves the sizes
        // non-positive, so null is returned before any full decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        // Doubles the sample size while the next halving still meets both targets; for example,
        // 4000x3000 with a 1000x1000 target stops at 2, giving about 2000x1500.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
