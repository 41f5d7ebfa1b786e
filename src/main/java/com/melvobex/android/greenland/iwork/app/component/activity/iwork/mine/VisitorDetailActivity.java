/*
 * Shows one visitor invitation, passed in as a VisitRecordDto, turns its invitation code into a QR
 * image and lets the user share it by WeChat or SMS through ShareSDK. onCreate first picks a
 * timestamped JPEG path, on external storage when it is mounted or in the app files folder
 * otherwise, and creates the folder. After filling the views it draws the QR code with a
 * visit-date caption and writes the compressed image to that path, which the WeChat share later
 * attaches. ShareSDK result callbacks are turned into messages for a Handler, which shows the
 * matching toast.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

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
import com.melvobex.android.greenland.iwork.app.dto.iwork.VisitRecordDto;
import com.melvobex.android.greenland.iwork.app.util.Global;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class VisitorDetailActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {
    private TextView visitorDetailName;
    private TextView visitorDetailPhone;
    private TextView visitorDetailCount;
    private TextView visitorDetailDate;
    private TextView visitorDetailReason;
    private TextView visitorDetailVisitedName;
    private TextView visitorDetailVisitCode;
    private ImageView visitorDetailQRCode;
    private TextView visitorDetailVisitedStatus;
    private Button visitorDetailShare;

    private VisitRecordDto visitRecordDto;
    private String code;

    /**
     * Static, so it holds the path set by the most recently created instance; each onCreate
     * assigns a new name made of "op_", a yyyyMMddHHmmss stamp and ".jpg".
     */
    private static String FILE_PATH;
    private String destDirPath;
    ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_detail);

        // ShareSDK must be initialised before the share dialog looks up a platform.
        ShareSDK.initSDK(this);

        // External storage is used only when it is mounted and its root exists; otherwise the
        // app's internal files folder is used, with the same officeplus subfolder in both cases.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
            FILE_PATH = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/officeplus/op_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) +".jpg";
            destDirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/officeplus/";

        } else {
            FILE_PATH = getApplication().getFilesDir().getAbsolutePath()
                    + "/officeplus/op_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) +".jpg";
            destDirPath = getApplication().getFilesDir().getAbsolutePath()
                    + "/officeplus/";
        }

        // mkdirs creates the whole folder chain so compressAndGenImage has a folder to write into;
        // its boolean result is not checked.
        File destDir = new File(destDirPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        initViews();
        initListeners();

        // The extra must be present, since every following line dereferences visitRecordDto.
        visitRecordDto = (VisitRecordDto) getIntent().getSerializableExtra("visitRecordDto");
        code = visitRecordDto.getInvitationCode();
        visitorDetailName.setText(visitRecordDto.getName());
        // Splits the phone number into groups of 3, 4 and the rest, e.g. "12345678901" becomes
        // "123-4567-8901"; the number needs at least 7 characters or substring throws.
        visitorDetailPhone.setText(visitRecordDto.getVisitorPhone().substring(0, 3) + "-" + visitRecordDto.getVisitorPhone().substring(3, 7) + "-" + visitRecordDto.getVisitorPhone().substring(7));
        visitorDetailCount.setText(visitRecordDto.getNumber() + "人");
        visitorDetailDate.setText(new SimpleDateFormat("yyyy年MM月dd日").format(visitRecordDto.getVisitTime()));
        visitorDetailReason.setText(visitRecordDto.getVisitTypeStr());
        visitorDetailVisitedName.setText(visitRecordDto.getVisitorName());
        visitorDetailVisitCode.setText("邀请码：" + code);
        visitorDetailVisitedStatus.setText(visitRecordDto.getVisitStatusStr());

        // 生成二维码
        Bitmap bitmap = Global.createBitmap(visitRecordDto.getInvitationCode());
        // When no bitmap is produced, the QR view stays empty and nothing is written to FILE_PATH.
        if (bitmap != null) {
            visitorDetailQRCode.setImageBitmap(bitmap);
            try {
                // The image that gets shared is the QR code with a caption holding the visit date
                // and an instruction, compressed into FILE_PATH.
                Bitmap bitmapWithWords = Global.drawNewBitmap(bitmap, "请于" + new SimpleDateFormat("yyyy年MM月dd日").format(visitRecordDto.getVisitTime()) + "\n在本地前台扫描该二维码或输入号码取卡");
                Global.compressAndGenImage(bitmapWithWords,FILE_PATH,35);
            } catch (IOException e) {
                // A write failure is only toasted and logged; the rest of the screen still shows.
                makeToast(""+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setNavBarTitle("访客详情");
        setDefaultNavBarBtn();
        visitorDetailName = (TextView) findViewById(R.id.visitorDetailName);
        visitorDetailPhone = (TextView) findViewById(R.id.visitorDetailPhone);
        visitorDetailCount = (TextView) findViewById(R.id.visitorDetailCount);
        visitorDetailDate = (TextView) findViewById(R.id.visitorDetailDate);
        visitorDetailReason = (TextView) findViewById(R.id.visitorDetailReason);
        visitorDetailVisitedName = (TextView) findViewById(R.id.visitorDetailVisitedName);
        visitorDetailVisitCode = (TextView) findViewById(R.id.visitorDetailVisitCode);
        visitorDetailQRCode = (ImageView) findViewById(R.id.visitorDetailQRCode);
        visitorDetailVisitedStatus = (TextView) findViewById(R.id.visitorDetailVisitedStatus);
        visitorDetailShare = (Button) findViewById(R.id.visitorDetailShare);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        visitorDetailShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.visitorDetailShare:
                // A new dialog is built on every tap; its item listener picks the platform by each
                // item's "ItemText" label.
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
                        HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                        // Items are HashMaps keyed by "ItemText"; only the WeChat and SMS labels
                        // start a share, and any other item just closes the dialog.
                        if (item.get("ItemText").equals("微信好友")) {
                            Platform.ShareParams sp = new Platform.ShareParams();
                            // WeChat shares the generated image file, with the invitation code as
                            // its text.
                            sp.setShareType(Platform.SHARE_IMAGE);
                            sp.setTitle("智慧办公-访客详情");  //分享标题
                            sp.setText(code);   //分享文本
                            sp.setImagePath(FILE_PATH);

                            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                            wechat.setPlatformActionListener(VisitorDetailActivity.this);
                            wechat.share(sp);
                        } else if (item.get("ItemText").equals("短信")) {
                            // SMS sends only the invitation code as text, with no image attached.
                            Platform.ShareParams sp = new Platform.ShareParams();
                            sp.setTitle("智慧办公-会员分享");
                            sp.setText(code);
                            Platform shortMessage = ShareSDK.getPlatform(ShortMessage.NAME);
                            shortMessage.setPlatformActionListener(VisitorDetailActivity.this);
                            shortMessage.share(sp);
                        }
                        shareDialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Created together with the activity, so it runs on the thread that created the activity.
     * Codes: 2 is a finished WeChat share, 3 a finished SMS share, 5 a cancel, and 6 a failure
     * with the error text in obj.
     */
    Handler handler = new Handler() {
        @Override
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

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Completions are told apart by platform name; a completion from any other platform sends
        // no message.
        if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(ShortMessage.NAME)) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Global.errorLog(throwable);
        // The throwable's message goes in obj so that the failure toast can show it.
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }
}
