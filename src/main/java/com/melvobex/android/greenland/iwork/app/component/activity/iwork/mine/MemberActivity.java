/*
 * Shows the logged-in user's membership details and a QR code built from the virtual card number,
 * and lets the user share that code. On create it picks a storage directory and a timestamped JPEG
 * path, then initViews fetches member info. On success it fills the text views, renders the QR
 * bitmap, and writes a captioned copy to that path. The share dialog sends the saved image to
 * WeChat or the card number by SMS. ShareSDK results come back through the PlatformActionListener
 * methods, which post codes to a Handler that shows a toast.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Context;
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
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.MemberDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MemberActivity extends BaseActivity implements View.OnClickListener , PlatformActionListener {

    private TextView memberName;
    private TextView memberDate;
    private TextView memberScore;
    private TextView memberNum;
    private ImageView QRCodeImage;
    /**
     * Built once when the activity is constructed, with that moment's date formatted as
     * yyyy年MM月dd日; it becomes the caption drawn onto the saved QR image.
     */
    private String description = "请于" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date())+ "在本地前台扫描该二维码或输入号码取卡";
    private Bitmap bitmap;
    /**
     * Static, so it is shared by every instance and each onCreate replaces it. It names the JPEG
     * that compressAndGenImage writes and the WeChat share reads.
     */
    private  static String FILE_PATH;
    private String destDirPath;
    private Button shareBtn;
    /**
     * The virtual card number. It is set only after memberInfo returns a non-empty one, and it is
     * the whole text of an SMS share.
     */
    private String code;

    ShareDialog shareDialog;

    /**
     * Created on the activity's thread, so the toasts for share results run there. Codes: 2 is a
     * WeChat success, 3 an SMS success, 5 a cancel, and 6 a failure with the error text in
     * msg.obj. Any other code is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 2: {
                    Toast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_LONG).show();
                }
                break;
                case 3: {
                    Toast.makeText(getApplicationContext(), "短信分享成功", Toast.LENGTH_LONG).show();
                }
                break;
                case 5: {
                    Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG).show();
                }
                break;
                case 6: {
                    Toast.makeText(getApplicationContext(), "分享失败啊" + msg.obj, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        ShareSDK.initSDK(this);

        // External storage is used only when it is mounted and its root exists; otherwise the
        // app's files directory is used. Either way the file name is op_ plus a 14-digit
        // yyyyMMddHHmmss stamp, so each opening writes a new file.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
            // 存在外部存储(内部存储)才将生成的二维码图片存储起来
            FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/officeplus/op_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            destDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/officeplus/";
        } else {
            // 没有外部存储(内部存储)，直接存到用户应用程序下当前目录之下
            FILE_PATH = getApplication().getFilesDir().getAbsolutePath() + "/officeplus/op_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            destDirPath = getApplication().getFilesDir().getAbsolutePath() + "/officeplus/";
        }
        // The officeplus directory and any missing parents are created before any image is written
        // into it.
        File destDir = new File(destDirPath);
        if (!destDir.exists())
            destDir.mkdirs();

        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // 设置导航栏
        setDefaultNavBarBtn();
        setNavBarTitle("会员");

        CustomerDto customerDto = getLoginUser();
        QRCodeImage = (ImageView) findViewById(R.id.memberQRCode);
        memberName = (TextView) findViewById(R.id.memberName);
        memberDate = (TextView) findViewById(R.id.memberDate);
        memberScore = (TextView) findViewById(R.id.memberScore);
        memberNum = (TextView) findViewById(R.id.memberNum);
        shareBtn = (Button) findViewById(R.id.shareBtn);

        showLoading();
        // Each field is shown only when it is non-empty. Any exception in this block, such as one
        // from a null field, is logged and skips all remaining steps, including the QR image.
        Api.memberInfo(this, customerDto.getLoginToken(), new ApiDefaultHandler<MemberDto>() {
            @Override
            public void onSuccess(Context context, MemberDto returnObject) {
                hideLoading();
                if (returnObject != null) {
                    try {
                        if(!returnObject.getName().equals("")) {
                            memberName.setText(returnObject.getName());
                        }
                        if(!returnObject.getExpireTime().equals("")) {
                            memberDate.setText(new SimpleDateFormat("MM/dd").format(returnObject.getExpireTime()));
                        }
                        if(!returnObject.getScore().equals("")) {
                            memberScore.setText("积分：" + returnObject.getScore() + "分");
                        }
                        if(!returnObject.getVirtualCardNum().equals("")) {
                            memberNum.setText(returnObject.getVirtualCardNum());
                        }
                        // The same card number becomes both the QR bitmap and the SMS text in
                        // code.
                        if(!returnObject.getVirtualCardNum().equals("")) {
                            bitmap = Global.createBitmap(returnObject.getVirtualCardNum());
                            code = returnObject.getVirtualCardNum();
                        }
                        // The plain QR is shown on screen, then a copy with the description drawn
                        // on it is compressed to FILE_PATH. A write failure is toasted and logged,
                        // and the on-screen code stays in place.
                        if (bitmap != null) {
                            QRCodeImage.setImageBitmap(bitmap);
                            try {
                                Global.compressAndGenImage(Global.drawNewBitmap(bitmap, description), FILE_PATH, 32);
                            } catch (IOException e) {
                                makeToast(e.getMessage() + "");
                                Global.errorLog(e);
                            }
                        }
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        shareBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shareBtn:
                // 分享按钮
                shareDialog = new ShareDialog(this);
                shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog.dismiss();
                    }
                });
                shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Items are told apart by their ItemText label, so these strings must
                        // match the labels ShareDialog supplies; an unmatched label only dismisses
                        // the dialog.
                        HashMap<String, Object> item = (HashMap<String, Object>)parent.getItemAtPosition(position);
                        if (item.get("ItemText").equals("微信好友")){
                            Platform.ShareParams sp = new Platform.ShareParams();
                            // WeChat receives the image file at FILE_PATH, while SMS gets only the
                            // card number as text. Both report back to this activity's listener
                            // methods.
                            sp.setShareType(Platform.SHARE_IMAGE);
                            sp.setTitle("智慧办公-会员分享");
                            sp.setImagePath(FILE_PATH);

                            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                            //回调信息
                            wechat.setPlatformActionListener(MemberActivity.this);
                            wechat.share(sp);

                        }else if (item.get("ItemText").equals("短信")){
                            Platform.ShareParams sp = new Platform.ShareParams();
                            sp.setTitle("智慧办公-会员分享");
                            sp.setText(code);
                            Platform shortMessage = ShareSDK.getPlatform(ShortMessage.NAME);
                            //回调信息
                            shortMessage.setPlatformActionListener(MemberActivity.this);
                            shortMessage.share(sp);

                        }
                        shareDialog.dismiss();
                    }
                });
                break;
        }
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only WeChat and SMS map to a success toast; completion on any other platform posts
        // nothing.
        if (platform.getName().equals(Wechat.NAME)){
            handler.sendEmptyMessage(2);
        }else if (platform.getName().equals(ShortMessage.NAME)){
            handler.sendEmptyMessage(3);
        }

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
            Global.errorLog(throwable);
            // The throwable's message travels in msg.obj and is appended to the failure toast.
            Message msg = new Message();
            msg.what = 6;
            msg.obj = throwable.getMessage();
            handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        handler.sendEmptyMessage(5);
    }
}
