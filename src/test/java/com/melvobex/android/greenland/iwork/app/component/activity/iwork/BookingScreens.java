package com.melvobex.android.greenland.iwork.app.component.activity.iwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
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
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AppServer;

/** Driving the booking screens in the tests: waiting, following started screens, the web pages' JS bridge, the server. */
public final class BookingScreens {

    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "123456";

    private BookingScreens() {
    }

    /** Runs the main looper with the clock moving, so posted and delayed work and layout passes happen. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The next screen `from` started, checked to be `cls`, ready to build. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next);
    }

    /** Waits until `from` starts a screen, then follows it. */
    public static <T extends Activity> ActivityController<T> awaitStart(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, cls);
    }

    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (F) f;
            }
        }
        fail("no " + cls.getSimpleName() + " in " + activity.getClass().getSimpleName());
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String navTitle(Activity activity) {
        return text(activity, com.melvobex.android.greenland.iwork.app.R.id.navBarTitle);
    }

    /** The items of a list's own adapter (a load-more footer or added footer not counted); -1 before it has one. */
    public static int count(AdapterView<?> list) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? -1 : adapter.getCount();
    }

    /** The laid-out row of a list that shows the text somewhere. */
    public static View row(AdapterView<?> list, String text) {
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        fail("no row showing " + text);
        return null;
    }

    public static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks a list's item as a tap on the row does. */
    public static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** A finger dragged upwards across the view, through the window as a touch arrives. */
    public static void swipeUp(View view) {
        settle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float from = at[1] + view.getHeight() * 0.8f;
        float to = at[1] + view.getHeight() * 0.2f;
        View window = view.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
        settle();
    }

    // ---------------------------------------------------------------- web pages and their JS bridge

    /** The page a WebView was last given, fetched from the server stand-in. */
    public static String page(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        assertNotNull("nothing loaded", url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The argument of the page's link `AndroidJsObject.clickRoom('...')` whose text contains `linkText`. */
    public static String clickRoomArgument(String page, String linkText) {
        Matcher m = Pattern.compile("AndroidJsObject\\.clickRoom\\(&#39;(.*?)&#39;\\);return false;\">([^<]*)</a>").matcher(page);
        while (m.find()) {
            if (m.group(2).contains(linkText)) {
                String js = m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'")
                        .replace("&amp;", "&");
                return js.replace("\\'", "'").replace("\\\\", "\\");
            }
        }
        fail("no link " + linkText + " on the page");
        return null;
    }

    /** Calls the bridge object the screen gave its WebView, as the page's JavaScript does. */
    public static void clickRoom(WebView webView, String json) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidJsObject");
        assertNotNull("no AndroidJsObject on the web view", bridge);
        Method m = bridge.getClass().getDeclaredMethod("clickRoom", String.class);
        assertNotNull("clickRoom is not exposed to JavaScript", m.getAnnotation(JavascriptInterface.class));
        m.setAccessible(true);
        m.invoke(bridge, json);
    }

    // ---------------------------------------------------------------- the server stand-in

    public static List<Map<String, Object>> rows(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : AppServer.table(table)) {
            if (String.valueOf(value).equals(String.valueOf(r.get(key)))) {
                out.add(r);
            }
        }
        return out;
    }

    public static Map<String, Object> order(String orderId) {
        List<Map<String, Object>> found = rows("orders", "orderId", orderId);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** A form POST to the server stand-in; the reply's text. */
    public static String post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.sample-host.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(reply);
        }
        return reply.toString("UTF-8");
    }

    /** An unpaid booking of a room of product 2 (小型会议室, category 2, A座 8层) starting in `hoursAhead` hours; its orderId. */
    public static String bookRoom(String loginToken, String room, int hoursAhead) throws Exception {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:00");
        long start = System.currentTimeMillis() + hoursAhead * 3_600_000L;
        String reply = post("/iwork/api/v2/order/secure/create.do", "loginToken", loginToken, "productCategoryId", "2",
                "buildingId", "1", "productIds", "2", "room", room, "serviceIds", "", "buildingFloorId", "1", "bill", "",
                "title", "周会", "memo", "", "startTime", f.format(start), "endTime", f.format(start + 3_600_000L), "payType", "2");
        Matcher m = Pattern.compile("\"orderId\":\"(\\d+)\"").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    /** Pays an order's open trade as the payment provider's server would tell the app's server. */
    public static void providerPaid(String orderId) throws Exception {
        List<Map<String, Object>> trades = rows("trades", "orderKey", orderId);
        assertTrue(!trades.isEmpty());
        post("/pay/notify.do", "tradeNo", String.valueOf(trades.get(trades.size() - 1).get("tradeNo")), "status", "success");
    }
}
