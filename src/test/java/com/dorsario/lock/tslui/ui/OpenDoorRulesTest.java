/*
 * Checks two rules the keys rest on without going through the home screen. A key is handed
 * straight to TSLOpenDoorActivity through TSLOpenDoorFragment.launch, and panelText returns the
 * panel's text once the in-progress message is gone. sdkLogin turns the SDK's callback login into
 * a blocking call that returns "" or "code message". setUp resets AppServer before each test so no
 * session survives from an earlier one.
 */
package com.dorsario.lock.tslui.ui;

import static com.dorsario.lock.library.LockRig.DOOR_LOCK;
import static com.dorsario.lock.library.LockRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorsario.lock.library.LockRig;
import com.dorsario.lock.library.TerminusSDK;
import com.dorsario.lock.library.remote.RequestCallBack;
import com.dorsario.lock.library.remote.bean.KeyBean;
import com.dorsario.lock.library.remote.bean.VillageBean;
import com.dorsario.lock.library.remote.db.KeysDB;
import com.dorsario.lock.tslui.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import server.AppServer;

/** The rules the keys rest on: a key's validity window, and fetching keys without a valid token. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorRulesTest {

    private static final String MEMBER = "13800000001";

    private Application app;

    @Before
    public void setUp() {
        app = LockRig.phone();
        AppServer.reset();
    }

    /** A server key of a timed type opens only within its window; one without a start time is dropped. */
    @Test
    public void aKeyOutsideItsValidityWindowIsNotUsed() {
        // The app's login through TestSupport; its token is what the SDK's login takes.
        String token = TestSupport.login(MEMBER, "123456").getTtoken();
        assertEquals("", sdkLogin(token));
        String keyId = null;
        // Finds the id of the key for DOOR_LOCK; if there were several, the last one would win.
        for (KeyBean k : KeysDB.getInstance(app).getKeys()) {
            if (DOOR_LOCK.equals(k.mac)) {
                keyId = k.id;
            }
        }
        // In seconds, the unit the key's start and end times are set in here.
        long now = System.currentTimeMillis() / 1000;

        // Each case reads the key again from KeysDB and changes one field only.
        KeyBean expired = KeysDB.getInstance(app).getKeyById(keyId);
        expired.endTime = now - 60;
        assertEquals("钥匙【A座801 公司门】已过期\n", panelText(expired));

        KeyBean early = KeysDB.getInstance(app).getKeyById(keyId);
        early.startTime = now + 3600;
        assertEquals("钥匙【A座801 公司门】不在有效时间内\n", panelText(early));

        // This case comes last because it deletes the key from KeysDB, as the assertion below
        // shows.
        KeyBean undated = KeysDB.getInstance(app).getKeyById(keyId);
        undated.startTime = 0;
        assertEquals("钥匙【A座801 公司门】不在有效时间内\n", panelText(undated));
        assertNull(KeysDB.getInstance(app).getKeyById(keyId));

        // the lock was never asked
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DOOR_LOCK)).getBluetoothGatts().isEmpty());
    }

    /** No token: the key list opens on what the phone holds without asking; a token the server no longer knows is refused. */
    @Test
    public void keysAreFetchedOnlyWithAValidToken() {
        // A bare Activity launches the screen with no login and no key.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TSLOpenDoorFragment.launch(from);
        TSLOpenDoorActivity screen = Robolectric.buildActivity(TSLOpenDoorActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.arrow_img).performClick();
        // Waits for the dialog's empty view; without a token nothing is fetched.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.key_list_ll_empty).getVisibility() == View.VISIBLE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("暂无钥匙"), LockRig.texts(ShadowDialog.getLatestDialog().findViewById(R.id.key_list_ll_root)));

        String token = TestSupport.login(MEMBER, "123456").getTtoken();
        assertEquals("", sdkLogin(token));
        assertEquals(2, KeysDB.getInstance(app).getKeys().size());
        // Resetting the server drops the session while the phone keeps the token.
        AppServer.reset();
        // the server restarted without the session: the refresh is refused and the phone keeps its keys
        assertEquals("-2 登录已失效，请重新登录", sdkLogin(token));
        assertEquals(2, KeysDB.getInstance(app).getKeys().size());
    }

    /** The lock SDK's login as the app makes it; "" on success, else the failure's code and message. */
    private String sdkLogin(String token) {
        // Stays null until either callback runs; waitUntil below polls for that.
        AtomicReference<String> result = new AtomicReference<>();
        TerminusSDK.getInstance(app).login(token, new RequestCallBack<ArrayList<VillageBean>>() {
            @Override
            public void onSuccess(ArrayList<VillageBean> villages) {
                result.set("");
            }

            @Override
            public void onFailed(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        TestSupport.waitUntil(() -> result.get() != null);
        return result.get();
    }

    /** What the open-door panel says for a key handed to the screen (as the key list does from other screens). */
    private String panelText(KeyBean key) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Hands the key to the screen, as the key list does from other screens.
        TSLOpenDoorFragment.launch(from, key);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        TSLOpenDoorActivity screen = Robolectric.buildActivity(TSLOpenDoorActivity.class, started).setup().get();
        TextView text = screen.findViewById(R.id.dialog_tv_elec);
        waitFor(() -> !text.getText().toString().startsWith("正在使用"));
        // The screen stays open on a refusal so the panel text can be read.
        assertFalse(screen.isFinishing());
        return text.getText().toString();
    }
}
