/*
 * Callbacks for one API call: onSuccess with parsed data, one of five failure callbacks, and
 * onFinished for teardown.
 */
package com.melvobex.android.greenland.iwork.app.network;

import android.content.Context;

import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONError;

import java.io.IOException;
import java.util.List;

public interface ApiHandler<T> {
    void onSuccess(Context context, T data) throws IOException;

    void onNotLogin(Context context);

    void onMemberUnBind(Context context);

    void onErrors(Context context, List<JSONError> errors);

    void onServerFailure(Context context, String responseBody);

    void onClientFailure(Context context, String msg);

    void onFinished(Context context);
}
