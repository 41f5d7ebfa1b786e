/*
 * Static helpers the tests share, all run on the Robolectric test thread. Waiting works by idling
 * the main looper, where loopj posts its callbacks, and polling a condition against a deadline;
 * settle and waitFor also move the looper's clock forward. Screens are followed by popping the
 * intents an activity started and building the next activity from them, so each started intent can
 * be followed only once. List helpers lay the views out or settle before reading rows. Server
 * helpers read AppServer's tables or send it form requests over HTTP.
 */
package com.melvobex.android.greenland.iwork.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine.MineFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONError;
import com.melvobex.android.greenland.iwork.app.network.ApiHandler;
import com.melvobex.android.greenland.iwork.app.util.DigestUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AppServer;

/**
 * Shared by the tests: the server stand-in and its users, waiting for loopj's callbacks and for the screens, logging a
 * user in, and driving the screens, their lists and web pages as a user does.
 */
public final class TestSupport {

    /** Seeded users, both with PASSWORD: a member of project 1, and a user who is no member. */
    public static final String MEMBER = "13800000001";
    public static final String NOT_MEMBER = "13800000002";
    public static final String PASSWORD = "123456";

    /**
     * No instances; every member is static.
     */
    private TestSupport() {
    }

    static {
        // Now and then, in this JVM, the HTTP client (loopj on httpclient 4.5) finds a request's connection shut down
        // while the request runs ("Connection has been shut down"), which loopj does not retry by default; the tests
        // retry it, so that one lost connection does not fail a job.
        com.loopj.android.http.AsyncHttpClient.allowRetryExceptionClass(java.io.InterruptedIOException.class);
    }

    public static void startServer() {
        server.AppServer.start();
    }

    /** Starts the server stand-in (once) and gives it its seed data afresh. */
    public static void resetServer() {
        startServer();
        AppServer.reset();
    }

    /** Runs the main looper until the condition holds; loopj posts its callbacks there. */
    public static void waitUntil(BooleanSupplier condition) {
        // The limit is 30 s of wall-clock time; fail throws an AssertionError, which ends the
        // wait.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            // Runs whatever the main looper has due now, which delivers the callbacks loopj posted
            // from its own threads.
            ShadowLooper.idleMainLooper();
            try {
                // The sleep gives the HTTP client's background threads time to post a reply
                // between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs callbacks that were posted in the same
        // pass.
        ShadowLooper.idleMainLooper();
    }

    /** As waitUntil, with the clock moving too, so posted and delayed work and layout passes happen. */
    public static void waitFor(BooleanSupplier condition) {
        waitUntil(() -> {
            // Each check moves the looper clock 50 ms, so work posted with a 300 ms delay runs
            // after about six checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper with the clock moving, so posted and delayed work and layout passes happen. */
    public static void settle() {
        // Five steps of 100 ms move the clock 500 ms in all; work delayed longer than that is
        // still pending afterwards.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Logs in through Api.login as LoginActivity does (MD5 hex of the password) and returns the server's user. */
    public static CustomerDto login(String mobile, String password) {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        // Holders are needed because the anonymous handler can only capture effectively final
        // locals.
        AtomicReference<CustomerDto> user = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        String md5;
        try {
            // The password is sent as the hex form of its MD5 digest, not as typed.
            md5 = new String(DigestUtil.bytes2hex(DigestUtil.MD5(password)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
        Api.login(context, mobile, md5, new ApiHandler<CustomerDto>() {
            @Override
            public void onSuccess(Context context, CustomerDto customerDto) {
                user.set(customerDto);
            }

            @Override
            public void onNotLogin(Context context) {
            }

            @Override
            public void onMemberUnBind(Context context) {
            }

            @Override
            public void onErrors(Context context, List<JSONError> errors) {
            }

            @Override
            public void onServerFailure(Context context, String responseBody) {
            }

            @Override
            public void onClientFailure(Context context, String msg) {
            }

            @Override
            public void onFinished(Context context) {
                // The wait below ends on onFinished. Only onSuccess sets the user, so any other
                // outcome reaches the fail with the mobile in its message.
                done.set(true);
            }
        });
        waitUntil(done::get);
        if (user.get() == null) {
            fail("login failed for " + mobile);
        }
        return user.get();
    }

    /** Logs in and keeps the user the way the app keeps it (BaseActivity.saveLoginUser). */
    public static CustomerDto loginAs(BaseActivity activity, String mobile, String password) {
        CustomerDto user = login(mobile, password);
        // The activity keeps the user, so later screens built by the test see someone logged in.
        activity.saveLoginUser(user);
        return user;
    }

    // ---------------------------------------------------------------- screens

    /** MainActivity started with the user logged in (nobody when mobile is null), settled, what it opened by itself dropped. */
    public static MainActivity startMain(String mobile) {
        // setup() creates, starts and resumes the screen before anyone logs in; a null mobile
        // leaves it logged out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (mobile != null) {
            loginAs(main, mobile, PASSWORD);
        }
        // Settling lets the screen's own startup work run; whatever it started is then drained, so
        // a later follow sees only what the test triggers.
        settle();
        dropStartedActivities(main);
        return main;
    }

    /** Takes the screens started so far off the list of started screens, none of them followed. */
    public static void dropStartedActivities(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so this loop empties the list.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // not followed
        }
    }

    /** The Mine tab, then its menu item at `position`: the screen it starts, checked to be `cls`, ready to build. */
    public static <T extends Activity> ActivityController<T> openMineItem(MainActivity main, int position, Class<T> cls) {
        // The Mine tab is clicked and the looper settled first, so the fragment has its view
        // before its list is read.
        main.findViewById(R.id.mineBtn).performClick();
        settle();
        clickItem((ListView) fragment(main, MineFragment.class).getView().findViewById(R.id.mineListView), position);
        return follow(main, cls);
    }

    /** The next screen `from` started, checked to be `cls`, ready to build. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // Taking the intent off the list means a second follow sees the screen started after this
        // one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The activity is built but not created; the caller runs setup() or other lifecycle steps
        // itself.
        return Robolectric.buildActivity(cls, next);
    }

    /** Waits until `from` starts a screen, then follows it. */
    public static <T extends Activity> ActivityController<T> awaitStart(Activity from, Class<T> cls) {
        // peek leaves the intent in place for follow to take.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, cls);
    }

    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the type wins.
            if (cls.isInstance(f)) {
                return (F) f;
            }
        }
        // fail always throws, so the return below only satisfies the compiler.
        fail("no " + cls.getSimpleName() + " in " + activity.getClass().getSimpleName());
        return null;
    }

    /** The view of page `position` of a pager of fragments; null before it has one. */
    public static View pageView(ViewPager pager, int position) {
        // The cast assumes a FragmentPagerAdapter; the result stays null until the page's fragment
        // has created its view.
        return pager.getAdapter() == null ? null : ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The list view of page `position` of a pager of fragments, once the page has its view. */
    public static ListView pageList(Activity activity, int pagerId, int position, int listId) {
        ViewPager pager = activity.findViewById(pagerId);
        waitFor(() -> pageView(pager, position) != null);
        return pageView(pager, position).findViewById(listId);
    }

    // ---------------------------------------------------------------- views

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String navTitle(Activity activity) {
        return text(activity, R.id.navBarTitle);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** The drawable resource an ImageView shows. */
    public static int drawableId(View imageView) {
        // Robolectric's shadow of the drawable records the resource it was created from, so the
        // result compares directly with R.drawable ids.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** Lays the window out so that lists and grids have their rows as a user sees them. */
    public static void layOut(View view) {
        View root = view.getRootView();
        // The root is measured at exactly 480 by 6000 pixels; the large height lets a list make a
        // child for every row that fits in 6000 px, not only the first screenful.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 6000);
    }

    // ---------------------------------------------------------------- lists

    /** The items of a list's own adapter (a load-more footer or added footer not counted); -1 before it has one. */
    public static int count(AdapterView<?> list) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // A ListView with headers or footers wraps its adapter, and unwrapping counts data items
        // only. Three products plus a load-more footer give 3, not 4.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // -1 keeps "no adapter yet" apart from an empty adapter, so a wait for count 0 does not
        // pass too early.
        return adapter == null ? -1 : adapter.getCount();
    }

    /** The laid-out row of a list one of whose texts contains `text`. */
    public static View row(AdapterView<?> list, String text) {
        return rowWhere(list, shown -> shown.contains(text), text);
    }

    /** The laid-out row of a list one of whose texts is `text`, whole. */
    public static View rowShowingExactly(AdapterView<?> list, String text) {
        return rowWhere(list, text::equals, text);
    }

    private static View rowWhere(AdapterView<?> list, Predicate<String> shown, String text) {
        // Settling first lets pending layout give the list its rows. Only rows that are child
        // views now, the laid-out ones, are searched.
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), shown)) {
                return list.getChildAt(i);
            }
        }
        fail("no row showing " + text);
        return null;
    }

    /** Whether the view, or a view inside it, shows a text that contains `text`. */
    public static boolean shows(View v, String text) {
        return shows(v, shown -> shown.contains(text));
    }

    private static boolean shows(View v, Predicate<String> shown) {
        // The match may be at any depth; the search is depth-first and stops at the first hit.
        if (v instanceof TextView && shown.test(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), shown)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of view id in each laid-out row (or cell) of a list, grid or container, in order. */
    public static List<String> rowTexts(ViewGroup list, int id) {
        // The list is laid out first, so every row within 6000 px exists as a child.
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // Rows with no TextView of that id are skipped, so the result can be shorter than the
            // child count.
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** Clicks a list's item as a tap on the row does. */
    public static void clickItem(AdapterView<?> list, int position) {
        // Rows are children by visible index: with first visible position 2, position 5 is child
        // 3. The item id comes from the adapter, as a real tap would pass it.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Taps child `child` of group `group` of an expandable list, laid out first; returns the row tapped. */
    public static View clickChild(ExpandableListView list, int group, int child) {
        layOut(list);
        // The flat position counts every group row and expanded child row above it. With no header
        // views and group 0 expanded with two children, group 1's child 0 is flat 4 (group 0 at 0,
        // its children at 1 and 2, group 1 at 3).
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        return row;
    }

    // ---------------------------------------------------------------- web pages and their JS bridge

    /** The page a WebView was last given, fetched from the server stand-in (which speaks plain HTTP). */
    public static String page(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        assertNotNull("nothing loaded", url);
        // The page is fetched again rather than read from the WebView. Only the leading scheme
        // changes; the rest of the URL is kept.
        HttpURLConnection c = (HttpURLConnection) new URL(url.replaceFirst("^https:", "http:")).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Calls a method of the bridge the screen gave its WebView, as the page's JavaScript does; only @JavascriptInterface ones. */
    public static void callJs(WebView webView, String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidJsObject");
        assertNotNull("no AndroidJsObject on the web view", bridge);
        // Only methods declared on the bridge's own class are searched, matched by name and
        // argument count; the first match is taken.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Methods without the annotation are refused, since page JavaScript could not
                // reach them either.
                assertNotNull(name + " is not exposed to JavaScript", m.getAnnotation(JavascriptInterface.class));
                // setAccessible allows the call when the class or method is not public; exceptions
                // the method throws come back wrapped in InvocationTargetException.
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        fail("no bridge method " + name);
    }

    /** Does what the page's link (or button) whose text contains `label` does: AndroidJsObject.<method>('...') with its string. */
    public static void clickJsLink(WebView webView, String page, String method, String label) throws Exception {
        // The onclick holds the call HTML-escaped. Group 1 is the argument between &#39; quotes
        // (shortest match), and group 2 is the element's text up to the next tag. For
        // send(&#39;a&amp;b&#39;)" class="b">加入购物车<, group 1 is a&amp;b and group 2 is 加入购物车.
        Matcher m = Pattern.compile("AndroidJsObject\\." + method + "\\(&#39;(.*?)&#39;\\)[^>]*>([^<]*)<").matcher(page);
        while (m.find()) {
            if (m.group(2).contains(label)) {
                // Entities are undone with &amp; last, so "&amp;lt;" ends as "&lt;", not "<"; the
                // example's argument becomes a&b.
                String js = m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'")
                        .replace("&amp;", "&");
                // Then the JavaScript string escapes \' and \\ are undone, as the JavaScript
                // engine does when it reads the literal.
                callJs(webView, method, js.replace("\\'", "'").replace("\\\\", "\\"));
                return;
            }
        }
        fail("no " + method + " link " + label + " on the page");
    }

    // ---------------------------------------------------------------- the server stand-in

    /** The rows of a table of the server stand-in whose `key` holds `value`. */
    public static List<Map<String, Object>> rows(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : AppServer.table(table)) {
            // Both sides go through String.valueOf, so the number 1 matches "1" and a Long 1. A
            // null value matches rows without the key, since both give "null".
            if (String.valueOf(value).equals(String.valueOf(r.get(key)))) {
                out.add(r);
            }
        }
        return out;
    }

    /** The one row of a table of the server stand-in whose `key` holds `value`. */
    public static Map<String, Object> record(String table, String key, Object value) {
        List<Map<String, Object>> found = rows(table, key, value);
        // There must be exactly one row; otherwise the message names the table, key and value.
        assertEquals(table + " " + key + "=" + value, 1, found.size());
        return found.get(0);
    }

    /** A form POST to the server stand-in; the reply's text. */
    public static String post(String path, String... params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.sample-host.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body makes this a form POST, encoded as UTF-8.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form(params).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream sends the request and throws IOException on an error status, which fails
        // the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A GET with query parameters to the server stand-in; the reply's text. */
    public static String get(String path, String... params) throws Exception {
        // The "?" is added even with no parameters, which leaves a trailing "?".
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.sample-host.example" + path + "?" + form(params)).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String form(String... params) throws Exception {
        StringBuilder s = new StringBuilder();
        // Parameters come in name, value pairs, and only values are URL-encoded: ("a","x
        // y","b","1") gives "a=x+y&b=1". An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            s.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return s.toString();
    }

    /** Pays an order's last trade as the payment provider's server would tell the app's server. */
    public static void providerPaid(String orderId) throws Exception {
        // An order can have several trades; the one last in the table is reported paid.
        List<Map<String, Object>> trades = rows("trades", "orderKey", orderId);
        assertFalse("no trade of " + orderId, trades.isEmpty());
        post("/pay/notify.do", "tradeNo", String.valueOf(trades.get(trades.size() - 1).get("tradeNo")), "status", "success");
    }
}
