package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import static com.melvobex.android.greenland.iwork.app.component.activity.iwork.BookingScreens.*;
import static com.melvobex.android.greenland.iwork.app.component.activity.property.ProjectServices.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J46: 我的健康 from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void healthOpensFromMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.loginAs(main, MEMBER, PASSWORD);
        main.findViewById(R.id.mineBtn).performClick();
        settle();
        ListView menu = main.findViewById(R.id.mineListView);
        assertEquals("我的健康", rowTexts(menu, R.id.mineItemName).get(4));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // nothing the start screen opened by itself is followed here
        }

        clickItem(menu, 4);
        HealthActivity health = follow(main, HealthActivity.class).setup().get();
        assertEquals("我的健康", navTitle(health));
    }
}
