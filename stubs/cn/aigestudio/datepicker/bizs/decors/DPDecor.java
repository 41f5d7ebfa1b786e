// Stand-in for the calendar library's day decoration (cn.aigestudio.datepicker.bizs.decors.DPDecor):
// draws behind the days that DPCManager.setDecorBG marked.
package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class DPDecor {

    /** Draws the background of one marked day; rect is the day's cell. */
    public abstract void drawDecorBG(Canvas canvas, Rect rect, Paint paint);
}
