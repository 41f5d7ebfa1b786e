/*
 * Shows the signed-in customer's account screen, where they can edit the nickname, open the
 * password screen and replace the head icon. initViews reads the customer once through
 * getLoginUser and fills the fields. That same customerDto supplies the login token for both API
 * calls, and it is written back with saveLoginUser after each change the server accepts. A new
 * icon comes from the camera or a picked image through startActivityForResult. onActivityResult
 * turns it into a Bitmap and shows it at once, then upload sends it as Base64 and, on success,
 * replaces the preview with the server copy.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.common.view.CircleImageView;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONError;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Base64;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MyInfoActivity extends BaseActivity {
    private RelativeLayout infoHead;
    private EditText nickNameEdit;
    private EditText infoMobileText;
    private Button infoPwd;
    private Button infoSaveBtn;
    /**
     * Holds the window of the most recently built photo-source dialog, so its gravity can be set
     * before it is shown.
     */
    private Window window;
    /**
     * Loaded once in initViews and shared by every handler below; its token authenticates both
     * requests, and edits to it persist only through saveLoginUser.
     */
    private CustomerDto customerDto;
    private CircleImageView circleImageView;
    private InputMethodManager inputManager;

    private final static File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    private static final int SELECT_CAMER = 0;
    private static final int SELECT_GALLERY = 1;
    /**
     * Request codes that tell onActivityResult whether a result came from the camera or from the
     * content picker; the values only need to differ from each other.
     */
    private static final int CAMERA_REQUEST_CODE = 222;
    private static final int PICTURE_REQUEST_CODE = 444;

    /**
     * Target side in pixels for getBitmap's subsampling, compared against both the width and the
     * height of the source.
     */
    private int mWH = 90;
    /**
     * Created anew for each result that is not cancelled, and hidden in upload's success handler.
     */
    private ProgressDialog mypDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setNavBarTitle("我的账户");
        setDefaultNavBarBtn();
        customerDto = getLoginUser();
        infoHead = (RelativeLayout) findViewById(R.id.infoHead);
        nickNameEdit = (EditText) findViewById(R.id.nickNameEdit);
        infoMobileText = (EditText) findViewById(R.id.infoMobileText);
        infoPwd = (Button) findViewById(R.id.infoPwd);
        circleImageView = (CircleImageView) findViewById(R.id.circleImageId);
        infoSaveBtn = (Button) findViewById(R.id.infoSaveBtn);

        // The checks below call equals and trim directly on the head icon, nickname and mobile, so
        // these fields are expected to be non-null, with an empty string meaning unset.
        if (!customerDto.getHeadIcon().equals("")) {
            BitmapUtil.decodeBitmap(customerDto.getHeadIcon(), 100, 100);
        }
        if (!customerDto.getNickname().trim().equals("")) {
            nickNameEdit.setText(customerDto.getNickname());
        }
        if (!customerDto.getMobile().trim().equals("")) {
            // Splits the number 3-4-rest, so 12345678901 shows as 123-4567-8901; this relies on
            // the mobile having at least seven characters.
            infoMobileText.setText(customerDto.getMobile().substring(0, 3) + "-" + customerDto.getMobile().substring(3, 7) + "-" + customerDto.getMobile().substring(7));
        }

        String headIcon = customerDto.getHeadIcon();
        if (!headIcon.equals("")) {
            // The listener overrides the loader's own display so it can rescale the bitmap before
            // setting it.
            BitmapUtil.loadImage("http://www.app-server.example/assets/api/" + headIcon, new ImageViewAware(circleImageView), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    ImageView imageView = (ImageView) view;
                    // The target passed to BitmapUtil.scaleX is half of the window width after
                    // subtracting Global.dip2px(this, 30); a 1080-pixel window with a result of 90
                    // gives (1080 - 90) / 2 = 495.
                    imageView.setImageBitmap(BitmapUtil.scaleX(loadedImage, (Global.getWindowWidth(MyInfoActivity.this) - Global.dip2px(MyInfoActivity.this, 30)) / 2));
                }
            });
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        infoHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item indexes map to which in the click handler: 0 opens the camera, 1 opens the
                // picker, and 2 only closes the dialog.
                final CharSequence[] items = {"拍照", "从手机相册选择", "取消"};
                // 创建弹出窗
                AlertDialog dialog = new AlertDialog.Builder(MyInfoActivity.this).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // With no output URI extra, the camera app returns only a small
                            // thumbnail in the result's data extra, which is what onActivityResult
                            // reads.
                            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                        } else if (which == 1) {
                            // GET_CONTENT limited to image types returns a content Uri in the
                            // result intent rather than a bitmap.
                            Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                            intentFromGallery.setType("image/*");
                            startActivityForResult(intentFromGallery, PICTURE_REQUEST_CODE);
                        }

                    }
                }).create();
                // Width is set to the screen's pixel width and height to a fixed 200 pixels;
                // gravity BOTTOM then pins the list to the foot of the screen, and all of this
                // happens before show.
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                params.width = dm.widthPixels;
                params.height = 200;
                dialog.getWindow().setAttributes(params);
                window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                dialog.show();
            }
        });

        infoPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyInfoActivity.this, UpdatePwdActivity.class);
                startActivity(intent);
            }
        });

        infoSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // The request is asynchronous; the nickname is saved locally and the screen
                // finishes only once the server accepts it.
                final String nickname = nickNameEdit.getText().toString();
                // The nickname is captured before the call, so the callback saves the text as it
                // was when the button was tapped, even if the field is edited while waiting.
                Api.changeNicknameAndEmail(MyInfoActivity.this, customerDto.getLoginToken(), nickname, new ApiDefaultHandler<Boolean>() {
                    @Override
                    public void onSuccess(Context context, Boolean returnObject) {
                        makeToast("修改成功");
                        customerDto.setNickname(nickname);
                        saveLoginUser(customerDto);
                        finish();
                    }
                });
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than cancel shows the upload progress dialog, but only RESULT_OK
        // goes on to read an image.
        if (resultCode != RESULT_CANCELED) {
            mypDialog = new ProgressDialog(this);
            //实例化
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            //设置进度条风格，风格为圆形，旋转的
            mypDialog.setTitle("头像上传中");
            //设置ProgressDialog 标题
            mypDialog.setMessage("正在上传头像，请稍等~");
            //设置ProgressDialog 提示信息
            mypDialog.setIndeterminate(false);
            //设置ProgressDialog 的进度条是否不明确
            mypDialog.setCancelable(true);
            //设置ProgressDialog 是否可以按退回按键取消
            mypDialog.show();

            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A non-null Uri is handled as a picked image whatever the request code; the
                    // camera branch runs only when the intent carries no Uri.
                    Uri uri = data.getData();
                    Bitmap bitmap = null;

                    // 从本地相册获取头像
                    if (uri != null) {
                        String imgPath = null;

                        ContentResolver cr = getContentResolver();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // Asks for the file-path column of the returned Uri; a null cursor or an
                        // empty one leaves imgPath null.
                        Cursor cursor = cr.query(uri, proj, null, null, null);
                        if (Build.VERSION.SDK_INT > 18 && requestCode == PICTURE_REQUEST_CODE) {
                            if (!TextUtils.isEmpty(imgPath) && imgPath.contains(":")) {
                                String imgIndex = imgPath.split(":")[1];
                                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "_id=?", new String[]{imgIndex}, null);
                            }
                        }
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(proj[0]);
                                imgPath = cursor.getString(columnIndex);
                                cursor.close();
                            }
                        }

                        // A file path lets getBitmap subsample while decoding; without one, the
                        // stream is decoded at full size, and a FileNotFoundException is logged
                        // and leaves bitmap null.
                        if (!TextUtils.isEmpty(imgPath)) {
                            bitmap = getBitmap(imgPath);
                        } else {
                            // 图库返回的 content Uri 没有文件路径时，直接读它的数据流
                            try {
                                bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
                            } catch (FileNotFoundException e) {
                                Global.errorLog(e);
                            }
                        }
                    } else if (requestCode == CAMERA_REQUEST_CODE) { // 从拍照获取头像
                        Bundle extras = data.getExtras();
                        // The capture result delivers its thumbnail under the data key; a missing
                        // or non-Bitmap value leaves bitmap null.
                        Object result = extras.get("data");
                        if (result != null && result instanceof Bitmap) {
                            bitmap = (Bitmap) result;
                        }
                    }

                    // Shows the chosen image before the upload finishes; a null bitmap here clears
                    // the view, and nothing is uploaded.
                    circleImageView.setImageBitmap(bitmap);

                    if (bitmap != null) {
                        upload(bitmap);
                    }
                }
            }
        }
    }

    /**
     * Sends the Base64 form of the bitmap with the login token; the server answers with a path,
     * which is appended to the asset base URL to fetch the stored icon.
     */
    public void upload(Bitmap bitmap){
        //将图片bitmap转为base64编码
        String imgBase64 = Base64.bitmapToBase64(bitmap);
        showLoading();
        Api.changeHeadIcon(MyInfoActivity.this, customerDto.getLoginToken(), imgBase64, new ApiDefaultHandler<String>() {
            @Override
            public void onSuccess(Context context, String returnObject) {
                // Hides the dialog that onActivityResult created, so mypDialog must already exist;
                // this holds when upload is reached from there.
                mypDialog.hide();
                makeToast("上传头像成功");

                BitmapUtil.loadImage("http://www.app-server.example/assets/api/" + returnObject, new ImageViewAware(circleImageView), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ImageView imageView = (ImageView) view;
                        imageView.setImageBitmap(BitmapUtil.scaleX(loadedImage, (Global.getWindowWidth(MyInfoActivity.this) - Global.dip2px(MyInfoActivity.this, 30)) / 2));
                    }
                });

                // Stores the returned path on the shared customer and persists it, so the next
                // initViews loads the new icon.
                customerDto.setHeadIcon(returnObject);
                saveLoginUser(customerDto);
            }

            @Override
            public void onErrors(Context context, List<JSONError> errors) {
                super.onErrors(context, errors);
                if (!customerDto.getHeadIcon().equals("")) {
                    BitmapUtil.decodeBitmap(customerDto.getHeadIcon(), 100, 100);
                }
                // Only the message of the first reported error is shown.
                makeToast(errors.get(0).getMessage());
            }
        });
    }

    private Bitmap getBitmap(String imgPath) {
        // Get bitmap through image path
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels; the flag is
        // cleared again before the real decode.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, newOpts);
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // Sample by the larger of the two side ratios
        int sample_size = w / mWH;
        // Uses the larger of the two side ratios. For a 3000 x 4000 image, w / mWH is 33 and h /
        // mWH is 44, so 44 is used; the decoder rounds that down to a power of two, 32, giving
        // about 93 x 125. Images under 90 pixels on both sides give 0, which BitmapFactory treats
        // as 1.
        if (sample_size < h / mWH)
            sample_size = h / mWH;
        newOpts.inSampleSize = sample_size;
        // Decode bitmap with inSampleSize set
        newOpts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, newOpts);

        return bitmap;
    }

}
