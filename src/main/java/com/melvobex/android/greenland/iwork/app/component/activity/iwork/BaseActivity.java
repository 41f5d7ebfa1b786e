/*
 * Base screen that activities extend, holding shared setup, a navigation bar, loading and error
 * overlays, and local storage of the signed-in customer and one coffee delivery address. onCreate
 * sets a white window background and caches the application and fragment manager, and onPause
 * flushes the application's disk cache. The navigation bar helpers work on a NavBarFragment found
 * by id, so a subclass must set a layout holding that fragment and call initViews before using
 * them. The loading and error helpers look up views by id in the current layout and do nothing, or
 * log, when those views are absent. Customer and address data are stored as strings in
 * SharedPreferences and rebuilt into new DTOs on each read.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.fragment.NavBarFragment;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeAddressDto;
import com.melvobex.android.greenland.iwork.app.dto.enums.MemberStatus;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.MemberDto;
import com.melvobex.android.greenland.iwork.app.util.CacheUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseActivity extends FragmentActivity {

    /**
     * Preferences file name shared by saveLoginUser, getLoginUser and clearLoginUser; changing it
     * means data already written under the old name is no longer read or cleared.
     */
    private static final String PREFERENCE_CUSTOMER_KEY = "com.melvobex.android.geenland.iwork.customer";

    /**
     * Assigned in onCreate, so it is null before that; onPause relies on it being set.
     */
    protected MApplication mApplication;

    protected FragmentManager fragmentManager;

    /**
     * Stays null until initViews runs; every navigation bar method reads it.
     */
    protected NavBarFragment navBarFragment;

    private TextView navBarTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mApplication = MApplication.getInstance();
        final Drawable d = getResources().getDrawable(R.color.white);//设置背景色
        this.getWindow().setBackgroundDrawable(d);

        // Kept for initViews and for the transactions in hideNavBar and showNavBar.
        fragmentManager = getSupportFragmentManager();

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Runs on each pause because the activity may be killed after onPause without onDestroy
        // being called.
        CacheUtil.flush(mApplication.getDiskLruCache());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Precondition: the current layout holds a fragment with id navBarFragment whose view already
     * exists; if not, findFragmentById returns null and the getView call throws.
     */
    protected void initViews() {
        navBarFragment = (NavBarFragment) fragmentManager
                .findFragmentById(R.id.navBarFragment);
        navBarTitle =(TextView) navBarFragment.getView()
                .findViewById(R.id.navBarTitle);
    }

    protected void initListeners(){}

    /**
     * Needs initViews first, since navBarTitle is null until then.
     */
    public void setNavBarTitle(String title){
        navBarTitle.setText(title);
    }
    public void setNavBarTitleColor(int color){
        navBarTitle.setTextColor(color);
    }


    protected String getNavBarTitle() {
        return navBarTitle.getText().toString();
    }

    /**
     * 设置左边按钮,此按钮一般是返回按钮
     */
    protected RelativeLayout setNavBarLeftBtn(View v){
        // Each call adds another child to the left container and never removes earlier ones, so
        // calling it twice shows two views. The container is returned so the caller can make the
        // whole area clickable.
        RelativeLayout navBarLeftBtn = (RelativeLayout) navBarFragment.getView()
                .findViewById(R.id.navBarLeftBtn);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        v.setLayoutParams(param);
        navBarLeftBtn.addView(v);
        return navBarLeftBtn;
    }

    protected void setDefaultNavBarBtn(){
        // 设置默认的返回按钮
        ImageView imageView=new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_return));
        RelativeLayout navBarLeftBtn =setNavBarLeftBtn(imageView);
        // The listener goes on the returned container, not the image, so taps anywhere in the
        // button area close the screen.
        navBarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected RelativeLayout setNavBarRightBtn(View v){
        RelativeLayout navBarRightBtn = (RelativeLayout) navBarFragment.getView()
                .findViewById(R.id.navBarRightBtn);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                 RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Margins in LayoutParams are pixels, so this gap shrinks on denser screens.
        param.rightMargin=10;
        v.setLayoutParams(param);
        navBarRightBtn.addView(v);
        return navBarRightBtn;
    }

    public void hideNavBar() {

        // commit schedules the change on the main thread rather than applying it at once, and
        // throws IllegalStateException if called after the activity has saved its state.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(navBarFragment);
        transaction.commit();
    }

    protected void showNavBar(){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(navBarFragment);
        transaction.commit();
    }

    /**
     * Acts only when the layout includes a view with id loading. A null or blank hint falls back
     * to the default string resource; for example "   " trims to length 0 and shows the default.
     */
    public void showLoading(String hintMsg) {

        View loading = findViewById(R.id.loading);
        if (loading != null) {
            TextView msgText = (TextView) loading.findViewById(R.id.hintMsg);

            ProgressBar progressBar = (ProgressBar) loading.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            if (hintMsg == null || hintMsg.trim().length() == 0) {

                msgText.setText(R.string.progressbar_hint_msg_default);
            } else {
                msgText.setText(hintMsg);
            }
            loading.setVisibility(View.VISIBLE);

        }

    }

    public void showLoading() {

        showLoading(null);

    }

    public void  showClientErrorMsg(String errorMsg){
        try {
            // If this layout has no error views, a null reference here throws inside the try and
            // is only logged, so the call has no visible effect.
            final View errorLayout = findViewById(R.id.error_refresh);
            ImageView toNetSettingBtn = (ImageView) findViewById(R.id.error_refresh_btn);
            errorLayout.setVisibility(View.VISIBLE);
            // 跳转至网络设置的不本区域不能删除.
            toNetSettingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Connectivity is checked at click time. If the device is online, the screen
                    // relaunches itself with its own intent; otherwise the system settings screen
                    // opens so the user can turn on a network.
                    ConnectivityManager conn = (ConnectivityManager) BaseActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = conn.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        BaseActivity.this.makeToast("网络已连接");
                        // 重新启动自身Activity
                        BaseActivity.this.startActivity(BaseActivity.this.getIntent());
                        // Finishing after the start removes this instance, so only the relaunched
                        // copy stays on the back stack.
                        BaseActivity.this.finish();
                    } else {
                        BaseActivity.this.makeToast("网络未连接,请检查");
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        BaseActivity.this.startActivity(intent);
                    }
                }
            });
        }catch (Exception e){
            Global.errorLog(e);
        }
    }

    /**
     * Returns true only when the service exists, an active network is present, it reports
     * connected, and its state is CONNECTED; any missing piece gives false.
     */
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected())
            {
                if (info.getState() == NetworkInfo.State.CONNECTED)
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 判断屏幕显示的加载标识是否显示
     */
    public boolean isShowing(){
          // Also false when the layout has no loading view at all.
          boolean isShowing=false;
        // 判断用户是否已经取消加载
        View pb= findViewById(R.id.loading);
        if(pb!=null){
            int vis = pb.getVisibility();
            if(vis==View.VISIBLE){
                isShowing=true;
            }
        }
        return isShowing;
    }

    public void hideLoading() {
        View pb= findViewById(R.id.loading);
        if(pb!=null){
            // INVISIBLE keeps the overlay's space in the layout, unlike GONE; isShowing reports
            // false afterwards.
            pb.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Every value is stored as a string: numbers through concatenation and createTime as
     * yyyy-MM-dd HH:mm:ss, so milliseconds are lost when getLoginUser reads it back. Each call
     * overwrites the previous user's values.
     */
    public void saveLoginUser(CustomerDto customerDto) {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        SharedPreferences settings = getSharedPreferences(PREFERENCE_CUSTOMER_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("nickname", customerDto.getNickname());
        editor.putString("email", customerDto.getEmail());
        editor.putString("mobile", customerDto.getMobile());
        editor.putString("loginToken", customerDto.getLoginToken());
        editor.putString("headIcon", customerDto.getHeadIcon());
        editor.putString("ttoken",customerDto.getTtoken());
        editor.putString("companyName",customerDto.getCompanyName());
        editor.putString("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(customerDto.getCreateTime()));
        // Member fields are written only when a status exists; a customer without a member or
        // status has the stored member values removed, so getLoginUser does not rebuild an
        // earlier member.
        if (customerDto.getMember() != null && customerDto.getMember().getMemberStatus() != null) {
            editor.putString("name", customerDto.getMember().getName());
            editor.putString("virtualCardNum",customerDto.getMember().getVirtualCardNum());
            editor.putString("score",""+ customerDto.getMember().getScore());
            editor.putString("id",""+customerDto.getMember().getId());
            editor.putString("projectId",""+customerDto.getMember().getProjectId());
            editor.putString("temporaryCard",customerDto.getMember().getTemporaryCard());
            editor.putString("memberStatus", customerDto.getMember().getMemberStatus().getName());
        } else {
            editor.remove("name");
            editor.remove("virtualCardNum");
            editor.remove("score");
            editor.remove("id");
            editor.remove("projectId");
            editor.remove("temporaryCard");
            editor.remove("memberStatus");
        }
        // commit writes synchronously, so a getLoginUser call right after sees the new values.
        editor.commit();

    }

    /**
     * Never returns null: missing keys read as empty strings, and a new MemberDto is always
     * attached even when no member was stored. After clearLoginUser, for example, it returns a
     * customer with empty strings, a null createTime and a member with no fields set.
     */
    public CustomerDto getLoginUser() {

        SharedPreferences settings = getSharedPreferences(PREFERENCE_CUSTOMER_KEY, 0);
        String nickname = settings.getString("nickname", "");
        String mobile = settings.getString("mobile", "");
        String email = settings.getString("email", "");
        String loginToken = settings.getString("loginToken", "");
        String headIcon=settings.getString("headIcon","");

        Date createTime=null;
        try {
            // An empty stored value leaves createTime null; an unparsable one is logged and also
            // leaves it null.
            if(!settings.getString("createTime","").equals("")){
                createTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(settings.getString("createTime",""));
            }
        } catch (ParseException e) {
                Global.errorLog(e);
        }


        String virtualCardNum= settings.getString("virtualCardNum","");
        String score=settings.getString("score","");
        String id=settings.getString("id","");
        String projectId=settings.getString("projectId","");
        String temporaryCard=settings.getString("temporaryCard","");
        String memberStatus=settings.getString("memberStatus","");
        String name=settings.getString("name","");
        String ttoken=settings.getString("ttoken","");
        String companyName=settings.getString("companyName","");

        CustomerDto user = new CustomerDto();
        user.setNickname(nickname);
        user.setMobile(mobile);
        user.setEmail(email);
        user.setLoginToken(loginToken);
        user.setHeadIcon(headIcon);
        user.setCreateTime(createTime);
        user.setTtoken(ttoken);
        user.setCompanyName(companyName);

        MemberDto memberDto=new MemberDto();
        // The status is written with getName() and read back with valueOf, so the round trip works
        // only while getName() returns the enum constant's name; anything else makes valueOf throw
        // IllegalArgumentException.
        if(!StringUtil.isEmpty(memberStatus)){
            memberDto.setMemberStatus(MemberStatus.valueOf(memberStatus));
        }
        if(!StringUtil.isEmpty(virtualCardNum)){
            memberDto.setVirtualCardNum(virtualCardNum);
        }
        if(!StringUtil.isEmpty(score)){
            // The stored decimal string is parsed back, for example "120" becomes 120L; a value
            // that is not a number throws NumberFormatException.
            memberDto.setScore(Long.valueOf(score));
        }
        if(!StringUtil.isEmpty(id)){
            memberDto.setId(Long.valueOf(id));
        }
        if(!StringUtil.isEmpty(projectId)){
            memberDto.setProjectId(Long.valueOf(projectId));
        }
        if(!StringUtil.isEmpty(temporaryCard)){
            memberDto.setTemporaryCard(temporaryCard);
        }
        if(!StringUtil.isEmpty(name)){
            memberDto.setName(name);
        }
        if(memberDto!=null){
            user.setMember(memberDto);
        }
        return user;

    }



    /**
     * Uses its own preferences file named address and keeps a single address, so each save
     * replaces the previous one.
     */
    public void saveCoffeeAddress(CoffeeAddressDto coffeeAddressDto) {
        SharedPreferences settings = getSharedPreferences("address", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("name", coffeeAddressDto.getName());
        editor.putString("phone", coffeeAddressDto.getPhone());
        editor.putString("address", coffeeAddressDto.getAddress());
        // Concatenation turns the flag into "true" or "false", which getCoffeeAddress parses back.
        String isDefault= coffeeAddressDto.getIsDefault()+"";
        editor.putString("isDefault", isDefault);
        String addrId=String.valueOf(coffeeAddressDto.getId());
        editor.putString("addrId", addrId);
        editor.commit();
    }

    /**
     * Returns a new DTO even when nothing was saved, holding empty strings, a null id and
     * isDefault false.
     */
    public CoffeeAddressDto getCoffeeAddress() {

        SharedPreferences setting = getSharedPreferences("address", 0);
        String name = setting.getString("name", "");
        String phone = setting.getString("phone", "");
        String address = setting.getString("address", "");
        String isDefault = setting.getString("isDefault", "");
        String addrId = setting.getString("addrId", "");

        // The id stays null when no address was ever saved, since addrId is then "",
        // and also when the saved id was null, giving "null".
        Long addrtid=null;
        if(!StringUtil.isEmpty(addrId) && !"null".equals(addrId)){
            addrtid=Long.valueOf(addrId);
        }

        CoffeeAddressDto coffeeAddressDto = new CoffeeAddressDto();
        coffeeAddressDto.setId(addrtid);
        // parseBoolean is true only for "true", ignoring case, so an empty or missing value
        // becomes false.
        coffeeAddressDto.setIsDefault(Boolean.parseBoolean(isDefault));
        coffeeAddressDto.setName(name);
        coffeeAddressDto.setAddress(address);
        coffeeAddressDto.setPhone(phone);

        return coffeeAddressDto;

    }

    /**
     * Removes every key written by saveLoginUser.
     */
    public void clearLoginUser() {
        SharedPreferences settings = getSharedPreferences(PREFERENCE_CUSTOMER_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("nickname");
        editor.remove("email");
        editor.remove("mobile");
        editor.remove("loginToken");
        editor.remove("createTime");
        editor.remove("virtualCardNum");
        editor.remove("score");
        editor.remove("temporaryCard");
        editor.remove("memberStatus");
        editor.remove("name");
        editor.remove("headIcon");
        editor.remove("ttoken");
        editor.remove("companyName");
        editor.remove("id");
        editor.remove("projectId");
        editor.commit();
    }

    /**
     * LENGTH_LONG shows the message longer than makeToastShort does.
     */
    public void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void makeToastShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wrapping this activity in a themed context makes dialogs built from it use the
     * AlertDialogCustom style; the caller still has to create and show the dialog.
     */
    public AlertDialog.Builder createAlertDialogBuilder() {
        return new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
    }




}
