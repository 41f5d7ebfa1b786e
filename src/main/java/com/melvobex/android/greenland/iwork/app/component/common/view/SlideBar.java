/*
 * Draws A to Z in equal rows and maps the y position of a touch to one of them. onTouchEvent
 * records whether a finger is down and requests a redraw so onDraw can shade the background. It
 * then passes the letter to the listener.
 */
package com.melvobex.android.greenland.iwork.app.component.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：A-Z 竖排，按下、滑动、抬起时把手指所在的大写字母交给监听器。
 */
public class SlideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(MotionEvent event, String letter);
    }

    private OnTouchLetterChangeListenner listenner;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touching = false;

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listenner) {
        this.listenner = listenner;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            canvas.drawColor(0x33000000);
        }
        float cellHeight = getHeight() * 1.0f / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // ascent() is negative, so this centres the glyph in its cell: with a cell of 20,
            // ascent -11 and descent 3, the baseline sits at 14.
            float y = cellHeight * i + (cellHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2.0f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        invalidate();
        // With a height of 520, y 130 gives 130 / 520 * 26 = 6.5, which truncates to 6, letter G.
        // The clamp keeps drags above or below the view on A or Z.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (listenner != null) {
            listenner.onTouchLetterChange(event, LETTERS[index]);
        }
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
}
