package com.dorsario.lock.tslui.ui;

import static com.dorsario.lock.library.LockRig.DOOR_LOCK;
import static com.dorsario.lock.library.LockRig.DOOR_LOCK_NAME;
import static com.dorsario.lock.library.LockRig.texts;
import static com.dorsario.lock.library.LockRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.dorsario.lock.library.LockRig;
import com.dorsario.lock.library.remote.bean.KeyBean;
import com.dorsario.lock.library.remote.db.KeysDB;
import com.dorsario.lock.tslui.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.PositioningActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import server.AppServer;

/** J42 and J43: the open-door screen from the home service "门禁", its key lists, and the stand-in locks. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockJobsTest {

    private static final String MEMBER = "13800000001";
    private static final String DOOR_KEY = "A座801 公司门";
    private static final String PARKING_KEY = "B2-017 车位锁";

    private Application app;
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() {
        app = LockRig.phone();
        AppServer.reset();
    }

    // ------------------------------------------------------------------ J42, first half

    /** "门禁" opens the open-door screen: the key of the lock found nearby is listed; "我的钥匙" lists all keys by village and house. */
    @Test
    public void doorServiceListsTheKeysNearbyAndAllKeys() {
        LockRig.nearby(DOOR_LOCK, DOOR_LOCK_NAME, -60);
        TSLOpenDoorActivity screen = openDoorScreen(memberWithKeys());
        RecyclerView nearby = screen.findViewById(R.id.rv_device_list_searched);

        for (int i = 0; i < 30; i++) { LockRig.waitFor(() -> true); try { Thread.sleep(50);} catch (Exception e) {}
            System.out.println("DBG list " + nearby.getAdapter().getItemCount() + " " + nearby.getChildCount() + " " + texts(screen.getWindow().getDecorView()) + " scan " + com.dorsario.lock.library.scan.BluetoothScanManager.getInstance(app).getScanDevices() + " keys " + KeysDB.getInstance(app).getKeys().get(0).mac+ KeysDB.getInstance(app).getKeys().get(1).mac); }
        waitFor(() -> nearby.getAdapter().getItemCount() == 1 && nearby.getChildCount() == 1);
        assertEquals("请选择要开的门", LockRig.text(screen.getWindow().getDecorView(), R.id.dialog_tv_loading_name));
        assertEquals(Arrays.asList("上海虹桥世界中心|A座801", DOOR_KEY), texts(nearby.getChildAt(0)));

        screen.findViewById(R.id.arrow_img).performClick();
        ExpandableListView keys = ShadowDialog.getLatestDialog().findViewById(R.id.key_list_expand);
        waitFor(() -> keys.getExpandableListAdapter() != null && keys.getExpandableListAdapter().getGroupCount() == 2
                && keys.getChildCount() == 4);
        // the garage group comes first and is open; the company group is closed
        assertEquals(Arrays.asList("车库", "1"), texts(keys.getChildAt(0)));
        assertEquals(Arrays.asList("上海虹桥世界中心|B2-017车位"), texts(keys.getChildAt(1)));
        assertEquals(Arrays.asList(PARKING_KEY), texts(keys.getChildAt(2)));
        assertEquals(Arrays.asList("公司", "1"), texts(keys.getChildAt(3)));

        keys.performItemClick(keys.getChildAt(3), 3, keys.getItemIdAtPosition(3));
        waitFor(() -> keys.getChildCount() == 4 && texts(keys.getChildAt(1)).contains("公司"));
        assertEquals(Arrays.asList("上海虹桥世界中心|A座801"), texts(keys.getChildAt(2)));
        assertEquals(Arrays.asList(DOOR_KEY), texts(keys.getChildAt(3)));
    }

    // ------------------------------------------------------------------ J43, first half

    /** The SDK's login after the app's login fetches the user's keys into terminus.db; the app's logout leaves them. */
    @Test
    public void loginFetchesTheKeysAndLogoutLeavesThem() {
        List<KeyBean> keys = KeysDB.getInstance(app).getKeys();
        assertTrue(keys.isEmpty());
        memberWithKeys();
        // TODO
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The member logs in from the Mine tab (the app's login, then the lock SDK's) and, back on the home page, picks
     * the project they work in, whose services include "门禁".
     */
    private MainActivity memberWithKeys() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.mineBtn).performClick();
        main.findViewById(R.id.circleImage).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        System.out.println("DBG "+65+" " + System.currentTimeMillis());
        ((EditText) login.findViewById(R.id.loginMobile)).setText(MEMBER);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("123456");
        login.findViewById(R.id.loginLoginButton).performClick();
        waitFor(login::isFinishing);
        System.out.println("DBG "+37+" " + System.currentTimeMillis());
        mainController.pause().stop().restart().start().resume();
        waitFor(() -> KeysDB.getInstance(app).getKeys().size() == 2);
        System.out.println("DBG "+70+" " + System.currentTimeMillis());

        main.findViewById(R.id.indexBtn).performClick();
        main.findViewById(R.id.location).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        PositioningActivity projects = Robolectric.buildActivity(PositioningActivity.class, pick.intent).setup().get();
        ExpandableListView list = projects.findViewById(R.id.expandableListView);
        waitFor(() -> list.getExpandableListAdapter() != null);
        layOut(list);
        View office = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("上海虹桥世界中心")) {
                office = list.getChildAt(i);
                list.performItemClick(office, list.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        assertNotNull(office);
        System.out.println("DBG "+31+" " + System.currentTimeMillis());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(projects).getResultIntent());
        waitFor(() -> "上海虹桥世界中心".equals(LockRig.text(main.getWindow().getDecorView(), R.id.projectName)));
        System.out.println("DBG 19 " + System.currentTimeMillis());
        return main;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Lays the window out as a phone screen does, so lists and grids have their rows. */
    private static void layOut(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    /** Taps the home service "门禁" and follows to the screen it starts. */
    private static TSLOpenDoorActivity openDoorScreen(MainActivity main) {
        AdapterView<?> services = main.findViewById(R.id.indexGridViews);
        ListAdapter adapter = (ListAdapter) services.getAdapter();
        layOut(services);
        int door = -1;
        for (int i = 0; i < services.getChildCount(); i++) {
            if (texts(services.getChildAt(i)).contains("门禁")) {
                door = i;
            }
        }
        assertTrue("no 门禁 service", door >= 0);
        services.performItemClick(services.getChildAt(door), door, adapter.getItemId(door));
        System.out.println("DBG toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + System.currentTimeMillis());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TSLOpenDoorActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TSLOpenDoorActivity.class, next).setup().get();
    }
}
