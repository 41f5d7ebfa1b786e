/*
 * Loads the user's villages from the lock server and keeps them in the local KeysDB, clears that
 * cache on logout, and reads the SDK's credentials from the app manifest. fetchVillages checks for
 * a token, then posts the app key and token from UserInfoUtils on a new thread. It parses the JSON
 * into a TResponse of VillageBean, saves successful data to KeysDB, and reports the result through
 * RequestCallBack. loadMetaData is static and stores the manifest app key that fetchVillages later
 * sends.
 */
package com.dorsario.lock.library.remote;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dorsario.lock.library.TerminusSDK;
import com.dorsario.lock.library.TslBluetoothManager;
import com.dorsario.lock.library.UserInfoUtils;
import com.dorsario.lock.library.domain.TResponse;
import com.dorsario.lock.library.remote.bean.VillageBean;
import com.dorsario.lock.library.remote.db.KeysDB;
import com.dorsario.lock.library.util.GsonFactory;
import com.dorsario.lock.library.util.TslHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 远程网络请求的管理类,为所有的服务器请求的业务逻辑中心
 */
public class RemoteManager {
    /**
     * 获取小区
     */
    public synchronized void fetchVillages(final Context context, final RequestCallBack<ArrayList<VillageBean>> callBack) {
        // With no stored token the request is never sent: onFailed runs at once on the caller's
        // thread with ERROR_CODE_TOKEN_IS_NULL.
        if (!TextUtils.isEmpty(UserInfoUtils.getToken(context))) {
            // The network and database work run on a new thread. The method's lock covers only
            // starting that thread, so the method returns before the request finishes, and every
            // callback after this point runs on the worker thread, not on the caller's.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TslHttpUtils httpUtils = new TslHttpUtils("Lock/List");
                        Map<String,String> params=new HashMap<>();
                        params.put("AppKey",UserInfoUtils.getAppKey(context));
                        params.put("token",UserInfoUtils.getToken(context));
                        // The app key and token are read again when the thread runs, not when
                        // fetchVillages was called.
                        String s = httpUtils.post(context, params);
                        Gson gson = GsonFactory.getDefault();
                        // The TypeToken keeps the generic type TResponse<ArrayList<VillageBean>>,
                        // which a plain class literal would lose to erasure.
                        TResponse<ArrayList<VillageBean>>  response = gson
                                .fromJson(s, new TypeToken<TResponse<ArrayList<VillageBean>>>() {
                                }.getType());
                        // Gson returns null for an empty body, so an empty reply ends here with
                        // code -1 instead of a NullPointerException.
                        if (response == null) {
                            if (callBack!=null){
                                callBack.onFailed(-1,"empty response");
                            }
                        } else if (response.isSuccess()){
                            // The villages are written to KeysDB before onSuccess runs, so code
                            // inside the callback already finds them in the database.
                            KeysDB keysDB = KeysDB.getInstance(context);
                            keysDB.insertVillages(response.data);
                            if (callBack!=null){
                                callBack.onSuccess(response.data);
                            }
                        }else {
                            if (callBack!=null){
                                // A parsed reply that is not a success passes the server's own
                                // error code and message to the caller.
                                callBack.onFailed(response.errorCode,response.message);
                            }
                        }
                    } catch (IOException | JsonParseException e) {
                        // An IOException or parse error is printed and reported through onFailed.
                        e.printStackTrace();
                        if (callBack!=null){
                            callBack.onFailed(-1,e.getMessage());
                        }
                    }
                }
            });
            t.start();
        }else {
            if (callBack!=null){
                callBack.onFailed(TerminusSDK.ERROR_CODE_TOKEN_IS_NULL,"token is null");
            }
        }
    }

    /**
     * 登出，清除本地缓存
     */
    public synchronized void logout(Context context){
        // Logging out only clears what KeysDB stores locally; no server request is made here.
        KeysDB keysDB = KeysDB.getInstance(context);
        keysDB.logOut();
    }

    /**
     * Reads TERMINUS_OPENID and TERMINUS_APPKEY from the application meta-data, saves the app key,
     * and throws RuntimeException if either value is empty.
     */
    public static void loadMetaData(Context context) throws RuntimeException {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle bundle = appInfo.metaData;

        String terminus_open_id = bundle.getString("TERMINUS_OPENID");
        String terminus_app_key = bundle.getString("TERMINUS_APPKEY");
        // The app key is saved before either check runs, and the open id is checked but never
        // stored.
        UserInfoUtils.setAppKey(context,terminus_app_key);
        if (TslBluetoothManager.DEBUG_LOG()){
            Log.d("TSL_SDK","terminus_app_key is "+terminus_app_key+" open_id is "+terminus_open_id);
        }
        if (TextUtils.isEmpty(terminus_open_id)) {
            throw new RuntimeException("not add TERMINUS_OPENID in manifests");
        }

        if (TextUtils.isEmpty(terminus_app_key)) {
            throw new RuntimeException("not add TERMINUS_APPKEY in manifests");
        }
    }
}
