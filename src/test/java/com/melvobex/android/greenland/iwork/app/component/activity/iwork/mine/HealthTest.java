/*
 * Opens the health entry from the Mine tab as a signed-in member. It checks that the row label,
 * the screen title and the web view agree, and that the web view loads the base health URL, whose
 * page carries the health heading.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static com.melvobex.android.greenland.iwork.app.component.activity.property.ProjectServices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.network.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的健康 from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    @Before
    public void setUp() {
        // The test only reads a page and writes no records, so a running server is enough here.
        TestSupport.startServer();
    }

    @Test
    public void healthOpensFromMine() throws Exception {
        MainActivity main = startMain(MEMBER);
        HealthActivity health = openMineItem(main, 4, HealthActivity.class).setup().get();
        // Row 4 is checked by its label, so a change in the Mine list order fails here instead of
        // silently opening another screen.
        assertEquals("我的健康", rowTexts(main.findViewById(R.id.mineListView), R.id.mineItemName).get(4));
        assertEquals("我的健康", navTitle(health));
        WebView web = health.findViewById(R.id.healthWebView);
        // Robolectric's shadow keeps the last URL passed to the web view, and that URL is compared
        // with the API constant.
        assertEquals(Api.URL.BASE_HEALTH_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(page(web).contains("<h1>我的健康</h1>"));
    }
}
