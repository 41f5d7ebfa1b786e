package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static com.melvobex.android.greenland.iwork.app.component.activity.property.ProjectServices.*;
import static org.junit.Assert.assertEquals;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        MainActivity main = startMain(MEMBER);
        HealthActivity health = openMineItem(main, 4, HealthActivity.class).setup().get();
        assertEquals("我的健康", rowTexts(main.findViewById(R.id.mineListView), R.id.mineItemName).get(4));
        assertEquals("我的健康", navTitle(health));
    }
}
