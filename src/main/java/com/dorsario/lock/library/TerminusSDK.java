/*
 * Entry point that holds a shared instance around a RemoteManager. Creating it loads metadata from
 * the context and builds the manager. login saves the token through UserInfoUtils and then fetches
 * villages, while registerApp fetches them only when a token is already saved. logout clears the
 * token, lets the manager log out and drops the shared instance, so the next getInstance builds a
 * fresh one.
 */
package com.dorsario.lock.library;

import android.content.Context;
import android.text.TextUtils;

import com.dorsario.lock.library.remote.RemoteManager;
import com.dorsario.lock.library.remote.RequestCallBack;
import com.dorsario.lock.library.remote.bean.VillageBean;
import com.dorsario.lock.library.remote.db.KeysDB;
import com.dorsario.lock.library.util.AppUtils;

import java.util.ArrayList;

public class TerminusSDK {
	
	private RemoteManager remote = null;
	private Context appContext;
	private static TerminusSDK instance;
	public static final int ERROR_CODE_TOKEN_IS_NULL=404;
	
	/**
	 * The context is used only when no instance exists; later calls ignore it.
	 */
	public static TerminusSDK getInstance(Context context){
		if(instance==null){
			instance = new TerminusSDK(context);
		}
		return instance;
	}

	public TerminusSDK(Context context) {
		appContext = context.getApplicationContext();
		RemoteManager.loadMetaData(context);
		if(remote == null) {
			remote = new RemoteManager();
		}
	}

    public TerminusSDK registerApp(){
    	KeysDB.getInstance(appContext);
    	// 只有已保存 token 时才获取数据
    	if(!TextUtils.isEmpty(fetchTradeToken())){
		   remote.fetchVillages(appContext, null);
    	}
		return instance;
    }

	/**
	 * 传入token登录
	 * @param token 开发者生成的
	 */
	public TerminusSDK login(String token,RequestCallBack<ArrayList<VillageBean>> requestCallBack) {
		// TextUtils.isEmpty is true for both null and "", so either throws NullPointerException
		// before anything is saved.
		if(TextUtils.isEmpty(token)){
			throw new NullPointerException("token is null");
		}else{
			UserInfoUtils.setToken(appContext, token);
			remote.fetchVillages(appContext, requestCallBack);
			return instance;
		}
	}

	public TerminusSDK terminusGetUserKeySuccess(RequestCallBack<ArrayList<VillageBean>> callBack) {
		// remote is null only after logout; in that case nothing is fetched.
		if (remote == null) {
			return instance;
		}
		//从服务器重新获取
		remote.fetchVillages(appContext, callBack);
		return instance;
	}

	/**
     * 注销当前登录的
     * （只能注销接口调用者）
     */
    public void logout() {
    	// appContext is cleared last because both the token reset and remote.logout need it.
    	UserInfoUtils.setToken(appContext, null);
        remote.logout(appContext);
        remote = null;
        instance = null;
        appContext = null;
    }

    /**
     * 获取当前开发者传入的token
     * @return 保存的 token
     */
    public String fetchTradeToken(){
    	return UserInfoUtils.getToken(appContext);
    }

    public String getAPIVersion(){
    	return AppUtils.getVersionName(appContext);
    }
    
    
}
