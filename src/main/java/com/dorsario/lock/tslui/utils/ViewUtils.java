package com.dorsario.lock.tslui.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dorsario.lock.tslui.widget.MeasureLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * View相关工具类
 *
 */
public class ViewUtils {

    /**
     * 点击触发的最短时间间隔
     */
    private static final long DELAY_TIME = 500;
    private static long lastClickTime;

    /**
     * 判断是否在view之内
     *
     * @param v View to be judged
     * @param x x value
     * @param y y value
     * @return true if the point is in the view
     */
    public static boolean isViewUnder(View v, int x, int y) {
        // Right and bottom edges are exclusive, so a point exactly on getRight() or getBottom()
        // counts as outside. Coordinates are in the parent's space, the same space as getLeft()
        // and getTop().
        return v != null
                && x >= v.getLeft()
                && x < v.getRight()
                && y >= v.getTop()
                && y < v.getBottom();
    }

    /**
     * 判断View的Animation是否在动画中
     *
     * @param view The View to be judged
     * @return true if the view is in animation
     */
    public static boolean isViewInAnimation(View view) {
        final Animation anim = view.getAnimation();
        return anim != null && anim.hasStarted() && !anim.hasEnded();
    }

    /**
     * 获取view对象的快照（View）
     *
     * @param view View to be drawn
     * @return Bitmap drawn of the View
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = null;
        try {
            view.setDrawingCacheEnabled(true);

            // A view that is not laid out yet has width or height 0, and createBitmap throws for
            // that. The catch below then makes the method return null. RGB_565 has no alpha
            // channel, so transparent areas of the view come out opaque.
            returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(returnedBitmap);

            view.draw(canvas);

            //清空缓存
            view.setDrawingCacheEnabled(false);

        } catch (Exception e) {
            returnedBitmap = null;
        }

        return returnedBitmap;
    }

    /**
     * 默认的防快速双击
     *
     * @return true if fast double click
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DELAY_TIME);
    }

    /**
     * 防快速双击
     *
     * @param delayTime 触发点击事件的最短时间间隔
     * @return true if fast double click
     */
    public static boolean isFastDoubleClick(long delayTime) {

        // lastClickTime is one static shared by every caller. A click on any view therefore
        // throttles clicks on all others.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // timeD must be strictly positive. A second call in the same millisecond, or after the
        // clock moved backwards, is accepted and resets the reference time. A rejected click does
        // not update lastClickTime, so the window always counts from the last accepted click.
        if (0 < timeD && timeD < delayTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 改变控件大小
     *
     * @param view  需要改变大小的控件
     * @param ratio 比率
     */
    public static void reSetViewSize(final View view, final float ratio) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A zero (or negative) product means the view has not been measured yet, so scaling waits
        // for the next global layout.
        if (width * height <= 0) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed before setLayoutParams. Otherwise the layout that
                    // call triggers would fire it again and scale the view a second time.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = (int) (ratio * view.getWidth());
                    layoutParams.height = (int) (ratio * view.getHeight());
                    view.setLayoutParams(layoutParams);
                }
            });
        } else {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = (int) (width * ratio);
            layoutParams.height = (int) (height * ratio);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * 根据背景图的宽高比获得控件的相应高度
     *
     * @param context Context
     * @param resId   the res id of drawable
     * @return the height according to width
     */
    public static int getViewHeightByBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only bounds are decoded, so no bitmap memory is allocated. outWidth and outHeight are
        // the size after resource density scaling.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // This is screenWidth * bitmapHeight / bitmapWidth, rounded to nearest by adding half the
        // divisor before the integer divide. With screen 1080 and a 700x300 image: (648000 + 700)
        // / 1400 = 463, where the exact value is 462.86.
        int height = (screenWidth * 2 * bitmapHeight + bitmapWidth) / (bitmapWidth * 2);
        return height;
    }

    /**
     * 修改字体大小
     *
     * @param tv    需要修改字体的控件
     * @param str   控件的文字内容
     * @param start 修改起始的位置
     * @param end   修改结束的位置
     * @param size  修改后的大小
     * @param style 修改后的样式
     */
    public static void changeTextSize(TextView tv, String str, int start, int end, int size, int style) {
        SpannableString spString = new SpannableString(str);
        // The true flag makes size a dip value rather than pixels. start and end must lie within
        // str, or setSpan throws.
        spString.setSpan(new AbsoluteSizeSpan(size, true), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spString.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spString);
    }

    /**
     * 修改字体大小（正常样式）
     *
     * @param tv    需要修改字体的控件
     * @param str   控件的文字内容
     * @param start 修改起始的位置
     * @param end   修改结束的位置
     * @param size  修改后的大小
     */
    public static void changeTextSize(TextView tv, String str, int start, int end, int size) {
        changeTextSize(tv, str, start, end, size, Typeface.NORMAL);
    }

    /**
     * 修改字体大小（文字大小为30）
     *
     * @param tv    需要修改字体的控件
     * @param str   控件的文字内容
     * @param start 修改起始的位置
     * @param end   修改结束的位置
     */
    public static void changeTextSize(TextView tv, String str, int start, int end) {
        changeTextSize(tv, str, start, end, 30);
    }

    /**
     * 修改字体大小（文字大小为30）
     *
     * @param tv    需要修改字体的控件
     * @param str   控件的文字内容
     * @param start 修改起始的位置
     */
    public static void changeTextSize(TextView tv, String str, int start) {
        // The styled range runs to the end of the string, so everything from start onward is
        // enlarged.
        changeTextSize(tv, str, start, str.length());
    }

    /**
     * 判断app是否运行在前台
     *
     * @param context Context
     * @return true if the app  on top
     */
    public static boolean isApplicationOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the single topmost task is asked for. The check compares its top activity's package
        // with this app's package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前是否位于桌面
     *
     * @param context Context
     * @return true if in desktop
     */
    public static boolean isHome(Context context) {
        boolean result = false;
        List<String> homes = getHomes(context);
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        for (String pk : homes) {
            if (TextUtils.equals(rti.get(0).topActivity.getPackageName(), pk)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 获得桌面所有的包名
     *
     * @param context Context
     * @return the List of package of desktop
     */
    public static List<String> getHomes(Context context) {
        List<String> packages = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY keeps only launchers that accept an implicit HOME intent. The list
        // holds one entry per matching activity, so a package can appear more than once.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            packages.add(ri.activityInfo.packageName);
        }
        return packages;
    }

    /**
     * 测量未显示布局的view大小
     *
     * @param view   The un-showing View to be measured
     * @param parent The layout used to measure the view
     * @return measured size of the view
     */
    public static int[] getMeasuredViewSize(View view, MeasureLayout parent) {
        int[] sizes = new int[2];
        int widthSpace = DensityUtils.getScreenWidth(parent.getContext());
        // EXACTLY at full screen size forces the spec to the screen dimensions. The child's own
        // LayoutParams then decide its size within that through measureChild.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSpace,
                View.MeasureSpec.EXACTLY);
        int heightSpace = DensityUtils.getScreenHeight(parent.getContext());
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSpace,
                View.MeasureSpec.EXACTLY);
        parent.measureChild(view, widthMeasureSpec, heightMeasureSpec);
        sizes[0] = view.getMeasuredWidth();
        sizes[1] = view.getMeasuredHeight();
        return sizes;
    }

    /**
     * 获取LayoutId对应布局的宽高
     *
     * @param context Context
     * @param layoutId The layout id of layout to measure
     * @return measured size of the layoutId's layout
     */
    public static int[] getMeasuredViewSize(Context context, @LayoutRes int layoutId) {
        MeasureLayout measureLayout = new MeasureLayout(context);
        // attachToRoot is false, so the view only takes MeasureLayout's LayoutParams and is never
        // added to it.
        View inflate = LayoutInflater.from(context).inflate(layoutId, measureLayout, false);
        return getMeasuredViewSize(inflate, measureLayout);
    }

    /**
     * 给TextView的四周图片着色
     *
     * @param tv_record 需要着色的控件
     * @param color     颜色
     */
    public static void changeTextDrawable(TextView tv_record, int color) {
        Drawable[] drawables = tv_record.getCompoundDrawables();
        for (int i = drawables.length - 1; i >= 0; i--) {
            if (drawables[i] != null) {
                drawables[i].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        // getCompoundDrawables always returns four slots: left, top, right, bottom. They are set
        // back so the tinted drawables are applied.
        tv_record.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

    }
}
