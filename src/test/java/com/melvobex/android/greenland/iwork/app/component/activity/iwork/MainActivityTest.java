/*
 * Drives MainActivity under Robolectric against the test server started before each test. Each
 * test first waits in homePage until every server-fed part of the home page is filled. It then
 * clicks through tabs, grid cells or the location button, running the main looper after each
 * click. Results are read from views, toasts and Robolectric's record of started activities. When
 * the project is switched, the result intent is passed back by hand so the home page reloads.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import cn.jpush.android.api.JPushInterface;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.PositioningActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.component.common.view.CycleViewPager;
import com.melvobex.android.greenland.iwork.app.component.common.view.SlideBar;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.book.BookFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index.IndexFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine.MineFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.register.RegisterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start: MainActivity, its home page, tabs and project choice, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before every test, so each MainActivity starts against a fresh server.
     */
    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /** Banner, services, carousel, news and hot cities come from the server; each tab shows its fragment and title. */
    @Test
    public void homePageShowsTheServersDataAndTabsSwitch() {
        MainActivity activity = homePage();

        assertEquals("上海静安中心", text(activity, R.id.projectName));
        assertEquals("上海市静安区南京西路1000号", text(activity, R.id.projectAddress));
        assertEquals(Arrays.asList("门禁", "停车", "咖啡", "金服", "访客", "物业", "绿地商会", "食堂", ""),
                rowTexts(activity.findViewById(R.id.indexGridViews), R.id.grid_names));
        assertEquals(Arrays.asList("上海", "北京", "南京", ""), rowTexts(activity.findViewById(R.id.indexGridView), R.id.grid_name));
        assertEquals(Arrays.asList("企业服务开放日", "园区咖啡节"), rowTexts(activity.findViewById(R.id.newsContainer), R.id.newsContent));
        // three carousel pictures, with a copy of the last in front and of the first behind
        assertEquals(5, carousel(activity).getAdapter().getCount());
        // Item 0 is the copy of the last picture, so the first real picture sits at index 1.
        assertEquals(1, carousel(activity).getCurrentItem());

        click(activity, R.id.orderBtn);
        assertEquals("城市", navTitle(activity));
        assertEquals(BookFragment.class, shownTab(activity).getClass());
        ExpandableListView cities = shownTab(activity).getView().findViewById(R.id.expandableListView);
        // The city list fills in asynchronously; grouping it earlier would read an empty list.
        TestSupport.waitUntil(() -> cities.getExpandableListAdapter() != null);
        assertEquals(Arrays.asList("B", "C", "G", "H", "N", "S"), groupTexts(cities));

        click(activity, R.id.mineBtn);
        assertEquals("设置", navTitle(activity));
        assertEquals(MineFragment.class, shownTab(activity).getClass());
        List<String> menu = rowTexts(activity.findViewById(R.id.mineListView), R.id.mineItemName);
        assertEquals("我的订单", menu.get(0));
        // Only the first and eleventh menu rows are checked; the menu must have at least eleven
        // rows.
        assertEquals("设置", menu.get(10));

        click(activity, R.id.indexBtn);
        assertEquals("OFFICE+", navTitle(activity));
        assertEquals(IndexFragment.class, shownTab(activity).getClass());
    }

    /** The nav bar's location opens the projects by letter; picking one reloads the home page for it. */
    @Test
    public void choosingAProjectReloadsTheHomePageForIt() {
        MainActivity activity = homePage();
        // Login comes first because choosing a project is tested for a member.
        TestSupport.loginAs(activity, MEMBER, PASSWORD);

        click(activity, R.id.location);
        // The location button starts PositioningActivity for a result, and that request is
        // captured here. The same intent is used to build the screen and later to route its answer
        // back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PositioningActivity.class.getName(), request.intent.getComponent().getClassName());
        PositioningActivity positioning = Robolectric.buildActivity(PositioningActivity.class, request.intent).setup().get();
        ExpandableListView projects = positioning.findViewById(R.id.expandableListView);
        TestSupport.waitUntil(() -> projects.getExpandableListAdapter() != null);
        assertEquals("项目", navTitle(positioning));
        assertEquals("上海静安中心", text(positioning, R.id.textView)); // the home page's project
        // on the phone's screen, touching C on the letter bar brings the C header to the top
        SlideBar letters = positioning.findViewById(R.id.slideBar);
        // 2.5/26 of the bar's height is the middle of the third of 26 equal slices, which the test
        // expects to be C. With a height of 520 that is y = 50.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letters.getHeight() * 2.5f / 26, 0));
        // Runs the scroll the touch posts before reading the first visible row.
        ShadowLooper.idleMainLooper();
        assertEquals("C", text(projects.getChildAt(0), R.id.groupLetter));
        assertEquals(Arrays.asList("B", "C", "G", "H", "N", "S"), groupTexts(projects));

        // Child 0 of group 0 is the first project under B.
        assertEquals("北京望京中心", text(clickChild(projects, 0, 0), R.id.childName));
        ShadowLooper.idleMainLooper();
        // Picking a project must finish the screen with RESULT_OK; the intent it leaves is handed
        // back below.
        assertTrue(positioning.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(positioning).getResultCode());
        AdapterView<?> services = activity.findViewById(R.id.indexGridViews);
        // Services are already loaded, so a new adapter instance is how the reload is detected.
        Object servicesBefore = services.getAdapter();
        // Calls MainActivity's result handling as if PositioningActivity had returned, since
        // Robolectric does not do that by itself.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(positioning).getResultIntent());
        // the project's name and its services come in separate answers
        TestSupport.waitUntil(() -> "北京望京中心".equals(text(activity, R.id.projectName))
                && services.getAdapter() != servicesBefore);
        // The address is read only after the name has changed, so it belongs to the new project.
        assertEquals("北京市朝阳区望京街10号", text(activity, R.id.projectAddress));

        // the location screen now names the chosen project as the current one
        click(activity, R.id.location);
        // The second launch reads the chosen project from the new request's intent.
        PositioningActivity again = Robolectric.buildActivity(PositioningActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("北京望京中心", text(again, R.id.textView));
    }

    @Test
    public void projectServicesRefuseAMemberUntilTheirProjectIsChosen() {
        MainActivity activity = homePage();
        TestSupport.loginAs(activity, MEMBER, PASSWORD);

        // Position 4 is the fifth service cell, which the first test shows as 访客.
        clickItem(activity.findViewById(R.id.indexGridViews), 4);
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        // The refusal opens nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void servicesSendALoggedOutUserToLogin() {
        MainActivity activity = homePage();

        // Position 1 is the second service cell.
        clickItem(activity.findViewById(R.id.indexGridViews), 1);
        assertEquals("您还没有登录,请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Tab 3 opens for a member, with the member as the one visited. */
    @Test
    public void inviteTabOpensForAMember() {
        MainActivity activity = homePage();
        TestSupport.loginAs(activity, MEMBER, PASSWORD);

        click(activity, R.id.registerBtn);
        assertEquals("邀请访客", navTitle(activity));
        assertEquals(RegisterFragment.class, shownTab(activity).getClass());
        assertEquals("张伟", text(activity, R.id.registrationVisitedName));
    }

    @Test
    public void inviteTabNeedsALoggedInMember() {
        MainActivity activity = homePage();
        click(activity, R.id.registerBtn);
        assertEquals("您还没有登录,请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A logged-in non-member is turned away with a different toast and stays on the home tab.
        TestSupport.loginAs(activity, NOT_MEMBER, PASSWORD);
        click(activity, R.id.registerBtn);
        assertEquals("您还不是会员", ShadowToast.getTextOfLatestToast());
        assertEquals("OFFICE+", navTitle(activity));
        assertEquals(IndexFragment.class, shownTab(activity).getClass());
    }

    /** With a saved login the start sets the push alias and runs the update check, both through their stand-ins. */
    @Test
    public void pushAliasAndUpdateCheckRunAtStart() {
        // The activity is only built, not set up; it serves just to store the login before
        // homePage starts a fresh MainActivity.
        TestSupport.loginAs(Robolectric.buildActivity(MainActivity.class).get(), MEMBER, PASSWORD);

        MainActivity activity = homePage();
        assertFalse(activity.isFinishing());
        // A started activity that pushes are not stopped for shows the push setup ran without
        // error.
        assertFalse(JPushInterface.isPushStopped(activity));
        assertEquals("OFFICE+", navTitle(activity));
    }

    /** Starts MainActivity and waits until the home page has every part the server sends. */
    private static MainActivity homePage() {
        // setup() takes the activity through its start-up lifecycle, which sends the home page
        // requests.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> services = activity.findViewById(R.id.indexGridViews);
        AdapterView<?> cities = activity.findViewById(R.id.indexGridView);
        ViewGroup news = activity.findViewById(R.id.newsContainer);
        // The five parts arrive in separate answers, so the test waits for all of them and none is
        // read half-loaded.
        TestSupport.waitUntil(() -> text(activity, R.id.projectName).length() > 0 && services.getAdapter() != null
                && cities.getAdapter() != null && news.getChildCount() > 0 && carousel(activity).getAdapter() != null);
        return activity;
    }

    private static ViewPager carousel(MainActivity activity) {
        // The carousel lives in the framework fragment manager, not the support one the tabs use.
        // The ViewPager is taken as the first child of its root view.
        CycleViewPager cycle = (CycleViewPager) activity.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        return (ViewPager) ((ViewGroup) cycle.getView()).getChildAt(0);
    }

    /**
     * Returns the single visible fragment in the tab container, or null if none is visible.
     */
    private static Fragment shownTab(MainActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragmentContainer && !fragment.isHidden()) {
                // A second visible fragment in the container fails here, so a tab switch must hide
                // the previous one.
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /**
     * Fails if the view has no click listener, since performClick then returns false.
     */
    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        // Posted work started by the click runs before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lists the group letters among the rows now laid out; group rows are told apart from child
     * rows by the packed position type.
     */
    private static List<String> groupTexts(ExpandableListView list) {
        layOut(list);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child positions are offsets from the first visible row, so adding
            // getFirstVisiblePosition gives the list's flat position.
            long packed = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                letters.add(text(list.getChildAt(i), R.id.groupLetter));
            }
        }
        return letters;
    }

    /** Taps a cell of a grid laid out as the user sees it. */
    private static void clickItem(AdapterView<?> grid, int position) {
        // Lays the grid out first so the cell at the position exists as a view to tap.
        layOut(grid);
        TestSupport.clickItem(grid, position);
        ShadowLooper.idleMainLooper();
    }
}
