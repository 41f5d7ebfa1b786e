/*
 * Settings screen that shows the app version and cache size and offers about, clear-cache and
 * update-check actions. onCreate reads versionName from the package manager before initViews, so
 * the label can be filled there. initViews measures the cache once for display, and a tap on the
 * cache row measures it again so the confirmation dialog shows a current figure. The update check
 * is handed to the auto-update SDK's built-in UI.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.util.DataCleanManager;
import com.melvobex.android.greenland.iwork.app.util.Global;

public class MySettingActivity extends BaseActivity implements View.OnClickListener{
    RelativeLayout aboutBtn;
    RelativeLayout checkUpdateBtn;
    RelativeLayout clearCacheBtn;
    TextView settingCache;
    TextView settingVersionName;
    String cacheSize;
    String versionName;
    @Override
    public void onCreate(Bundle instanceState){
        super.onCreate(instanceState);
        setContentView(R.layout.activity_my_settting);
        String pkName=this.getPackageName();
        try {
            // If the lookup throws, the trace is printed and versionName stays null, which leaves
            // the version label empty.
            versionName=this.getPackageManager().getPackageInfo(pkName,0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setNavBarTitle("设置");
        setDefaultNavBarBtn();

        aboutBtn = (RelativeLayout) findViewById(R.id.settingAbout);
        // The layout ids differ from the field names: settingCurrent is the update row and
        // settingInfo is the cache row, matching the cases in onClick.
        checkUpdateBtn = (RelativeLayout) findViewById(R.id.settingCurrent);
        clearCacheBtn = (RelativeLayout) findViewById(R.id.settingInfo);
        settingCache = (TextView)findViewById(R.id.settingCache);
        settingVersionName = (TextView)findViewById(R.id.settingVersionName);

        try {
            // A failed measurement is logged and leaves cacheSize null, so the cache label shows
            // nothing.
            cacheSize=DataCleanManager.getTotalCacheSize(this);
        } catch (Exception e) {
            Global.errorLog(e);
        }
        settingVersionName.setText(versionName);
        settingCache.setText(cacheSize);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        aboutBtn.setOnClickListener(this);
        clearCacheBtn.setOnClickListener(this);
        checkUpdateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.settingAbout:
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                break;

            case R.id.settingInfo:
                try {
                    // Re-measures so that both the dialog message and the positive button's check
                    // use the size at tap time rather than the size from when the screen opened.
                    cacheSize=DataCleanManager.getTotalCacheSize(this);
                } catch (Exception e) {
                    Global.errorLog(e);
                }
               // The negative button only closes the dialog. The positive button resets the label
               // and clears the cache unless the measured string is exactly "0K", in which case it
               // only shows a toast.
               new AlertDialog.Builder(this).setTitle("").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                   }
               }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       settingCache.setText("0k");
                       if(!cacheSize.equals("0K")){
                           DataCleanManager.clearAllCache(MySettingActivity.this);
                       }else{
                           makeToast("清理缓存成功");
                       }

                   }
               }).setMessage("缓存大小为"+cacheSize+",确定要清理缓存吗?").show();
                break;
            case R.id.settingCurrent:
                // The SDK runs its own check-and-download interface; the completion callback is
                // empty, so nothing on this screen changes afterwards.
                BDAutoUpdateSDK.uiUpdateAction(MySettingActivity.this, new UICheckUpdateCallback() {
                    @Override
                    public void onCheckComplete() {

                    }
                });
                break;
            default:
                break;
        }
    }
}
