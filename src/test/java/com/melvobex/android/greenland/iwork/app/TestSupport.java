package com.melvobex.android.greenland.iwork.app;

import static org.junit.Assert.fail;

import android.content.Context;

import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONError;
import com.melvobex.android.greenland.iwork.app.network.ApiHandler;
import com.melvobex.android.greenland.iwork.app.util.DigestUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the server stand-in, waiting for loopj's callbacks, and logging a user in. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        server.AppServer.start();
    }

    /** Runs the main looper until the condition holds; loopj posts its callbacks there. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Logs in through Api.login as LoginActivity does (MD5 hex of the password) and returns the server's user. */
    public static CustomerDto login(String mobile, String password) {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<CustomerDto> user = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        String md5;
        try {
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
        activity.saveLoginUser(user);
        return user;
    }
}
