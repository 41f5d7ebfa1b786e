/*
 * Default ApiHandler reactions that treat the Context as a BaseActivity; subclasses only supply
 * onSuccess. Not being logged in opens LoginActivity and closes the current screen, and an unbound
 * member shows a toast and closes. Server failures are only logged, client failures show a fixed
 * network error text, onFinished hides the loading view, and onErrors does nothing.
 */
package com.melvobex.android.greenland.iwork.app.network;

import android.content.Context;
import android.content.Intent;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONError;
import com.melvobex.android.greenland.iwork.app.util.Global;

import java.io.IOException;
import java.util.List;

public abstract class ApiDefaultHandler<T> implements ApiHandler<T> {

    @Override
    public abstract void onSuccess(Context context, T data) throws IOException;

    @Override
    public void onNotLogin(Context context) {
        // The cast throws ClassCastException if the Context is not a BaseActivity, as in the other
        // methods here that cast.
        final BaseActivity activity = (BaseActivity) context;
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onMemberUnBind(Context context) {
        BaseActivity activity = (BaseActivity) context;
        activity.makeToast("会员没有绑定");
        activity.finish();
    }

    @Override
    public void onErrors(Context context, List<JSONError> errors) {

    }

    @Override
    public void onServerFailure(Context context, String responseBody) {
        //接口只输出错误日志
        Global.debugLog(responseBody);
    }

    @Override
    public void onClientFailure(Context context, String msg) {
        final BaseActivity activity = (BaseActivity) context;
        // msg is ignored; the user always sees the same string resource.
        activity.showClientErrorMsg(context.getString(R.string.network_error_msg));
    }

    @Override
    public void onFinished(Context context) {
        final BaseActivity activity = (BaseActivity) context;
        activity.hideLoading();
    }
}
