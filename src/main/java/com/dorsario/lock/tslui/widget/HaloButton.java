/*
 * Draws a rounded button with a surrounding halo ring on this layout's own canvas and can animate
 * that ring on touch. Construction reads colors, sizes and state from XML; onSizeChanged then
 * derives the button rect, radii and the halo's growth limit from the real size, and later status
 * changes only recolor and resize the ring. Touches go through onInterceptTouchEvent and
 * onTouchEvent, which queue halo frames and a delayed reset on a CommonHandler that calls back
 * into handleMessage. The halo rect, its radius and its alpha are shared state rewritten by status
 * changes, frames and the reset, and onDraw only paints what they hold.
 */
package com.dorsario.lock.tslui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.lock.tslui.R;
import com.dorsario.lock.tslui.utils.CommonHandler;

/**
 * 具有光圈效果的Button
 *
 */
public class HaloButton extends RelativeLayout implements CommonHandler.MessageHandler {

    /**
     * 可以点击
     */
    public static final int CLICK_ABLE = 0;

    /**
     * 不可以点击
     */
    public static final int UN_CLICK_ABLE = 1;

    /**
     * 禁用
     */
    public static final int DISABLE = 2;

    /**
     * 点击热区为整个控件
     */
    private static final int EVERY_REGION = 0;

    /**
     * 点击热区仅为光圈所在的区域
     */
    private static final int WITH_GRAVITY = 1;

    /**
     * 光圈扩散时用到的message
     */
    private static final int MSG_HALO_FRAME = 0;
    /**
     * 处理结束后的消息
     */
    private static final int FINISH = 1;

    /**
     * 默认的光圈的颜色
     */
    private static final int DEFAULT_HALO_COLOR = 0x3300d9d3;

    /**
     * 默认按钮的颜色
     */
    private static final int DEFAULT_BUTTON_COLOR = 0xff00d9d3;

    /**
     * 默认不可点击时按钮的颜色
     */
    private static final int DEFAULT_BUTTON_UN_CLICK_COLOR = 0xffffffff;

    /**
     * 默认不可点击时外圈的颜色
     */
    private static final int DEFAULT_HALO_UN_CLICK_COLOR = 0xff00d9d3;

    /**
     * 默认禁用时按钮的颜色
     */
    private static final int DEFAULT_BUTTON_DISABLE_COLOR = 0xffbac6d5;

    /**
     * 默认禁用时外圈的颜色
     */
    private static final int DEFAULT_HALO_DISABLE_COLOR = 0x33bac6d5;

    /**
     * 松开手指后结束点击效果的延迟时间
     */
    private static final int FINISH_DELAY_MILLIS = 320;

    /**
     * 内部Button矩形框
     */
    private RectF mInnerRectF;

    /**
     * 光圈矩形框
     */
    private RectF mHaloRectF;

    /**
     * 用于画按钮的画笔
     */
    private Paint innerPaint;

    /**
     * 用于画光圈的画笔
     */
    private Paint haloPaint;

    /**
     * 当前Touch是否有效
     */
    private boolean touchAccepted;

    /**
     * 处理光圈动画的handler
     */
    private CommonHandler mHandler;

    /**
     * 手指点击时记录的坐标
     */
    private float mDownX, mDownY;

    /**
     * 屏幕密度
     */
    private float mDensity;

    /**
     * 内圈半径
     */
    private float mInnerRadius;

    /**
     * 光圈半径
     */
    private float mHaloRadius;

    /**
     * 按钮宽
     */
    private float mButtonWidth;

    /**
     * 按钮高
     */
    private float mButtonHeight;

    /**
     * XML中设定的按钮宽高, -1表示未设定
     */
    private float mXmlButtonWidth, mXmlButtonHeight;

    /**
     * 按钮当前的状态: CLICK_ABLE, UN_CLICK_ABLE 或 DISABLE
     */
    private int mStatus;

    /**
     * 获得的button的控件宽度
     */
    private int mWidth;

    /**
     * 获得的button的控件高度
     */
    private int mHeight;

    /**
     * 内圈设定的半径
     */
    private float mButtonRadius;

    /**
     * 光圈宽度 可以自己设置
     */
    private float mHaloWidth;

    /**
     * 限制散布的最大距离
     */
    private float mMaxDistance;

    /**
     * 点击热区 默认每个位置都可以点击,或者只有光圈所在位置可以点击
     */
    private int mHotArea;

    /**
     * 光圈颜色的初始alpha, 光圈扩散时按面积比例减小
     */
    private int mAlpha;

    /**
     * 光圈颜色
     */
    private int mHaloColor;

    /**
     * 按钮的颜色
     */
    private int mButtonColor;

    /**
     * 不可点击时按钮的颜色
     */
    private int mUnClickButtonColor;

    /**
     * 不可点击时光圈的颜色
     */
    private int mUnClickHaloColor;

    /**
     * 禁用时按钮的颜色
     */
    private int mDisableButtonColor;

    /**
     * 禁用时光圈的颜色
     */
    private int mDisableHaloColor;

    /**
     * 确定区域和可用区域的间隔
     */
    private float mVerticalPadding, mHorizontalPadding;

    /**
     * 点击动画是否往返扩散
     */
    private boolean mEffectsReverse;

    /**
     * 是否开启点击动画
     */
    private boolean mClickEffects;

    /**
     * 按钮的重力位置
     */
    private int mGravity;

    /**
     * 每帧光圈宽度的变化量 初始为一个密度
     */
    private float mIncreaseHaloWidth;

    /**
     * 当前绘制的光圈宽度
     */
    private float mDrawHaloWidth;

    /**
     * 当前绘制的光圈半径
     */
    private float mDrawHaloRadius;

    private int status;

    public HaloButton(Context context) {
        super(context);
        initView(context, null);
    }

    public HaloButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and all of this
     * view's painting happens there. Dimension attributes default to -1, which onSizeChanged reads
     * as "not set in XML". The status defaults to CLICK_ABLE or DISABLE from isEnabled().
     * super.setEnabled is called directly because the overridden setEnabled would turn
     * UN_CLICK_ABLE back into CLICK_ABLE. changePaintByStatus must come last because it needs both
     * paints.
     */
    private void initView(Context context, AttributeSet attrs) {
        setWillNotDraw(false);
        mHandler = new CommonHandler(this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HaloButton);
        mButtonColor = typedArray.getColor(R.styleable.HaloButton_buttonColor, DEFAULT_BUTTON_COLOR);
        mHaloColor = typedArray.getColor(R.styleable.HaloButton_haloColor, DEFAULT_HALO_COLOR);
        mUnClickButtonColor = typedArray.getColor(R.styleable.HaloButton_unClickButtonColor, DEFAULT_BUTTON_UN_CLICK_COLOR);
        mUnClickHaloColor = typedArray.getColor(R.styleable.HaloButton_unClickHaloColor, DEFAULT_HALO_UN_CLICK_COLOR);
        mDisableButtonColor = typedArray.getColor(R.styleable.HaloButton_disableButtonColor, DEFAULT_BUTTON_DISABLE_COLOR);
        mDisableHaloColor = typedArray.getColor(R.styleable.HaloButton_disableHaloColor, DEFAULT_HALO_DISABLE_COLOR);
        mHaloWidth = typedArray.getDimension(R.styleable.HaloButton_haloWidth, getResources().getDimension(R.dimen.length_8dp));
        mButtonRadius = typedArray.getDimension(R.styleable.HaloButton_buttonRadius, -1);
        mButtonWidth = mXmlButtonWidth = typedArray.getDimension(R.styleable.HaloButton_buttonWidth, -1);
        mButtonHeight = mXmlButtonHeight = typedArray.getDimension(R.styleable.HaloButton_buttonHeight, -1);
        mVerticalPadding = typedArray.getDimension(R.styleable.HaloButton_verticalPadding, -1);
        mHorizontalPadding = typedArray.getDimension(R.styleable.HaloButton_horizontalPadding, -1);
        mGravity = typedArray.getInt(R.styleable.HaloButton_android_gravity, Gravity.CENTER);
        mHotArea = typedArray.getInt(R.styleable.HaloButton_hotArea, EVERY_REGION);
        mStatus = typedArray.getInt(R.styleable.HaloButton_status, isEnabled() ? CLICK_ABLE : DISABLE);
        super.setEnabled(mStatus != DISABLE);
        mClickEffects = typedArray.getBoolean(R.styleable.HaloButton_clickEffects, false);
        mEffectsReverse = typedArray.getBoolean(R.styleable.HaloButton_effectsReverse, false);
        typedArray.recycle();

        mDensity = getResources().getDisplayMetrics().density;
        mAlpha = Color.alpha(mHaloColor);
        // The halo grows by one dp per frame; at 16 ms per frame that is about 60 dp per second.
        mIncreaseHaloWidth = mDensity;

        haloPaint = new Paint();
        haloPaint.setDither(true);
        haloPaint.setAntiAlias(true);
        haloPaint.setStyle(Paint.Style.FILL);

        innerPaint = new Paint();
        innerPaint.setDither(true);
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.FILL);
        changePaintByStatus();
    }

    /**
     * Before the first onSizeChanged, mInnerRadius is still 0, so the radius set here is only
     * provisional; onSizeChanged recomputes it. UN_CLICK_ABLE draws a thin ring one dp wide in
     * place of the full halo width.
     */
    private void changePaintByStatus() {
        switch (mStatus) {
            case CLICK_ABLE:
                haloPaint.setColor(mHaloColor);
                innerPaint.setColor(mButtonColor);
                mDrawHaloWidth = mHaloWidth;
                break;
            case UN_CLICK_ABLE:
                haloPaint.setColor(mUnClickHaloColor);
                innerPaint.setColor(mUnClickButtonColor);
                mDrawHaloWidth = mDensity;
                break;
            case DISABLE:
                haloPaint.setColor(mDisableHaloColor);
                innerPaint.setColor(mDisableButtonColor);
                mDrawHaloWidth = mHaloWidth;
                break;
        }
        mDrawHaloRadius = mInnerRadius + mDrawHaloWidth;
        initHaloRectF();
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // enabled maps only to CLICK_ABLE or DISABLE; UN_CLICK_ABLE can be reached only through
        // setStatus.
        mStatus = enabled ? CLICK_ABLE : DISABLE;
        setStatus(mStatus);
    }

    /**
     * UN_CLICK_ABLE keeps the view enabled, but onInterceptTouchEvent then returns false, so
     * touches reach the children instead of this layout.
     */
    public void setStatus(int status) {
        if (status < CLICK_ABLE || status > DISABLE) {
            throw new IllegalArgumentException("status must be one of the status");
        }
        mStatus = status;
        super.setEnabled(mStatus != DISABLE);
        changePaintByStatus();
    }

    /**
     * Only the current paint changes, whatever the status; the next status change repaints from
     * the stored colour fields.
     */
    public void setButtonColor(int buttonColor) {
        mButtonColor = buttonColor;
        innerPaint.setColor(buttonColor);
        invalidate();
    }

    /**
     * The paint takes the new colour's own alpha until a frame or FINISH sets the alpha from
     * mAlpha, which holds the alpha read at construction.
     */
    public void setHaloColor(int haloColor) {
        mHaloColor = haloColor;
        haloPaint.setColor(mHaloColor);
        invalidate();
    }

    @Override
    public void handleMessage(Message msg) {
        // MSG_HALO_FRAME grows the ring, and keeps scheduling itself, until FINISH arrives.
        switch (msg.what) {
            case MSG_HALO_FRAME: {
                mDrawHaloWidth += mIncreaseHaloWidth;
                mDrawHaloRadius = mInnerRadius + mDrawHaloWidth;
                // In reverse mode the step changes sign at mMaxDistance and again at mHaloWidth,
                // so the ring pulses between the two widths. Otherwise it jumps back to mHaloWidth
                // and grows again.
                if (mEffectsReverse) {
                    if (mDrawHaloWidth >= mMaxDistance || mDrawHaloWidth <= mHaloWidth) {
                        mIncreaseHaloWidth = -mIncreaseHaloWidth;
                    }
                } else {
                    if (mDrawHaloWidth >= mMaxDistance) {
                        mDrawHaloWidth = mHaloWidth;
                        mDrawHaloRadius = mHaloRadius;
                    }
                }
                //平方处理
                int currentAlpha = (int) (mAlpha * (mHaloRadius * mHaloRadius - mInnerRadius * mInnerRadius) / (mDrawHaloRadius * mDrawHaloRadius - mInnerRadius * mInnerRadius));
                // The alpha scales with the ratio of the resting ring area to the drawn ring area.
                // Example: inner radius 20 and halo width 8 give 28²−20²=384; a drawn radius of 36
                // gives 1296−400=896, so alpha is 51·384/896 ≈ 21 for mAlpha 0x33.
                haloPaint.setAlpha(currentAlpha);
                initHaloRectF();
                invalidate();
                // Each frame schedules the next one about 16 ms later, roughly 60 fps. The loop
                // only stops when FINISH removes pending MSG_HALO_FRAME messages.
                mHandler.sendEmptyMessageDelayed(MSG_HALO_FRAME, 16);
            }
            break;
            case FINISH:
                // Pending frames are removed first so no queued MSG_HALO_FRAME redraws the halo after
                // the reset.
                mHandler.removeMessages(MSG_HALO_FRAME);
                // The reset restores the resting width, radius and full alpha, so the button looks
                // the same as before the press.
                mDrawHaloWidth = mHaloWidth;
                mDrawHaloRadius = mHaloRadius;
                haloPaint.setAlpha(mAlpha);
                initHaloRectF();
                invalidate();
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout is recomputed only when the size really changes. Example: 200×100 px, halo
        // width 16 px and both paddings 24 px give a 152×52 button, an inner radius of 26 (a pill
        // shape) and a halo radius of 42.
        if (w != oldw || h != oldh) {
            mWidth = w;
            mHeight = h;
            // With no XML size, the button fills the view minus padding on each side; with no
            // padding set, the halo width is used as the padding.
            if (mXmlButtonWidth == -1) {
                if (mHorizontalPadding == -1) {
                    mButtonWidth = mWidth - mHaloWidth * 2;
                } else {
                    mButtonWidth = mWidth - mHorizontalPadding * 2;
                }
            }
            if (mXmlButtonHeight == -1) {
                if (mVerticalPadding == -1) {
                    mButtonHeight = mHeight - mHaloWidth * 2;
                } else {
                    mButtonHeight = mHeight - mVerticalPadding * 2;
                }
            }

            // Without an explicit radius, half the shorter side is used, which makes round ends.
            if (mButtonRadius == -1) {
                float min = Math.min(mButtonWidth, mButtonHeight);
                mInnerRadius = min / 2;
            } else {
                mInnerRadius = mButtonRadius;
            }

            mHaloRadius = mInnerRadius + mHaloWidth;
            // This matches changePaintByStatus, so a view that is sized after a status change
            // still draws the right ring width.
            mDrawHaloWidth = mStatus == UN_CLICK_ABLE ? mDensity : mHaloWidth;
            mDrawHaloRadius = mInnerRadius + mDrawHaloWidth;
            // The growth limit is half the smaller free margin. In the 200×100 example,
            // min(48,48)/2 = 24 px. When the padding equals the halo width the limit equals the
            // resting width, and the non-reverse ring resets on every frame.
            mMaxDistance = Math.min(mWidth - mButtonWidth, mHeight - mButtonHeight) / 2;

            float left, right, top, bottom;
            switch (mGravity) {
                // Edge gravities place the button one halo width from that edge and centre it on
                // the other axis; any other value centres it on both axes.
                case Gravity.LEFT:
                case Gravity.LEFT | Gravity.CENTER_VERTICAL:
                    left = mHaloWidth;
                    right = mButtonWidth + mHaloWidth;
                    top = (mHeight - mButtonHeight) / 2;
                    bottom = (mHeight + mButtonHeight) / 2;
                    break;
                case Gravity.TOP:
                case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                    left = (mWidth - mButtonWidth) / 2;
                    right = (mWidth + mButtonWidth) / 2;
                    top = mHaloWidth;
                    bottom = mButtonHeight + mHaloWidth;
                    break;
                case Gravity.BOTTOM:
                case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                    left = (mWidth - mButtonWidth) / 2;
                    right = (mWidth + mButtonWidth) / 2;
                    top = mHeight - mButtonHeight - mHaloWidth;
                    bottom = mHeight - mHaloWidth;
                    break;
                case Gravity.RIGHT:
                case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
                    left = mWidth - mButtonWidth - mHaloWidth;
                    right = mWidth - mHaloWidth;
                    top = (mHeight - mButtonHeight) / 2;
                    bottom = (mHeight + mButtonHeight) / 2;
                    break;
                default:
                    left = (mWidth - mButtonWidth) / 2;
                    right = (mWidth + mButtonWidth) / 2;
                    top = (mHeight - mButtonHeight) / 2;
                    bottom = (mHeight + mButtonHeight) / 2;
                    break;
            }
            mInnerRectF = new RectF(left, top, right, bottom);
            mHaloRectF = new RectF();
            initHaloRectF();
        }
    }

    /**
     * The null check covers calls from changePaintByStatus before onSizeChanged has created the
     * rects. The rect grows outward by the drawn width on every side.
     */
    private void initHaloRectF() {
        if (mInnerRectF != null && mHaloRectF != null) {
            mHaloRectF.left = mInnerRectF.left - mDrawHaloWidth;
            mHaloRectF.top = mInnerRectF.top - mDrawHaloWidth;
            mHaloRectF.right = mInnerRectF.right + mDrawHaloWidth;
            mHaloRectF.bottom = mInnerRectF.bottom + mDrawHaloWidth;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the button is clickable, every gesture is taken from the children (such as the
        // label TextView), so only this layout's onTouchEvent handles it.
        return isEnabled() && mStatus == CLICK_ABLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchAccepted starts from View's default handling, which also runs click and long-press
        // detection.
        touchAccepted = super.onTouchEvent(event);
        if (touchAccepted) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    // With WITH_GRAVITY a press outside the halo rect is rejected. touchAccepted
                    // stays false for the rest of the gesture and blocks later effects and long
                    // clicks.
                    if (mHotArea == WITH_GRAVITY && !mHaloRectF.contains(mDownX, mDownY)) {
                        touchAccepted = false;
                    }
                    // Pending frames and any pending FINISH from a previous release are cleared,
                    // so a quick second press restarts the animation instead of being cut off.
                    if (touchAccepted && mClickEffects) {
                        mHandler.removeMessages(MSG_HALO_FRAME);
                        mHandler.removeMessages(FINISH);
                        mHandler.sendEmptyMessageDelayed(MSG_HALO_FRAME, 16);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // FINISH is delayed so the halo keeps moving for 320 ms after release.
                    // ACTION_MOVE changes nothing here.
                    if (touchAccepted && mClickEffects) {
                        mHandler.sendEmptyMessageDelayed(FINISH, FINISH_DELAY_MILLIS);
                    }
                    break;
            }
        }
        return touchAccepted;
    }

    @Override
    public boolean performLongClick() {
        // A long press is dropped when the touch was rejected by the hot-area check.
        return touchAccepted ? super.performLongClick() : touchAccepted;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onSizeChanged has set a size, because the rects are created
        // there. The halo is drawn first so the button covers its inner part and only the ring
        // shows.
        if (mWidth * mHeight != 0) {
            canvas.drawRoundRect(mHaloRectF, mDrawHaloRadius, mDrawHaloRadius, haloPaint);
            canvas.drawRoundRect(mInnerRectF, mInnerRadius, mInnerRadius, innerPaint);
        }
    }

    /**
     * Only direct children are searched, and the first TextView is returned; the result is null
     * when there is none.
     */
    public TextView getButton() {
        TextView textView = null;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof TextView) {
                textView = (TextView) childAt;
                break;
            }
        }
        return textView;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * This plays the effect without a touch: frames start after delay, and FINISH stops them at
     * duration + delay ms. Messages already queued are not cleared.
     */
    public void playAnimation(final int duration, int delay) {
        mHandler.sendEmptyMessageDelayed(MSG_HALO_FRAME, delay);
        mHandler.sendEmptyMessageDelayed(FINISH, duration + delay);
    }

}
