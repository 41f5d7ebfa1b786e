/*
 * Walks the home page's jobs under Robolectric: the news list and an article, the hot-city grid to
 * a city's web page, a project's room categories and a category detail, and the order and system
 * message tabs. Each test resets the server, then starts MainActivity itself, logged out unless it
 * logs in, so the login gate on room links can be checked. Links inside served HTML pages are
 * followed with clickJsLink on the page's clickRoom call, reusing the page source read once from
 * the WebView.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.index;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static com.melvobex.android.greenland.iwork.app.component.activity.iwork.BookingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.book.ProductCategoryActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.book.ProductCategoryDetailActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index.IndexFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** News, cities → projects → room categories, messages, from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class IndexJobsTest {

    @Before
    public void setUp() {
        // Reset before every test, so the news rows, cities and messages counted below are exactly
        // what the server seeds.
        resetServer();
    }

    /** "更多" lists the news pages from the server, newest first (a swipe at the end asks for the next); a row opens its article. */
    @Test
    public void newsListOpensArticle() throws Exception {
        // startMain(null) starts MainActivity with nobody logged in; the news and city pages do
        // not need a login.
        MainActivity main = startMain(null);
        fragment(main, IndexFragment.class).getView().findViewById(R.id.moreNews).performClick();
        InfomationNewsActivity news = follow(main, InfomationNewsActivity.class).setup().get();
        assertEquals("活动", navTitle(news));
        ListView list = news.findViewById(R.id.indexNews);
        // Rows are found by their text, not by position, so the six-row order does not make the
        // field checks fragile.
        waitFor(() -> count(list) == 6);
        View first = row(list, "消防安全演练通知");
        assertEquals("2025-04-02 15:00", text(first, R.id.time));
        assertEquals("全楼", text(first, R.id.address));

        swipeUp(list); // at the list's end: the next page is asked for; there is none
        // settle lets the next-page request, which finds nothing, finish before the list is
        // clicked, so it does not change the rows.
        settle();
        // Index 1 is the second news row; its article's title, message, time and phone are read
        // once the page has loaded.
        clickItem(list, 1);
        NewInfoActivity article = follow(news, NewInfoActivity.class).setup().get();
        assertEquals("活动详情", navTitle(article));
        waitFor(() -> "亲子周末市集".equals(text(article, R.id.title)));
        assertEquals("手作、美食与亲子游戏。", text(article, R.id.message).trim());
        assertEquals("2025-03-29 10:00", text(article, R.id.time));
        assertEquals("021-60001004", text(article, R.id.phone));
    }

    /** A hot city opens its page; the page's project link lists the project's room categories; a category opens its detail. */
    @Test
    public void cityProjectsAndRoomCategories() throws Exception {
        MainActivity main = startMain(null);
        GridView cities = fragment(main, IndexFragment.class).getView().findViewById(R.id.indexGridView);
        waitFor(() -> count(cities) == 4);
        // Stays -1 when no city is named 上海; when several match, the last one wins.
        int shanghai = -1;
        for (int i = 0; i < cities.getCount(); i++) {
            if ("上海".equals(((CityDto) cities.getItemAtPosition(i)).getChName())) {
                shanghai = i;
            }
        }
        clickItem(cities, shanghai);
        CityProjectActivity city = follow(main, CityProjectActivity.class).setup().get();
        assertEquals("上海", navTitle(city));
        WebView web = city.findViewById(R.id.webView);
        // The page source is read once and reused for every link call on this page.
        String page = page(web);
        assertTrue(page.contains("上海静安中心"));

        // a room link while logged out sends to login
        clickJsLink(web, page, "clickRoom", "开放工位");
        settle();
        assertEquals("您还没有登录,请登录", ShadowToast.getTextOfLatestToast());
        // follow only checks that the login screen was started; it is never set up.
        follow(city, LoginActivity.class);

        // A project's link works while logged out and opens its room categories; only room links
        // ask for a login.
        clickJsLink(web, page, "clickRoom", "上海虹桥世界中心");
        settle();
        ProductCategoryActivity categories = follow(city, ProductCategoryActivity.class).setup().get();
        waitFor(() -> "上海虹桥世界中心".equals(navTitle(categories)));
        ListView list = categories.findViewById(R.id.listView);
        waitFor(() -> count(list) == 3);
        assertEquals("按小时预订，配投影与白板", text(row(list, "会议室"), R.id.bookAddress));

        // The login comes after the list has loaded, so the category click below is no longer
        // stopped by the login gate.
        TestSupport.loginAs(categories, MEMBER, PASSWORD);
        clickItem(list, 1);
        assertEquals("2", follow(categories, ProductCategoryDetailActivity.class).getIntent().getStringExtra("categoryId"));
        // the page's own room link goes straight to the detail
        clickJsLink(web, page, "clickRoom", "开放工位");
        settle();
        // The open-workspace link carries categoryId 3, unlike the conference room's 2.
        assertEquals("3", follow(city, ProductCategoryDetailActivity.class).getIntent().getStringExtra("categoryId"));
    }

    /** The nav bar's message icon opens the order messages the server holds; the system tab has none. */
    @Test
    public void orderAndSystemMessages() throws Exception {
        // The room is booked through the API before the app starts, so the order message already
        // exists when the message screen loads.
        String token = TestSupport.login(MEMBER, PASSWORD).getLoginToken();
        bookRoom(token, "805", 3);
        MainActivity main = startMain(null);
        TestSupport.loginAs(main, MEMBER, PASSWORD);
        main.findViewById(R.id.navMessage).performClick();
        MessageListActivity messages = follow(main, MessageListActivity.class).setup().get();
        assertEquals("我的消息", navTitle(messages));
        settle();
        ViewPager pager = messages.findViewById(R.id.viewPager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // The fragments are reached through the FragmentPagerAdapter's getItem, and their ListView
        // is read after settle has let them create their views.
        ListView list = pages.getItem(0).getView().findViewById(R.id.message_id);
        waitFor(() -> count(list) == 1);
        assertTrue(shows(list.getChildAt(0), "会议室 805，待支付。"));

        // The tab strip's first child holds one view per tab; clicking the second switches the
        // pager to page 1.
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) messages.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("暂无系统消息", text(pages.getItem(1).getView(), R.id.noneSystemMessages));
    }
}
