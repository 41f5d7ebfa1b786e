/*
 * Gives fragments helpers that forward to the hosting BaseActivity: navigation bar title, loading
 * indicator, client error message and the stored login user, plus long and short toasts. The host
 * activity and the application singleton are captured in onCreate, so every helper depends on
 * onCreate having run first.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.util.Global;

public class BaseFragment extends Fragment {
    private BaseActivity baseActivity;

    protected MApplication mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a BaseActivity; any other host fails here with a
        // ClassCastException.
        baseActivity = (BaseActivity) getActivity();
        mApplication = MApplication.getInstance();
    }

    protected void setNavBarTitle(String title){
        baseActivity.setNavBarTitle(title);
    }

    protected void showLoading(String message){
        baseActivity.showLoading(message);
    }
    protected void showLoading(){
        Global.debugLog("showing");
        // Passes a null message, so what is shown is whatever BaseActivity.showLoading does for
        // null.
        showLoading(null);
    }

    protected void showClientErrorMsg(String msg){
        baseActivity.showClientErrorMsg(msg);
    }

    private boolean isShowing(){
        return baseActivity.isShowing();
    }

    protected void hideLoading(){
        baseActivity.hideLoading();
    }
    protected void saveLoginUser(final CustomerDto loginUser){
        baseActivity.saveLoginUser(loginUser);
    }
    protected CustomerDto getLoginUser(){
        return baseActivity.getLoginUser();
    }
    protected void clearLoginUser(){
        baseActivity.clearLoginUser();
    }
    protected void makeToast(String message){
        // The long and short variants differ only in display duration, and both use the cached
        // host activity as the context.
        Toast.makeText(baseActivity, message, Toast.LENGTH_LONG).show();
    }
    protected void makeToastShort(String message){
        Toast.makeText(baseActivity, message, Toast.LENGTH_SHORT).show();
    }

}
