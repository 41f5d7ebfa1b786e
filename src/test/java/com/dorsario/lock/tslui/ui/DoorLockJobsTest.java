/*
 * Drives the app end to end under Robolectric. Each test logs a member in through the Mine tab and
 * picks the project on the home screen. It then taps the "门禁" service and follows the started
 * intent to TSLOpenDoorActivity, where it works the nearby list, the "我的钥匙" dialog and the open
 * panel. LockRig decides, before the screen opens, which locks a scan hears and which answer over
 * BLE or classic Bluetooth, and setUp resets AppServer so no state carries between tests. The
 * helpers must run in order: memberAtTheOffice builds on memberLoggedIn, and openDoorScreen
 * expects the services grid to be filled.
 */
package com.dorsario.lock.tslui.ui;

import static com.dorsario.lock.library.LockRig.DOOR_LOCK;
import static com.dorsario.lock.library.LockRig.DOOR_LOCK_NAME;
import static com.dorsario.lock.library.LockRig.PARKING_LOCK;
import static com.dorsario.lock.library.LockRig.texts;
import static com.dorsario.lock.library.LockRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorsario.lock.library.LockRig;
import com.dorsario.lock.library.UserInfoUtils;
import com.dorsario.lock.library.remote.bean.HouseBean;
import com.dorsario.lock.library.remote.bean.KeyBean;
import com.dorsario.lock.library.remote.bean.VillageBean;
import com.dorsario.lock.library.remote.db.KeysDB;
import com.dorsario.lock.tslui.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.PositioningActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.LocalServiceDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lockdevice.LockDevice;
import server.AppServer;
import server.LockApi;

/** The open-door screen from the home service "门禁", its key lists, and the stand-in locks. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockJobsTest {

    /**
     * Mobile number the member logs in with; memberLoggedIn pairs it with the password "123456".
     */
    private static final String MEMBER = "13800000001";
    /**
     * Names the server's seeded keys carry, matched exactly against list rows and KeysDB entries.
     */
    private static final String DOOR_KEY = "A座801 公司门";
    private static final String PARKING_KEY = "B2-017 车位锁";
    /** A seeded company door lock that only the phone has paired: its key is named as the lock. */
    private static final String PHONE_LOCK = "34:81:F4:5A:10:02";
    /**
     * The name PHONE_LOCK advertises in the scan; the lists show it as the key's name.
     */
    private static final String PHONE_KEY = "MAMC_5A1002";

    /**
     * Taken from LockRig.phone() in each setUp; KeysDB and UserInfoUtils are looked up on it.
     */
    private Application app;
    /**
     * Kept so memberLoggedIn can drive the main screen's lifecycle after the login screen closes.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() {
        app = LockRig.phone();
        AppServer.reset();
    }

    /**
     * "门禁" opens the open-door screen: the keys of the locks found nearby are listed, the server's and one paired on
     * this phone; "我的钥匙" lists all keys by village and house.
     */
    @Test
    public void doorServiceListsTheKeysNearbyAndAllKeys() {
        // The door lock is heard before the login and the phone lock only after it, so the screen
        // opens with both in the scan.
        LockRig.nearby(DOOR_LOCK, DOOR_LOCK_NAME, -60);
        MainActivity main = memberAtTheOffice();
        LockRig.pairedOnThePhone(PHONE_LOCK);
        LockRig.nearby(PHONE_LOCK, PHONE_KEY, -70);
        TSLOpenDoorActivity screen = openDoorScreen(main);
        RecyclerView nearby = screen.findViewById(R.id.rv_device_list_searched);

        // waitFor polls until both rows are bound; the list fills as scan results arrive.
        waitFor(() -> nearby.getChildCount() == 2);
        assertEquals("请选择要开的门", text(screen, R.id.dialog_tv_loading_name));
        // texts gives a row's texts in order, location label then key name; the phone's key has no
        // house and shows "其他".
        assertEquals(Arrays.asList("上海虹桥世界中心|A座801", DOOR_KEY), texts(nearby.getChildAt(0)));
        assertEquals(Arrays.asList("其他", PHONE_KEY), texts(nearby.getChildAt(1)));

        // openKeyList returns once four rows show: the garage header, its house, its key and the
        // company header.
        ExpandableListView keys = openKeyList(screen);
        // the garage group comes first and is open; the company group is closed
        assertEquals(Arrays.asList("车库", "1"), texts(keys.getChildAt(0)));
        assertEquals(Arrays.asList("上海虹桥世界中心|B2-017车位"), texts(keys.getChildAt(1)));
        assertEquals(Arrays.asList(PARKING_KEY), texts(keys.getChildAt(2)));
        assertEquals(Arrays.asList("公司", "2"), texts(keys.getChildAt(3)));

        // Expanding the company group collapses the garage, so row 1 becomes the company header
        // and the six rows are: garage, company, local house, phone key, A座801, door key.
        keys.performItemClick(keys.getChildAt(3), 3, keys.getItemIdAtPosition(3));
        waitFor(() -> keys.getChildCount() == 6 && texts(keys.getChildAt(1)).contains("公司"));
        // the phone's key has no house: it is a local key
        assertEquals(Arrays.asList("本地钥匙"), texts(keys.getChildAt(2)));
        assertEquals(Arrays.asList(PHONE_KEY), texts(keys.getChildAt(3)));
        assertEquals(Arrays.asList("上海虹桥世界中心|A座801"), texts(keys.getChildAt(4)));
        assertEquals(Arrays.asList(DOOR_KEY), texts(keys.getChildAt(5)));
    }

    /** Bluetooth off: the screen switches it on and searches; when it is off at the open, the panel says Bluetooth is unusable. */
    @Test
    public void withBluetoothOffTheScreenSwitchesItOnAndTheOpenSaysSo() {
        LockRig.nearby(DOOR_LOCK, DOOR_LOCK_NAME, -60);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        MainActivity main = memberAtTheOffice();
        // Turned off only after the login, so the screen itself starts with Bluetooth off.
        shadowOf(adapter).setEnabled(false);

        TSLOpenDoorActivity screen = openDoorScreen(main);
        RecyclerView nearby = screen.findViewById(R.id.rv_device_list_searched);
        // the search waits for the system's word that the adapter is on (Robolectric's adapter sends none)
        waitFor(adapter::isEnabled);
        // Nothing else sends this broadcast here; without it the nearby row never appears.
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> nearby.getChildCount() == 1);

        // Turned off again between the search and the tap, so the open attempt meets a disabled
        // adapter.
        shadowOf(adapter).setEnabled(false);
        tap(nearby.getChildAt(0));
        waitFor(() -> text(screen, R.id.dialog_tv_elec).startsWith("蓝牙不可用"));
        assertEquals("蓝牙不可用\n再次点击可重试", text(screen, R.id.dialog_tv_elec));
        // The open button stays enabled so the member can retry.
        assertTrue(screen.findViewById(R.id.dialog_iv_open).isEnabled());
    }

    /** Tapping the listed key opens the lock in range; the open button opens it again once 3 s have passed. */
    @Test
    public void openTheDoorNearbyWithTheServersKey() throws InterruptedException {
        LockDevice lock = LockDevice.seeded(DOOR_LOCK);
        // Both calls are needed: inRangeOverBle lets the lock answer a connection, and nearby puts
        // its row in the list.
        LockRig.inRangeOverBle(lock);
        LockRig.nearby(DOOR_LOCK, DOOR_LOCK_NAME, -60);
        TSLOpenDoorActivity screen = openDoorScreen(memberAtTheOffice());
        RecyclerView nearby = screen.findViewById(R.id.rv_device_list_searched);
        waitFor(() -> nearby.getChildCount() == 1);

        tap(nearby.getChildAt(0));
        // The panel shows at once on the tap, before the lock answers, with the in-progress text
        // below.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dialog_ov_openview).getVisibility());
        assertEquals("正在使用【" + DOOR_KEY + "】\n再次点击可取消", text(screen, R.id.dialog_tv_elec));
        waitFor(() -> text(screen, R.id.dialog_tv_elec).startsWith("开门成功"));
        // a server key's panel shows no battery level (the code reads it only for a key paired with this phone)
        assertEquals("开门成功\n", text(screen, R.id.dialog_tv_elec));
        // One door sound for each successful open.
        assertEquals(1, LockRig.doorSoundsPlayed());
        assertEquals(1, lock.received().size());
        // Pins one character of the command the lock received; the parking test expects a
        // different one at the same index.
        assertEquals('5', lock.received().get(0).charAt(47));

        // at once again: refused by the phone, the lock is not asked
        View open = screen.findViewById(R.id.dialog_iv_open);
        // Advances the main looper 1.2 s, still inside 3 s of the first open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        tap(open);
        waitFor(() -> text(screen, R.id.dialog_tv_elec).startsWith("3秒前"));
        assertEquals("3秒前已成功开门\n再次点击可重试", text(screen, R.id.dialog_tv_elec));
        // The lock still holds one command, so the second tap was stopped on the phone.
        assertEquals(1, lock.received().size());

        // Sleeps 3 s of real time so the gate since the first open has passed; the button is then
        // awaited as enabled again.
        Thread.sleep(3000);
        waitFor(open::isEnabled);
        tap(open);
        waitFor(() -> text(screen, R.id.dialog_tv_elec).startsWith("开门成功"));
        assertEquals(2, lock.received().size());
        assertEquals(2, LockRig.doorSoundsPlayed());

        // 3.5 s after the open the panel closes and the search goes on
        waitFor(() -> screen.findViewById(R.id.dialog_ov_openview).getVisibility() == View.GONE);
        // Once the panel closes, the prompt to pick a door returns.
        assertEquals("请选择要开的门", text(screen, R.id.dialog_tv_loading_name));
    }

    /** A lock that no longer knows the key refuses it: the panel says the lock was cleared. */
    @Test
    public void aLockThatRefusesTheKeySaysWhy() {
        Map<String, Object> seeded = LockApi.lock(DOOR_LOCK);
        // Shares the seeded lock's secret and chipId but holds an empty map, so it answers yet no
        // longer knows the key.
        LockDevice cleared = new LockDevice(DOOR_LOCK, DOOR_LOCK_NAME, 5, (String) seeded.get("secret"),
                (String) seeded.get("chipId"), 9, Collections.emptyMap());
        LockRig.inRangeOverBle(cleared);
        LockRig.nearby(DOOR_LOCK, DOOR_LOCK_NAME, -60);
        TSLOpenDoorActivity screen = openDoorScreen(memberAtTheOffice());
        RecyclerView nearby = screen.findViewById(R.id.rv_device_list_searched);
        waitFor(() -> nearby.getChildCount() == 1);

        tap(nearby.getChildAt(0));
        // Waits for the in-progress text to be replaced by the lock's answer.
        waitFor(() -> !text(screen, R.id.dialog_tv_elec).startsWith("正在使用"));
        assertEquals("门锁已清除\n再次点击可重试", text(screen, R.id.dialog_tv_elec));
        // Exactly one command reached the lock, and no door sound plays on a refusal.
        assertEquals(1, cleared.received().size());
        assertEquals(0, LockRig.doorSoundsPlayed());
    }

    /** The SDK's login after the app's login fetches the keys into terminus.db; the app's logout leaves them there. */
    @Test
    public void loginFetchesTheKeysAndLogoutLeavesThem() {
        // KeysDB is empty before any login.
        assertTrue(KeysDB.getInstance(app).getKeys().isEmpty());
        // memberLoggedIn returns only after KeysDB holds two keys.
        MainActivity main = memberLoggedIn();

        List<VillageBean> villages = KeysDB.getInstance(app).getVillagesWithHouses();
        assertEquals(1, villages.size());
        assertEquals("上海虹桥世界中心", villages.get(0).name);
        assertEquals(2, villages.get(0).houses.size());
        // Each house holds one key; the house name tells the door key from the parking key.
        for (HouseBean house : villages.get(0).houses) {
            assertEquals(1, house.keyBeanList.size());
            KeyBean key = house.keyBeanList.get(0);
            if ("A座801".equals(house.name)) {
                assertEquals(DOOR_KEY, key.name);
                assertEquals(DOOR_LOCK, key.mac);
            } else {
                assertEquals("B2-017车位", house.name);
                assertEquals(PARKING_KEY, key.name);
                assertEquals(PARKING_LOCK, key.mac);
            }
        }

        // Logs out through the Mine tab's exit button and its confirm dialog.
        main.findViewById(R.id.mineExitBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty sessions table shows that the app's logout reached the server.
        waitFor(() -> AppServer.table("sessions").isEmpty());
        // nothing in the app calls the SDK's logout: its token and the keys stay in terminus.db
        assertEquals(View.GONE, main.findViewById(R.id.mineExitBtn).getVisibility());
        // The SDK's token is still stored after the app's logout.
        assertNotNull(UserInfoUtils.getToken(app));
        assertEquals(2, KeysDB.getInstance(app).getKeys().size());
    }

    /** An open from "我的钥匙" is logged and uploaded: the server keeps the log and the score it answers shows. */
    @Test
    public void theOpenIsLoggedUploadedAndScored() {
        LockDevice lock = LockDevice.seeded(DOOR_LOCK);
        LockRig.inRangeOverBle(lock);
        // No nearby() call here: the lock is not in the scan and is reached only from the key
        // list.
        TSLOpenDoorActivity screen = openDoorScreen(memberAtTheOffice());

        ExpandableListView keys = openKeyList(screen);
        // Expanding the company group collapses the garage group, leaving four rows with the door
        // key at row 3.
        keys.performItemClick(keys.getChildAt(3), 3, keys.getItemIdAtPosition(3));
        waitFor(() -> keys.getChildCount() == 4 && texts(keys.getChildAt(3)).contains(DOOR_KEY));
        // The same position now holds the door key, so this click opens the lock.
        keys.performItemClick(keys.getChildAt(3), 3, keys.getItemIdAtPosition(3));
        waitFor(() -> text(screen, R.id.dialog_tv_elec).startsWith("开门成功"));
        // The key list dialog has closed by the time the open succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Runs the report service that uploads the open log; it returns true here.
        assertTrue(LockRig.runReportService());
        TestSupport.waitUntil(() -> "开门积分 +1".equals(text(screen, R.id.dialog_tv_bottom_alert)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dialog_tv_bottom_alert).getVisibility());
        List<Map<String, Object>> logs = AppServer.table("lockLogs");
        assertEquals(1, logs.size());
        Map<String, Object> log = logs.get(0);
        // Each field of the log row is checked against the seeded member and lock; LockCode must
        // equal the lock's chipId.
        assertEquals(1, ((Number) log.get("userId")).intValue());
        assertEquals("3481F45A1001", log.get("LockMAC"));
        assertEquals(2003, ((Number) log.get("Result")).intValue());
        assertEquals(1, ((Number) log.get("IsRemote")).intValue());
        assertEquals("BLE", log.get("BlueToothProtocol"));
        assertEquals(LockApi.lock(DOOR_LOCK).get("chipId"), log.get("LockCode"));
    }

    // ------------------------------------------------------------------ parking lock

    /** The parking key from "我的钥匙" reads the parking lock's state over classic Bluetooth; its button then opens it. */
    @Test
    public void theParkingLocksStateIsRead() throws Exception {
        LockDevice lock = LockDevice.seeded(PARKING_LOCK);
        // Reachable over classic Bluetooth (RFCOMM) rather than BLE.
        LockRig.inRangeOverSpp(lock);
        TSLOpenDoorActivity screen = openDoorScreen(memberAtTheOffice());

        ExpandableListView keys = openKeyList(screen);
        assertEquals(Arrays.asList(PARKING_KEY), texts(keys.getChildAt(2)));
        // The parking key is row 2 of the open garage group; its click reads the lock's state and
        // does not open it.
        keys.performItemClick(keys.getChildAt(2), 2, keys.getItemIdAtPosition(2));
        waitFor(() -> screen.findViewById(R.id.dialog_btn_open_ds).getVisibility() == View.VISIBLE);
        // The panel reports the lid closed and shows the button to open it.
        assertEquals("【" + PARKING_KEY + "】智能盖已关闭\n", text(screen, R.id.dialog_tv_elec));
        assertEquals("打开智能盖", text(screen, R.id.dialog_tv_ds_txt));
        assertFalse(lock.isOpened());
        assertEquals('7', lock.received().get(0).charAt(47));

        // a new RFCOMM connection for the next command
        ShadowBluetoothDevice.reset();
        // Registered again after the reset so the new connection finds the lock.
        LockRig.inRangeOverSpp(lock);
        tap(screen.findViewById(R.id.dialog_btn_open_ds));
        waitFor(() -> text(screen, R.id.dialog_tv_elec).startsWith("开门成功"));
        assertTrue(lock.isOpened());
        // The open button hides once the lid is open.
        assertEquals(View.GONE, screen.findViewById(R.id.dialog_btn_open_ds).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The member logs in from the Mine tab: the app's login, then the lock SDK's, which fetches the keys. */
    private MainActivity memberLoggedIn() {
        // setup() runs create, start and resume on the main screen.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.mineBtn).performClick();
        main.findViewById(R.id.circleImage).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginMobile)).setText(MEMBER);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("123456");
        login.findViewById(R.id.loginLoginButton).performClick();
        // The login screen finishing marks the app's login as done.
        waitFor(login::isFinishing);
        // Cycles the main screen through pause and restart so it resumes as it would after the
        // login screen closes.
        mainController.pause().stop().restart().start().resume();
        // Waits until the SDK's login has stored both keys in KeysDB.
        waitFor(() -> KeysDB.getInstance(app).getKeys().size() == 2);
        return main;
    }

    /** Logged in, the member goes home and picks the project they work in, whose services include "门禁". */
    private MainActivity memberAtTheOffice() {
        MainActivity main = memberLoggedIn();
        main.findViewById(R.id.indexBtn).performClick();
        // The location button starts PositioningActivity for a result, built below from that same
        // intent.
        main.findViewById(R.id.location).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        PositioningActivity projects = Robolectric.buildActivity(PositioningActivity.class, pick.intent).setup().get();
        ExpandableListView list = projects.findViewById(R.id.expandableListView);
        // Waits for the adapter, then lays out the list so its rows exist as children.
        waitFor(() -> list.getExpandableListAdapter() != null);
        layOut(list);
        boolean picked = false;
        for (int i = 0; i < list.getChildCount() && !picked; i++) {
            if (texts(list.getChildAt(i)).contains("上海虹桥世界中心")) {
                // The position passed is absolute, the first visible position plus the child
                // index.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                picked = true;
            }
        }
        assertTrue(picked);
        // Hands PositioningActivity's result back to the main screen as its activity result.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(projects).getResultIntent());
        AdapterView<?> services = main.findViewById(R.id.indexGridViews);
        // openDoorScreen relies on this: the project name is set and the first service is an
        // enabled "门禁".
        waitFor(() -> "上海虹桥世界中心".equals(text(main, R.id.projectName)) && services.getCount() > 0
                && "门禁".equals(((LocalServiceDto) services.getItemAtPosition(0)).getName())
                && ((LocalServiceDto) services.getItemAtPosition(0)).isEnable());
        return main;
    }

    /** Taps the home service "门禁" and follows to the screen it starts. */
    private static TSLOpenDoorActivity openDoorScreen(MainActivity main) {
        AdapterView<?> services = main.findViewById(R.id.indexGridViews);
        layOut(services);
        // getNextStartedActivity removes each intent it returns, so this drains earlier starts and
        // follow sees only the one from this tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens opened before (login, project choice) are behind us
        }
        for (int i = 0; i < services.getChildCount(); i++) {
            if (texts(services.getChildAt(i)).contains("门禁")) {
                services.performItemClick(services.getChildAt(i), i, services.getItemIdAtPosition(i));
                // Runs the main looper so the click's activity start is recorded before follow
                // reads it.
                ShadowLooper.idleMainLooper();
                return follow(main, TSLOpenDoorActivity.class);
            }
        }
        throw new AssertionError("no 门禁 service");
    }

    /** Taps "我的钥匙" and waits for the key list with its two groups, the first open. */
    private static ExpandableListView openKeyList(TSLOpenDoorActivity screen) {
        // The arrow opens the key list dialog; the dialog is found through ShadowDialog.
        tap(screen.findViewById(R.id.arrow_img));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ExpandableListView keys = ShadowDialog.getLatestDialog().findViewById(R.id.key_list_expand);
        // Four children means the first group is expanded: header, house, key and the second
        // header.
        waitFor(() -> keys.getExpandableListAdapter() != null && keys.getExpandableListAdapter().getGroupCount() == 2
                && keys.getChildCount() == 4);
        return keys;
    }

    /** A tap as a finger makes it: only on a shown, enabled view. */
    private static void tap(View view) {
        // A hidden or disabled view fails the test here instead of taking a click a finger could
        // not make.
        assertTrue(view.isShown());
        assertTrue(view.isEnabled());
        view.performClick();
    }

    private static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Removes the next started intent, asserts it targets cls, then builds that activity from
        // it with setup().
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Lays the window out as a phone screen does, so lists and grids have their rows. */
    private static void layOut(View view) {
        View root = view.getRootView();
        // 480 by 4000 pixels, exact, tall enough that every row of these lists gets laid out;
        // without a layout, lists and grids have no child views.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }
}
