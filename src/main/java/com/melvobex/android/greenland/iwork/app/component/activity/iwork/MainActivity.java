/*
 * Hosts the app's main screen as four tab fragments under a shared navigation bar whose buttons
 * change their icons and click handlers with the selected tab. onCreate starts the Baidu
 * auto-update check, then runs initViews, initListeners and JpushInit in that order. initViews
 * adds all four fragments once and picks the starting tab. After that, onTabSelected only hides
 * and shows those fragments and rebinds the bar buttons. Results from the QR scan screen and the
 * positioning screen come back through onActivityResult, which routes scanned text by its prefix
 * and passes a chosen location into the index fragment.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.MessageListActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.PositioningActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.ChooseStorageActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.qrcode.CaptureActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.BottomTabFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.NavBarFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.book.BookFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index.IndexFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine.MineFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.register.RegisterFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ObjectDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectPicDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;
import com.dorsario.lock.library.TerminusSDK;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Is both the bottom tab bar's listener (onTabSelected) and the shared click handler that
 * initListeners attaches to several navigation-bar views.
 */
public class MainActivity extends BaseActivity implements BottomTabFragment.OnFragmentInteractionListener, View.OnClickListener {

    /**
     * Request code for CaptureActivity; onActivityResult treats results under this code as scanned
     * text in the "result" extra.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Request code for PositioningActivity; its result carries an ObjectDto under "objectDto".
     */
    private static final int POSITION_CODE = 2;
    private ImageView scan;
    /**
     * The four fragments are created with the activity and added to the same container once in
     * initViews; tab switches only hide and show them.
     */
    private BookFragment bookFragment = new BookFragment();
    private IndexFragment indexFragment = new IndexFragment();
    private MineFragment mineFragment = new MineFragment();
    private RegisterFragment registerFragment = new RegisterFragment();
    private NavBarFragment navBarFragment;
    private RelativeLayout navBarRightBtn;
    private RelativeLayout navBarLeftBtn;
    /**
     * Shared by every click path and reassigned before each start, so it only holds the most
     * recent intent.
     */
    private Intent intent;
    /**
     * Index of the selected tab, 0 to 3. It is saved under "position" and restored, so rotation
     * returns to the same tab.
     */
    private int position = 0;
    private ImageView location;
    private TextView localName;
    private ImageView indexIcon;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast rather than exit.
     */
    private long exitTime = 0;
    private List<ProjectPicDto> projectPicDtos;
    private ImageView messageBox;
    private ImageView messageBoxs;
    private ImageView locations;
    /**
     * onDestroy calls logout on this SDK only when the field is non-null.
     */
    private TerminusSDK terminusSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts the auto-update check with its own UI. The completion callback does nothing, so
        // startup does not wait on its outcome.
        BDAutoUpdateSDK.uiUpdateAction(MainActivity.this, new UICheckUpdateCallback() {
            @Override
            public void onCheckComplete() {

            }
        });
        // initViews must run before initListeners, because the listeners attach to views that
        // initViews looks up.
        initViews();
        // Running after initViews means the starting tab's location and scan views get this
        // activity's onClick in place of the listeners onTabSelected just set. The tab-specific
        // listeners apply again only from the next onTabSelected call.
        initListeners();
        JpushInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null check lets the destroy path finish when no SDK session exists.
        if (terminusSDK != null) {
            terminusSDK.logout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key that onSaveInstanceState writes. onTabSelected re-applies the bar and
        // fragment visibility for that tab.
        position = savedInstanceState.getInt("position");
        onTabSelected(position);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores only the tab index.
        outState.putInt("position", position);
    }

    private void JpushInit() {
        // Push setup runs only for a user whose mobile number is non-empty, and that number
        // becomes the push alias.
        if (!StringUtil.isEmpty(getLoginUser().getMobile())) {
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
            // Tags are passed as null. The callback ignores its result code, so an alias failure
            // goes unnoticed here.
            JPushInterface.setAliasAndTags(this, getLoginUser().getMobile(), null, new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> set) {

                }
            });
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Every bar view below is found inside this fragment's view, so the nav bar fragment must
        // already be attached when setContentView returns.
        navBarFragment = (NavBarFragment) fragmentManager.findFragmentById(R.id.navBarFragment);
        navBarRightBtn = (RelativeLayout) navBarFragment.getView().findViewById(R.id.navBarRightBtn);
        messageBox = (ImageView) navBarFragment.getView().findViewById(R.id.navMessage);
        messageBox.setImageDrawable(getResources().getDrawable(R.drawable.icon_message));
        messageBox.setVisibility(View.VISIBLE);
        scan = (ImageView) navBarFragment.getView().findViewById(R.id.navScan);
        scan.setImageDrawable(getResources().getDrawable(R.drawable.icon_scan));
        scan.setVisibility(View.VISIBLE);
        navBarLeftBtn = (RelativeLayout) navBarFragment.getView().findViewById(R.id.navBarLeftBtn);
        location = (ImageView) navBarFragment.getView().findViewById(R.id.location);
        location.setImageDrawable(getResources().getDrawable(R.drawable.btn_location));
        location.setVisibility(View.VISIBLE);
        localName = (TextView) navBarFragment.getView().findViewById(R.id.localName);
        localName.setVisibility(View.VISIBLE);
        this.setNavBarTitle("OFFICE+");
        indexIcon = (ImageView) navBarFragment.getView().findViewById(R.id.navLocation);
        indexIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_index_logo));
        indexIcon.setVisibility(View.GONE);

        // Replaces the instance from the field initializer, so the instance made by newInstance is
        // the one added and later shown.
        indexFragment = IndexFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragmentContainer, bookFragment);
        transaction.add(R.id.fragmentContainer, indexFragment);
        transaction.add(R.id.fragmentContainer, mineFragment);
        transaction.add(R.id.fragmentContainer, registerFragment);
        // All four fragments share fragmentContainer. Each onTabSelected call hides all four and
        // then shows one.
        transaction.commit();
        // Width and height are raw pixel values passed straight to the layout params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(65, 200);
        indexIcon.setLayoutParams(params);
        // Any non-null, non-empty "pos" extra opens tab 2; the value itself is not read further. A
        // missing or empty extra opens tab 0.
        String posi = getIntent().getStringExtra("pos");
        if (posi != null && !posi.equals("")) {
            onTabSelected(2);
        } else {
            onTabSelected(0);
        }

    }

    /**
     * Lets code outside the activity set the location label text. Several tab cases hide that
     * label.
     */
    public void setLocalNameValue(String value) {
        this.localName.setText(value);
    }

    @Override
    protected void setDefaultNavBarBtn() {
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_return));
        RelativeLayout leftView = this.setNavBarLeftBtn(imageView);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same double-press rule as the back key, sharing exitTime. A press at 10000 ms
                // after one at 9000 ms differs by only 1000, so it exits. A press 2500 ms later
                // shows the toast again and restarts the window.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // setOnClickListener replaces any earlier listener, so these calls override what
        // onTabSelected assigned to location and scan.
        navBarRightBtn.setOnClickListener(this);
        navBarLeftBtn.setOnClickListener(this);
        messageBox.setOnClickListener(this);
        scan.setOnClickListener(this);
        location.setOnClickListener(this);
    }

    @Override
    public void onTabSelected(int pos) {
        // Each tab switch first shows the navigation bar again.
        this.showNavBar();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The bottom tab fragment recolors its buttons for the new index before the bar and
        // fragments are updated.
        BottomTabFragment bottomTabFragment = (BottomTabFragment) fragmentManager.findFragmentById(R.id.bottomFragment);
        bottomTabFragment.changeTabbedBtnColor(pos);
        // Stored before the switch, so an index outside 0 to 3 is still saved even though no case
        // changes the screen for it.
        position = pos;
        // Each case uses its own transaction, committed once at the end, to hide all four
        // fragments and show one. Case 0 shows the index fragment, 1 the book fragment, 2 the mine
        // fragment and 3 the register fragment.
        switch (pos) {
            case 0:
                //首页
                //设置logo
                indexIcon = (ImageView) navBarFragment.getView().findViewById(R.id.navLocation);
                indexIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_index_logo));
                indexIcon.setVisibility(View.GONE);
                // In tab 0 the location view opens PositioningActivity with the index fragment's
                // current project name. The result returns under POSITION_CODE.
                locations = (ImageView) navBarFragment.getView().findViewById(R.id.location);
                locations.setImageDrawable(getResources().getDrawable(R.drawable.btn_location));
                locations.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(MainActivity.this, PositioningActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("projectName", indexFragment.getProjectName());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, POSITION_CODE);
                    }
                });
                localName.setVisibility(View.GONE);
                setNavBarTitle("OFFICE+");
                messageBox.setVisibility(View.VISIBLE);
                // The navScan view is shared: tab 0 gives it the scan icon and opens the scanner,
                // while tabs 1 to 3 give it the message icon and the message handler.
                scan = (ImageView) navBarFragment.getView().findViewById(R.id.navScan);
                scan.setImageDrawable(getResources().getDrawable(R.drawable.icon_scan));
                scan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(MainActivity.this, CaptureActivity.class);
                        //清除二维码之前的activity
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }
                });
                transaction.hide(bookFragment);
                transaction.hide(indexFragment);
                transaction.hide(mineFragment);
                transaction.hide(registerFragment);
                transaction.show(indexFragment);
                break;
            case 1:
                //显示标题
                setNavBarTitle("城市");
                //扫描显示
                indexIcon.setVisibility(View.GONE);
                // Tabs 1 to 3 reuse the location view as a scan button, with a scan icon and a
                // handler that opens CaptureActivity.
                location.setImageDrawable(getResources().getDrawable(R.drawable.icon_scan));
                location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(MainActivity.this, CaptureActivity.class);
                        //清除二维码之前的activity
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }
                });
                localName.setVisibility(View.GONE);
                messageBox.setVisibility(View.GONE);
                // Same view as scan, now given the message icon. Tab 0 switches it back.
                messageBoxs = (ImageView) navBarFragment.getView().findViewById(R.id.navScan);
                messageBoxs.setImageDrawable(getResources().getDrawable(R.drawable.icon_message));
                messageBoxs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the message list only when Global.validateToken accepts the login
                        // user's create time. Otherwise it shows a toast and opens LoginActivity.
                        if (Global.validateToken(getLoginUser().getCreateTime())) {
                            intent = new Intent(MainActivity.this, MessageListActivity.class);
                            startActivity(intent);
                        } else {
                            makeToast("您还没有登录,请登录");
                            intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                transaction.hide(bookFragment);
                transaction.hide(indexFragment);
                transaction.hide(mineFragment);
                transaction.hide(registerFragment);
                transaction.show(bookFragment);
                break;
            case 2:
                //我的设置管理

                setNavBarTitle("设置");
                indexIcon.setVisibility(View.GONE);
                location.setImageDrawable(getResources().getDrawable(R.drawable.icon_scan));
                location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(MainActivity.this, CaptureActivity.class);
                        //清除二维码之前的activity
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }
                });
                localName.setVisibility(View.GONE);
                messageBox.setVisibility(View.GONE);
                // Repeats the tab 1 bar setup: a scan icon on the location view and the message
                // handler on the navScan view.
                messageBoxs = (ImageView) navBarFragment.getView().findViewById(R.id.navScan);
                messageBoxs.setImageDrawable(getResources().getDrawable(R.drawable.icon_message));
                messageBoxs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Global.validateToken(getLoginUser().getCreateTime())) {
                            intent = new Intent(MainActivity.this, MessageListActivity.class);
                            startActivity(intent);
                        } else {
                            makeToast("您还没有登录,请登录");
                            intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                transaction.hide(bookFragment);
                transaction.hide(indexFragment);
                transaction.hide(mineFragment);
                transaction.hide(registerFragment);
                transaction.show(mineFragment);
                break;
            case 3:
                //邀请访客
                TextView registrationName = (TextView) registerFragment.getView().findViewById(R.id.registrationVisitedName);
                registrationName.setText(this.getLoginUser().getMember().getName());
                setNavBarTitle("邀请访客");
                indexIcon.setVisibility(View.GONE);
                location.setImageDrawable(getResources().getDrawable(R.drawable.icon_scan));
                // The bar is set up as in tabs 1 and 2; only the title and the shown fragment
                // differ.
                location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(MainActivity.this, CaptureActivity.class);
                        //清除二维码之前的activity
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }
                });
                localName.setVisibility(View.GONE);
                messageBox.setVisibility(View.GONE);
                messageBoxs = (ImageView) navBarFragment.getView().findViewById(R.id.navScan);
                messageBoxs.setImageDrawable(getResources().getDrawable(R.drawable.icon_message));
                messageBoxs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Global.validateToken(getLoginUser().getCreateTime())) {
                            intent = new Intent(MainActivity.this, MessageListActivity.class);
                            startActivity(intent);
                        } else {
                            makeToast("您还没有登录,请登录");
                            intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                transaction.hide(bookFragment);
                transaction.hide(indexFragment);
                transaction.hide(mineFragment);
                transaction.hide(registerFragment);
                transaction.show(registerFragment);
                break;
        }
        // One commit applies all the hides and the single show together.
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN event of the back key is handled, so the key-up of the same press
        // does not count as a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A first press, or a press more than 2000 ms after the last toast, shows the toast
            // and records the time. A press within 2000 ms finishes the activity and ends the
            // process.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes the back key, so the default handler never runs.
            return true;
        }

        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(final View view) {
        // Handles the views registered in initListeners. navBarRightBtn and navBarLeftBtn reach
        // the default case unless their ids match one of these.
        switch (view.getId()) {
            // Same behavior as the tab 0 location listener: opens positioning with the project
            // name and expects a POSITION_CODE result.
            case R.id.location:
                intent = new Intent(MainActivity.this, PositioningActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("projectName", indexFragment.getProjectName());
                intent.putExtras(bundle);
                startActivityForResult(intent, POSITION_CODE);
                break;
            case R.id.navMessage:
                //点消息图标
                if (Global.validateToken(getLoginUser().getCreateTime())) {
                    // The same token check as the tab message handlers decides between the message
                    // list and the login screen.
                    intent = new Intent(this, MessageListActivity.class);
                    startActivity(intent);
                } else {
                    makeToast("您还没有登录,请登录");
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing CaptureActivity
            // before it is shown again.
            case R.id.navScan:
                intent = new Intent(this, CaptureActivity.class);
                //清除二维码之前的activity
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the request code. The result code is checked inside each case, so cancelled
        // screens change nothing.
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    // Scanned text comes from the "result" extra and is matched by prefix, in
                    // order: web links, "baoqingBox@" payloads, "print" codes, then anything else.
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    if (result.startsWith("http") || result.startsWith("www")) {
                        if (result.startsWith("www")) {
                            result = "http://" + result;
                            makeToast(result);
                        }
                        Uri url = Uri.parse(result);

                        // ACTION_VIEW with the parsed Uri lets the system pick the app that opens
                        // it.
                        Intent bro = new Intent(Intent.ACTION_VIEW, url);
                        startActivity(bro);

                    } else if (result.startsWith("baoqingBox@")) {
                        // The prefix "baoqingBox@" is 11 characters long, so substring(11) keeps
                        // only the JSON that follows it.
                        String json = result.substring(11);
                        ObjectMapper om = new ObjectMapper();
                        HashMap<String, Object> map = null;
                        try {
                            // Parses the payload into a plain map, so nested values become maps
                            // and lists.
                            map = om.readValue(json, HashMap.class);
                        } catch (IOException e) {
                            Global.errorLog(e);
                        }
                        // If the JSON fails to parse, the error is only logged and map stays null.
                        // That case and a missing "StationNo" key show the raw result instead.
                        if (map == null || map.get("StationNo") == null) {
                            makeToast("扫描结果:" + result);
                            return;
                        }
                        // toString accepts a number or a string value for "StationNo" and passes
                        // it as text.
                        String stationNo = map.get("StationNo").toString();
                        // The station number is the only data handed to ChooseStorageActivity,
                        // under the "stationNo" extra.
                        this.intent = new Intent(MainActivity.this, ChooseStorageActivity.class);
                        this.intent.putExtra("stationNo", stationNo);
                        startActivity(intent);
                    } else if (result.startsWith("print")) {
                        // The login user's nickname is sent to the server as the username.
                        String username = this.getLoginUser().getNickname();
                        this.getLoginUser().getMobile();
                        // Takes characters 21 through 33, a 13-character slice, as the device
                        // address. A "print" result shorter than 34 characters shows the raw result.
                        if (result.length() < 34) {
                            makeToast("扫描结果:" + result);
                            return;
                        }
                        String mfpip = result.substring(21, 34);
                        // Sends the login token, nickname and extracted address to the server. The
                        // success handler is empty, so the user gets no confirmation here.
                        Api.notityQrcode(this, getLoginUser().getLoginToken(), username, mfpip, new ApiDefaultHandler<Boolean>() {
                            @Override
                            public void onSuccess(Context context, Boolean returnObject) {

                            }
                        });
                    } else {
                        makeToast("扫描结果:" + result);
                    }
                }
                break;
            }
            // A successful positioning result passes the chosen object's coordinates and project
            // id to the index fragment.
            case POSITION_CODE:
                if (resultCode == RESULT_OK) {
                    ObjectDto objectDto = (ObjectDto) data.getSerializableExtra("objectDto");
                    // The third argument is passed as false.
                    indexFragment.updateToNewLocation(objectDto.getPointX(), objectDto.getPointY(), false);
                    indexFragment.updateProjectId(objectDto.getProjectId());
                }
                break;
        }
    }


}
