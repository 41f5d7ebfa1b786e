/*
 * Opens the 金服 entry from the home page's services and checks that the finance WebView loads its
 * fixed start address with the app's query parameters.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.index;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static com.melvobex.android.greenland.iwork.app.component.activity.property.ProjectServices.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The finance page from the home page's 金服. */
@RunWith(RobolectricTestRunner.class)
public class JinFuTest {

    @Before
    public void setUp() {
        // The server is started, not reset; this test reads no server tables.
        TestSupport.startServer();
    }

    @Test
    public void financePageOpens() {
        JinFuActivity jinFu = openService("金服", JinFuActivity.class).setup().get();
        assertEquals("金服", navTitle(jinFu));
        WebView web = jinFu.findViewById(R.id.jinfuWebView);
        // The whole URL is compared, so any change to a parameter, or to their order, fails the
        // test.
        assertEquals("https://finance.example/www/index.html?&linkType=IOS&appVersion=10400&channel=1101&#/tab/main",
                shadowOf(web).getLastLoadedUrl());
    }
}
