/*
 * Helpers for the booking tests, all built on TestSupport. swipeUp sends a made-up drag through
 * the view's root so a list scrolls as if a finger moved it. bookRoom posts an order-creation
 * request and takes the new order's id out of the JSON reply. order then reads that order's record
 * back.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork;

import static com.melvobex.android.greenland.iwork.app.TestSupport.post;
import static com.melvobex.android.greenland.iwork.app.TestSupport.record;
import static com.melvobex.android.greenland.iwork.app.TestSupport.settle;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The booking tests' own steps: a swipe up a list, a booking made on the server stand-in, an order's row there. */
public final class BookingScreens {

    /**
     * Static helpers only, so no instances.
     */
    private BookingScreens() {
    }

    /** A finger dragged upwards across the view, through the window as a touch arrives. */
    public static void swipeUp(View view) {
        // The view's window position and size are read only after settle(), and settle() runs
        // again after the gesture so its effects are in place before the caller asserts.
        settle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        // The drag runs from 80% down the view to 20% down. For a view at window y 100 with height
        // 500, from is 500 and to is 200.
        float from = at[1] + view.getHeight() * 0.8f;
        float to = at[1] + view.getHeight() * 0.2f;
        View window = view.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        // Events go to the root view in window coordinates, matching getLocationInWindow, so they
        // are routed down to whatever child sits under the point.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten evenly spaced moves arrive 10 ms apart. For example, i = 5 lands at y 350 at t + 50;
        // the UP follows at t + 120, after the last move at t + 100.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
        settle();
    }

    /**
     * Looks up the "orders" record whose orderId field equals the given id.
     */
    public static Map<String, Object> order(String orderId) {
        return record("orders", "orderId", orderId);
    }

    /** An unpaid booking of a room of product 2 (小型会议室, category 2, A座 8层) starting in `hoursAhead` hours; its orderId. */
    public static String bookRoom(String loginToken, String room, int hoursAhead) throws Exception {
        // The pattern fixes minutes to 00, so times are floored to the hour. At 14:37 with
        // hoursAhead 2, startTime is 16:00 and endTime is 17:00.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:00");
        // The long literal makes the multiplication long, so large hoursAhead values do not
        // overflow int.
        long start = System.currentTimeMillis() + hoursAhead * 3_600_000L;
        String reply = post("/iwork/api/v2/order/secure/create.do", "loginToken", loginToken, "productCategoryId", "2",
                "buildingId", "1", "productIds", "2", "room", room, "serviceIds", "", "buildingFloorId", "1", "bill", "",
                "title", "周会", "memo", "", "startTime", f.format(start), "endTime", f.format(start + 3_600_000L), "payType", "2");
        // The id must appear as a quoted string of digits; when it is missing, the whole reply
        // becomes the failure message.
        Matcher m = Pattern.compile("\"orderId\":\"(\\d+)\"").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }
}
