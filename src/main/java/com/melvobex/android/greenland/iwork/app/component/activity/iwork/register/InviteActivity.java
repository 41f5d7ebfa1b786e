/*
 * Shows the invitation code passed in the launching intent as text and as the bitmap
 * Global.createBitmap returns for it. It also writes a captioned, compressed copy of that bitmap
 * to a timestamped JPEG in an officeplus folder, on external storage when it is mounted or in the
 * app's files directory otherwise. The share button opens a ShareDialog whose WeChat and SMS items
 * hand the code and that file path to ShareSDK. ShareSDK reports back through the
 * PlatformActionListener methods, which post numbered messages to the handler, and the handler
 * shows a toast. onCreate must fix the path and create the folder before initViews writes the
 * image.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.common.view.ShareDialog;
import com.melvobex.android.greenland.iwork.app.util.Global;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class InviteActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    private Button goBackBtn;
    private Button shareBtn;
    private ImageView inviteImageQRCode;
    private TextView inviteImageCode;

    Intent intent;
    private String invitationCode;
    /**
     * Static, so every instance shares it, and each onCreate overwrites it with a new name of the
     * form op_ plus 14 digits from yyyyMMddHHmmss; two creations within the same second get the
     * same name.
     */
    private static String FILE_PATH;
    private String destDirPath;

    ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        invitationCode = intent.getStringExtra("invitationCode");

        setContentView(R.layout.activity_invite);
        // Initialised here, before any share click can ask ShareSDK for a platform.
        ShareSDK.initSDK(this);

        // FILE_PATH and destDirPath are built from the same base, so the image always lands in the
        // folder created just below.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().exists()){
            FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/officeplus/op_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            destDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/officeplus/";
        }
        else{
            FILE_PATH = getApplication().getFilesDir().getAbsolutePath() + "/officeplus/op_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            destDirPath = getApplication().getFilesDir().getAbsolutePath() + "/officeplus/";
        }

        // mkdirs also creates missing parents; this has to happen before initViews, which writes
        // the image into this folder.
        File destDir = new File(destDirPath);
        if(!destDir.exists()){
            destDir.mkdirs();
        }

        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();

        setDefaultNavBarBtn();
        setNavBarTitle("登记成功");

        inviteImageQRCode = (ImageView) this.findViewById(R.id.inviteImageQRCode);
        inviteImageCode = (TextView) this.findViewById(R.id.inviteImageCode);
        shareBtn = (Button) this.findViewById(R.id.shareBtn);
        goBackBtn = (Button) this.findViewById(R.id.goBackBtn);

        // The text view gets the raw code, and the image view and saved file get the bitmap built
        // from it.
        inviteImageCode.setText(invitationCode);
        Bitmap bitmap = Global.createBitmap(invitationCode);
        // When no bitmap comes back, no file is written, yet the share items still pass FILE_PATH.
        if (null != bitmap) {
            inviteImageQRCode.setImageBitmap(bitmap);
            try {
                // The caption asks the user to scan the QR code or enter the number at the front
                // desk on today's date, formatted as year, month and day with Chinese unit
                // characters.
                Global.compressAndGenImage(Global.drawNewBitmap(bitmap, "请于" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + "在本地前台扫描该二维码或输入号码取卡"), FILE_PATH, 35);
            } catch (IOException e) {
                // A write failure only shows a toast with the exception message, and the screen
                // stays usable.
                this.makeToast("" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        shareBtn.setOnClickListener(this);
        goBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shareBtn:
                // Each click builds a fresh dialog and replaces the field, so both inner listeners
                // dismiss whichever dialog was created last.
                shareDialog = new ShareDialog(this);
                shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareDialog.dismiss();
                    }
                });
                shareDialog.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // Items are HashMaps keyed "ItemText" and are matched by their display
                        // text; any other item only dismisses the dialog.
                        HashMap<String, Object> item = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
                        if (item.get("ItemText").equals("微信好友")) {
                            Platform.ShareParams sp = new Platform.ShareParams();
                            // WeChat is asked for an image share of the saved JPEG, while the SMS
                            // share sets no share type and sends the title, the code and the same
                            // image path.
                            sp.setShareType(Platform.SHARE_IMAGE);
                            sp.setTitle("智慧办公-会员分享");
                            sp.setText(invitationCode);
                            sp.setImagePath(FILE_PATH);
                            Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                            // Registering the activity as listener routes the result to
                            // onComplete, onError or onCancel below.
                            wx.setPlatformActionListener(InviteActivity.this);
                            wx.share(sp);
                        } else if (item.get("ItemText").equals("短信")) {
                            Platform.ShareParams sp = new Platform.ShareParams();
                            sp.setTitle("智慧办公-会员分享");
                            sp.setText(invitationCode);
                            sp.setImagePath(FILE_PATH);
                            Platform shortMessagePlatform = ShareSDK.getPlatform(ShortMessage.NAME);
                            shortMessagePlatform.setPlatformActionListener(InviteActivity.this);
                            shortMessagePlatform.share(sp);
                        }

                        shareDialog.dismiss();
                    }
                });
                break;
            case R.id.goBackBtn:
                this.finish();
                break;

        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        // Only the two platforms shared above map to a message (2 for WeChat, 3 for SMS); any
        // other platform name posts nothing.
        if(platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(2);
        }
        else if(platform.getName().equals(ShortMessage.NAME)) {
            handler.sendEmptyMessage(3);
        }

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Global.errorLog(throwable);

        // Code 6 carries the throwable's message as obj, which the handler appends to its failure
        // toast.
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }

    /**
     * Created while the activity is built, so it posts to that thread's looper and the ShareSDK
     * callbacks can show toasts there whatever thread calls them. Codes 2, 3, 5 and 6 mean WeChat
     * success, SMS success, cancel and failure.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Toast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "短信分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(getApplicationContext(), "分享失败啊" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };
}
