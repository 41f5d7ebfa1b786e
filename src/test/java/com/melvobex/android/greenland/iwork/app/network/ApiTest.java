/*
 * Tests Api in two ways: its result dispatch alone, and full round trips through the app's HTTP
 * client. Recorder logs each callback name in order, and the tests wait until it has logged
 * finished. The dispatch test maps result codes 0 to 4 to one outcome callback each, always
 * followed by onFinished. The login test registers with the SMS code the server issued, then logs
 * in with the right and a wrong digest. The offline test fills the disk cache, stops the server,
 * and expects the same carousel data to come back from the cache.
 */
package com.melvobex.android.greenland.iwork.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CarouselDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONError;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONResponse;
import com.melvobex.android.greenland.iwork.app.util.DigestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.AppServer;

/**
 * Robolectric provides the Application that Api calls and MApplication use.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /** Records which callbacks ran, in order. */
    static class Recorder<T> implements ApiHandler<T> {
        /**
         * Holds the callbacks in call order; data keeps the payload of the last onSuccess.
         */
        final List<String> calls = new ArrayList<>();
        T data;

        @Override
        public void onSuccess(Context context, T data) {
            this.data = data;
            calls.add("success");
        }

        @Override
        public void onNotLogin(Context context) {
            calls.add("notLogin");
        }

        @Override
        public void onMemberUnBind(Context context) {
            calls.add("memberUnBind");
        }

        @Override
        public void onErrors(Context context, List<JSONError> errors) {
            calls.add("errors");
        }

        @Override
        public void onServerFailure(Context context, String responseBody) {
            calls.add("serverFailure");
        }

        @Override
        public void onClientFailure(Context context, String msg) {
            calls.add("clientFailure");
        }

        @Override
        public void onFinished(Context context) {
            calls.add("finished");
        }

        /**
         * Tests wait on this, so a call that never ends with onFinished leaves waitUntil waiting.
         */
        boolean finished() {
            return calls.contains("finished");
        }
    }

    @Test
    public void handleResultDispatchesEachCodeThenFinishes() throws Exception {
        // Indexed by code; for example code 3 must give serverFailure followed by finished.
        String[] expected = {"errors", "success", "notLogin", "serverFailure", "memberUnBind"};
        for (int code = 0; code <= 4; code++) {
            JSONResponse<String> result = new JSONResponse<>();
            result.setCode(code);
            result.setReturnObject("x");
            // An empty but non-null error list goes to the errors path for code 0.
            result.setErrors(Collections.<JSONError>emptyList());
            Recorder<String> recorder = new Recorder<>();
            Api.handleResult(RuntimeEnvironment.getApplication(), recorder, result);
            // Exactly two entries prove each code triggers one outcome callback, then onFinished.
            assertEquals(java.util.Arrays.asList(expected[code], "finished"), recorder.calls);
        }
    }

    @Test
    public void registeredUserLogsInThroughTheAppsClient() throws Exception {
        TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        String mobile = "13911112222";
        Recorder<Boolean> sms = new Recorder<>();
        Api.msgCode(context, mobile, sms);
        TestSupport.waitUntil(sms::finished);
        Recorder<CustomerDto> registered = new Recorder<>();
        // Reads back the code the server issued for msgCode, so the register call sends the code
        // the server expects.
        Api.register(context, mobile, "secret1", AppServer.lastSmsCode(mobile), registered);
        TestSupport.waitUntil(registered::finished);
        assertEquals("success", registered.calls.get(0));

        CustomerDto user = TestSupport.login(mobile, "secret1");
        assertEquals(mobile, user.getMobile());
        assertNotNull(user.getLoginToken());

        Recorder<CustomerDto> wrong = new Recorder<>();
        // Passwords are sent as the lowercase MD5 hex of the plain text, and "other" does not
        // match the registered secret1.
        Api.login(context, mobile, new String(DigestUtil.bytes2hex(DigestUtil.MD5("other"))), wrong);
        TestSupport.waitUntil(wrong::finished);
        // A rejected login may come back as validation errors or as a server failure; either
        // passes, as long as it is not a success.
        assertTrue(wrong.calls.contains("errors") || wrong.calls.contains("serverFailure"));
        assertFalse(wrong.calls.contains("success"));
    }

    @Test
    public void offlineCallReadsTheCachedReply() throws Exception {
        TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        Recorder<List<CarouselDto>> online = new Recorder<>();
        Api.findAllCarousels(context, online);
        TestSupport.waitUntil(online::finished);
        // The cache entry may be written after onFinished, so the test waits for the
        // findallcarousels key itself.
        TestSupport.waitUntil(() -> {
            try {
                return MApplication.getInstance().getDiskLruCache().get("findallcarousels") != null;
            } catch (java.io.IOException e) {
                return false;
            }
        });

        // With the server down, the second call cannot get a network reply, so its data must come
        // from the cache.
        AppServer.stop();
        try {
            Recorder<List<CarouselDto>> offline = new Recorder<>();
            Api.findAllCarousels(context, offline);
            TestSupport.waitUntil(offline::finished);
            assertEquals("success", offline.calls.get(0));
            assertEquals(online.data.size(), offline.data.size());
            assertEquals(online.data.get(0).getPic(), offline.data.get(0).getPic());
        } finally {
            // The server is restarted even if an assertion fails, so later tests still have one to
            // call.
            AppServer.start();
        }
    }
}
