/*
 * Builds the "mine" tab: a header that shows either a login prompt or the logged-in user's avatar
 * and nickname, plus an eleven-entry menu list that opens feature activities. The header is
 * rebuilt on every resume from the host activity's login user, so it reflects logins or logouts
 * done in other screens. Menu clicks pass through gates: a token check on the user's create time,
 * then for most entries an active-member check or a project-id check. Logging out clears the
 * stored user and stops push, then makes two chained server logout calls.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.coffee.CoffeeIndexActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.HealthActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.MemberActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.MyCollectionActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.MyExpressActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.MyInfoActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.MyOrderActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.MySettingActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.MyStorageActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.PrinterActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.VisitorInquiryActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.parking.MineParkingActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine.MineListViewAdapter;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine.MineListViewItem;
import com.melvobex.android.greenland.iwork.app.component.common.view.CircleImageView;
import com.melvobex.android.greenland.iwork.app.dto.enums.MemberStatus;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the avatar and exit button via onClick, and on the menu rows via onItemClick.
 * The host activity must be a BaseActivity for the casts to work; the header refresh also needs a
 * MainActivity.
 */
public class MineFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView mineListView;
    private LinearLayout userLayout;
    /**
     * The avatar view from the inflated layout. It is detached and re-added to userLayout on each
     * header rebuild instead of being recreated.
     */
    private CircleImageView image;
    /**
     * Shown only in the logged-in header and hidden in the login-prompt header.
     */
    private Button mineExitBtn;
    /**
     * Only onItemClick writes this, and only to set it true when the member status is active, so
     * it never returns to false while the fragment lives. The gates in the switch read the member
     * status directly.
     */
    private boolean isMember = false;
    public MineFragment() {
    }

    /**
     * Returns a fragment with no arguments bundle; neither parameter is read.
     */
    public static MineFragment newInstance(String param1, String param2) {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, as the fragment manager adds
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        mineListView = (ListView) view.findViewById(R.id.mineListView);
        // Must run after mineListView is assigned, because initListMenu sets the adapter and item
        // listener on that field.
        initListMenu();
        userLayout = (LinearLayout) view.findViewById(R.id.userLayout);
        image=(CircleImageView) view.findViewById(R.id.circleImage);
        mineExitBtn=(Button)view.findViewById(R.id.mineExitBtn);
        // This fragment is the listener for both views, and onClick tells them apart by view id.
        image.setOnClickListener(this);
        mineExitBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the header here, not in onCreateView, means it is redone whenever the
        // fragment returns to the front, for example after LoginActivity finishes.
        changeViewByUser();
    }

    /**
     * 列表菜单onclick
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // This reads getMember() without a null check, so it assumes the login user always carries
        // a member object, even when logged out.
        if(((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus()!=null){
            if(((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus().value==MemberStatus.已激活.value){
                isMember=true;
            }
        }
        // Each pos matches the index in initListMenu's arrays, so reordering that list means
        // reordering these cases. Gates by case: 0 and 8 need a login only; 1, 2, 3, 4, 7 and 9
        // need a login plus active member status; 5 and 6 need a login plus a project id; 10 needs
        // nothing.
        switch (pos) {
            case 0:
                // A failed token check toasts "please log in" and opens LoginActivity. The same
                // else branch repeats in every gated case.
                if (Global.validateToken(((BaseActivity) getActivity()).getLoginUser().getCreateTime())) {
                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).makeToast("您还没有登录,请登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case 1:
                if(Global.validateToken(((BaseActivity)getActivity()).getLoginUser().getCreateTime())){
                    // A null status and a non-active status both give the same "not a member yet"
                    // toast, and neither opens the login screen.
                    if(((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus()!=null){
                        if(((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus().value==MemberStatus.已激活.value){
                            Intent intent=new Intent(getActivity(),VisitorInquiryActivity.class);
                            startActivity(intent);
                        }else{
                            ((BaseActivity)getActivity()).makeToast("您还不是会员");
                        }
                    }else{
                        ((BaseActivity)getActivity()).makeToast("您还不是会员");
                    }
                }else {
                    ((BaseActivity)getActivity()).makeToast("您还没有登录,请登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 2:
                if(Global.validateToken(((BaseActivity)getActivity()).getLoginUser().getCreateTime())){
                    if(((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus()!=null){
                        if(((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus().value==MemberStatus.已激活.value){
                            Intent intent=new Intent(getActivity(),MyStorageActivity.class);
                            startActivity(intent);
                        }else{
                            ((BaseActivity)getActivity()).makeToast("您还不是会员");
                        }
                    }else{
                        ((BaseActivity)getActivity()).makeToast("您还不是会员");
                    }
                }else {
                    ((BaseActivity)getActivity()).makeToast("您还没有登录,请登录");
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 3:
                if(Global.validateToken(((BaseActivity)getActivity()).getLoginUser().getCreateTime())){
                    if(((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus()!=null){
                        if(((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus().value==MemberStatus.已激活.value){
                            Intent intent=new Intent(getActivity(),MyExpressActivity.class);
                            startActivity(intent);
                        }else{
                            ((BaseActivity)getActivity()).makeToast("您还不是会员");
                        }
                    }else{
                        ((BaseActivity)getActivity()).makeToast("您还不是会员");
                    }
                }else {
                    ((BaseActivity)getActivity()).makeToast("您还没有登录,请登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 4:
                if (Global.validateToken(((BaseActivity)getActivity()).getLoginUser().getCreateTime())) {
                    if (((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus() != null) {
                        if (((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus().value == MemberStatus.已激活.value) {
                            Intent intent = new Intent(getActivity(), HealthActivity.class);
                            startActivity(intent);
                        } else {
                            ((BaseActivity)getActivity()).makeToast("您还不是会员");
                        }
                    } else {
                        ((BaseActivity)getActivity()).makeToast("您还不是会员");
                    }
                } else {
                    ((BaseActivity)getActivity()).makeToast("您还没有登录,请登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
             // Coffee and parking are gated on the member's project id instead of member status. A
             // null id toasts "service not yet open".
             case 5:
                if(Global.validateToken(((BaseActivity)getActivity()).getLoginUser().getCreateTime())){
                    if(((BaseActivity)getActivity()).getLoginUser().getMember().getProjectId()!=null){
                        Intent intent = new Intent(getActivity(), CoffeeIndexActivity.class);
                        Bundle bundle=new Bundle();
                        // The id is passed as a String extra under "projectId", so receivers must
                        // read it with getString. For example, a project id of 12 arrives as "12".
                        String projectId=((BaseActivity)getActivity()).getLoginUser().getMember().getProjectId().toString();
                        bundle.putString("projectId",projectId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        ((BaseActivity)getActivity()).makeToast("服务暂未开放");
                    }
                }else {
                    ((BaseActivity)getActivity()).makeToast("您还没有登录,请登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 6:
                if(Global.validateToken(((BaseActivity)getActivity()).getLoginUser().getCreateTime())){
                    if(((BaseActivity)getActivity()).getLoginUser().getMember().getProjectId()!=null){
                        Intent intent = new Intent(getActivity(), MineParkingActivity.class);
                        Bundle bundle=new Bundle();
                        String projectId=((BaseActivity)getActivity()).getLoginUser().getMember().getProjectId().toString();
                        bundle.putString("projectId",projectId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        ((BaseActivity)getActivity()).makeToast("服务暂未开放");
                    }
                }else {
                    ((BaseActivity)getActivity()).makeToast("您还没有登录,请登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 7:
                if (Global.validateToken(((BaseActivity)getActivity()).getLoginUser().getCreateTime())) {
                    if (((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus() != null) {
                        if (((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus().value == MemberStatus.已激活.value) {
                            Intent intent = new Intent(getActivity(), PrinterActivity.class);
                            startActivity(intent);
                        } else {
                            ((BaseActivity)getActivity()).makeToast("您还不是会员");
                        }
                    } else {
                        ((BaseActivity)getActivity()).makeToast("您还不是会员");
                    }
                } else {
                    ((BaseActivity)getActivity()).makeToast("您还没有登录,请登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 8:
                if(Global.validateToken(((BaseActivity)getActivity()).getLoginUser().getCreateTime())){
                    Intent intent = new Intent(getActivity(), MyCollectionActivity.class);
                    startActivity(intent);
                }else {
                    ((BaseActivity)getActivity()).makeToast("您还没有登录,请登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 9:
                if(Global.validateToken(((BaseActivity)getActivity()).getLoginUser().getCreateTime())){
                    if(((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus()!=null){
                        if(((BaseActivity)getActivity()).getLoginUser().getMember().getMemberStatus().value==MemberStatus.已激活.value){
                            Intent intent = new Intent(getActivity(), MemberActivity.class);
                            startActivity(intent);
                        }else{
                            ((BaseActivity)getActivity()).makeToast("您还不是会员");
                        }
                    }else{
                        ((BaseActivity)getActivity()).makeToast("您还不是会员");
                    }
                }else {
                    ((BaseActivity)getActivity()).makeToast("您还没有登录,请登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // Settings opens with no login check, so a logged-out user can reach it.
            case 10:
                Intent intent1=new Intent(getActivity(),MySettingActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化列表视图
     */
    private void initListMenu() {
        // Builds one MineListViewItem per entry by pairing names and icons by index. Both arrays
        // must keep the same length and order, or the loop reads past the icon array or mislabels
        // rows. For example, index 5 pairs "my coffee" with icon_coffee, which onItemClick case 5
        // routes to CoffeeIndexActivity.
        List<MineListViewItem> items = new ArrayList<MineListViewItem>();
        String[] menuItems = new String[]{"我的订单", "我的访客", "我的储物箱", "我的快递箱", "我的健康", "我的咖啡","我的停车","打印机", "我的收藏", "星河会员", "设置"};
        int[] menuIcons = new int[]{R.drawable.icon_bill, R.drawable.icon_visitor, R.drawable.icon_lockers,
                R.drawable.icon_car, R.drawable.icon_healthy, R.drawable.icon_coffee,R.drawable.icon_parking,R.drawable.icon_printer, R.drawable.icon_collection,
                R.drawable.icon_member, R.drawable.icon_setting};
        for (int i = 0; i < menuItems.length; i++) {
            MineListViewItem item = new MineListViewItem();
            item.setIcon(menuIcons[i]);
            item.setName(menuItems[i]);
            items.add(item);
        }
        MineListViewAdapter adapter = new MineListViewAdapter(items, getActivity());
        mineListView.setAdapter(adapter);
        // Registering the listener here means it exists whenever an adapter is set, since
        // onCreateView always calls this method.
        mineListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Captured as final so the dialog's button listener can read it later. It holds the user
        // as it was when the exit button was clicked.
        final CustomerDto customerDto=((BaseActivity)getActivity()).getLoginUser();
        switch (view.getId()){
            case R.id.circleImage:
                // Avatar click opens the profile when logged in, or the login screen otherwise,
                // with no toast.
                if(Global.validateToken(customerDto.getCreateTime())){
                    Intent intent=new Intent(getActivity(),MyInfoActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.mineExitBtn:
                // Confirms before logging out. The negative button's empty handler only lets
                // AlertDialog dismiss itself.
                new AlertDialog.Builder(getActivity())
                        .setTitle("")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clearing the local user before calling changeViewByUser is what makes
                        // the header switch to the login prompt and hide the exit button straight
                        // away, without waiting for the server.
                        if (customerDto != null) {
                            ((BaseActivity)getActivity()).clearLoginUser();
                            changeViewByUser();
                            JPushInterface.stopPush(getActivity());
                        }
                        // The server logout runs whether or not the local user was cleared. Only a
                        // true result shows the "logged out" toast and triggers the second logout
                        // call, so a false first result skips the second call.
                        Api.logout(getActivity(), new ApiDefaultHandler<Boolean>() {
                            @Override
                            public void onSuccess(Context context, Boolean returnObject) throws IOException {
                                if (returnObject) {
                                    Toast.makeText(getActivity(), "已退出", Toast.LENGTH_LONG).show();
                                    // Nested inside the first success handler so it runs only
                                    // after the first logout succeeds. A true result shows the
                                    // same toast a second time.
                                    Api.SSQlogout(getActivity(), new ApiDefaultHandler<Boolean>() {
                                        @Override
                                        public void onSuccess(Context context, Boolean returnObject) throws IOException {
                                            if (returnObject) {
                                                Toast.makeText(getActivity(), "已退出", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }

                        });
                    }
                }).setMessage("确认退出").show();
                break;
            default:
                break;
        }
    }

    /**
     * 根据用户视图切换
     */
    private void changeViewByUser() {
        // Clearing first is needed because image is re-added below. Adding a view that still has a
        // parent throws IllegalStateException, and on the second and later resumes image is
        // already a child of userLayout.
        userLayout.removeAllViews();
        // Casts to MainActivity rather than BaseActivity, so this fragment can only be hosted by
        // MainActivity.
        CustomerDto customerDto = ((MainActivity)getActivity()).getLoginUser();
        // The same token check as the menu gates decides which header variant to build into the
        // emptied layout.
        if (Global.validateToken(customerDto.getCreateTime())) {
            getLoginedView(userLayout, customerDto);
        } else {
            getLoginView(userLayout);
        }
    }

    /**
     * 获取未登录视图
     */
    private View getLoginView(LinearLayout userlayout) {
        // These params are built but not applied to any view in this method.
        LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imagebtn_params.setMargins(0, 10, 0, 0);
        imagebtn_params.width = 240;
        imagebtn_params.height = 80;
        // Resets the avatar to the default head icon, since a previous logged-in header may have
        // loaded a user image into the same view.
        image.setImageResource(R.drawable.icon_head);
        userlayout.addView(image);
        mineExitBtn.setVisibility(View.GONE);
        TextView tvUserName = new TextView(getActivity());
        tvUserName.setText("点击登录");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 0, 0);
        tvUserName.setLayoutParams(lp);
        tvUserName.setTextColor(getResources().getColor(R.color.white));
        tvUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvUserName.setGravity(Gravity.CENTER);
        // This adds to the userLayout field, not the userlayout parameter. The two are the same
        // object at the only call site, changeViewByUser.
        userLayout.addView(tvUserName);
        return userlayout;
    }

    /**
     * 获取已登录账号视图
     *
     * @param userLayout 布局容器
     * @param customer   账号
     */
    private View getLoginedView(LinearLayout userLayout, CustomerDto customer) {
        // An empty head icon keeps whatever image the view already holds, possibly the default
        // head set by getLoginView. A null value would throw on equals.
        String headIcon=customer.getHeadIcon();
        if(!headIcon.equals("")){
            // The icon value is appended to a fixed base path to form the URL, and the image is
            // loaded into the avatar through ImageViewAware.
            BitmapUtil.loadImage("http://www.host.example/assets/api/"+headIcon,new ImageViewAware(image));
        }
        TextView tvUserName = new TextView(getActivity());
        tvUserName.setText(customer.getNickname());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 0, 0);
        tvUserName.setLayoutParams(lp);
        tvUserName.setTextColor(getResources().getColor(R.color.white));
        tvUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvUserName.setGravity(Gravity.CENTER);
        // The avatar is added before the name, so the header shows the image above or before the
        // nickname, depending on the layout's orientation.
        userLayout.addView(image);
        userLayout.addView(tvUserName);
        // Shows the exit button, which getLoginView hides, so only the logged-in header offers
        // logout.
        mineExitBtn.setVisibility(View.VISIBLE);
        return userLayout;
    }


}
