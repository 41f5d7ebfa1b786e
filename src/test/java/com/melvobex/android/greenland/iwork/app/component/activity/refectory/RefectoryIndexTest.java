/*
 * Checks the canteen's weekly menu screen reached through the home page's 食堂 cell. After five day
 * rows appear, it compares the day titles and the nested lunch and dinner dish lists. It then
 * draws the pie chart onto a bitmap canvas and reads the recorded arcs and text through
 * ShadowLegacyCanvas. That cast only works under the LEGACY graphics mode set on the class.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.refectory;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static com.melvobex.android.greenland.iwork.app.component.activity.property.ProjectServices.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;

import com.github.mikephil.charting.charts.PieChart;
import com.melvobex.android.greenland.iwork.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.Arrays;

/** The canteen's weekly menu from the home page's 食堂, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RefectoryIndexTest {

    @Before
    public void setUp() {
        // Every test starts from the server's initial menu data.
        resetServer();
    }

    /** Monday to Friday, each with its lunch and dinner dishes, under the pie chart. */
    @Test
    public void weeklyMenuByDayWithChart() {
        RefectoryIndexActivity canteen = openService("食堂", RefectoryIndexActivity.class).setup().get();
        assertEquals("食堂", navTitle(canteen));
        ListView days = canteen.findViewById(R.id.refectory_index_list_view);
        // The menu loads asynchronously; five rows mean Monday to Friday are all bound.
        waitFor(() -> count(days) == 5);

        assertEquals(Arrays.asList("星期一", "星期二", "星期三", "星期四", "星期五"), rowTexts(days, R.id.week));
        // Child 0 is Monday and child 4 is Friday; each day row holds separate lunch and dinner
        // lists.
        ListView mondayLunch = days.getChildAt(0).findViewById(R.id.refectoryLunch);
        ListView fridayDinner = days.getChildAt(4).findViewById(R.id.refectoryDinner);
        assertEquals(Arrays.asList("红烧肉", "清炒时蔬", "番茄蛋汤", "米饭"), rowTexts(mondayLunch, R.id.dishName));
        assertEquals(Arrays.asList("馄饨", "葱油饼"), rowTexts(fridayDinner, R.id.dishName));

        // the chart, once its animation has run, draws its two slices (65 and 35) and the centre text
        PieChart chart = canteen.findViewById(R.id.spread_pie_chart);
        settle();
        settle();
        // The canvas matches the chart's laid-out size; a chart never laid out has zero width, and
        // createBitmap rejects that.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        assertEquals(2, drawn.getArcPaintHistoryCount());
        // 65% of 360 degrees is a 234-degree sweep and 35% is 126 degrees, each checked within
        // 0.01.
        assertEquals(360f * 0.65f, drawn.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(360f * 0.35f, drawn.getDrawnArc(1).sweepAngle, 0.01f);
        // The first text drawn on the canvas must be the 35% label.
        assertEquals("35%", drawn.getDrawnTextEvent(0).text);
    }
}
