/*
 * Collects a repair request made of the logged-in user's nickname and mobile, a free-text
 * description and any photos. Photos return through onActivityResult, either as a thumbnail bitmap
 * in the extras or as a Uri resolved to a file path and downsampled by getBitmap. Each photo goes
 * both to the grid through showPhoto and to imageStrDtoList through addPicture. Submitting
 * serializes a RePairDto with Jackson and posts it; a true reply shows a toast and finishes.
 * rePairDtos backs the grid and ends with a "camera" placeholder, while imageStrDtoList holds only
 * the pictures to upload.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.index;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index.RePairAdpter;
import com.melvobex.android.greenland.iwork.app.component.common.view.NoScrollGridView;
import com.melvobex.android.greenland.iwork.app.component.fragment.NavBarFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ImageStrDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.RePairDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RepairActivity extends BaseActivity implements View.OnClickListener {

    private NavBarFragment navBarFragment;
    private TextView navBarTitle;

    private EditText editRepair;
    private NoScrollGridView rePairGridViews;

    /**
     * Grid entries are the photos in the order added, followed by one entry named "camera" that
     * showPhoto keeps last.
     */
    private List<RePairDto> rePairDtos = new ArrayList<>();
    /**
     * Holds one Base64 PNG per added photo; this same list object is attached to the request on
     * submit.
     */
    private List<ImageStrDto> imageStrDtoList = new ArrayList<>();
    private RePairDto rePairDto;
    private ImageStrDto imageStrDto;

    private RePairAdpter rePairAdpter;
    private ImageView submit;

    private TextView rePairpeople, rePairMobile;

    private static final int PICTURE_REQUEST_CODE = 444;

    private String imagestr = null;

    private static final int CAMERA_REQUEST_CODE = 222;
    /**
     * Target edge size in pixels; getBitmap divides image sizes by it to choose the sample size.
     */
    private int mWH = 90;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setNavBarTitle("报修");
        setDefaultNavBarBtn();
        editRepair = (EditText) findViewById(R.id.editRepair);
        submit = (ImageView) findViewById(R.id.rePairsubmit);
        rePairpeople = (TextView) findViewById(R.id.rePairPeople);
        rePairMobile = (TextView) findViewById(R.id.rePairMobile);
        navBarFragment = (NavBarFragment) fragmentManager.findFragmentById(R.id.navBarFragment);
        navBarFragment.getView().setBackgroundColor(Color.parseColor("#2095f2"));
        navBarTitle = (TextView) findViewById(R.id.navBarTitle);
        navBarTitle.setTextColor(Color.parseColor("#ffffff"));
        rePairGridViews = (NoScrollGridView) findViewById(R.id.rePairGridViews);
        navBarFragment.getView().setBackgroundColor(Color.parseColor("#2095f2"));
        // The list starts empty, so the first call seeds it with the single "camera" entry and
        // attaches the adapter.
        if (rePairDtos.size() == 0) {
            rePairDto=new RePairDto();
            rePairDto.setName("camera");
            rePairDtos.add(rePairDto);
            rePairAdpter = new RePairAdpter(rePairDtos, this);
            rePairGridViews.setVisibility(View.VISIBLE);
            rePairGridViews.setAdapter(rePairAdpter);
        }
        // The submitted name and phone are read back from these two views, so what they show is
        // what is sent.
        rePairpeople.setText(getLoginUser().getNickname() + "");
        rePairMobile.setText(getLoginUser().getMobile() + "");
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rePairsubmit:
                rePairDto = new RePairDto();
                rePairDto.setName(rePairpeople.getText().toString());
                rePairDto.setPhone(rePairMobile.getText().toString());
                String description=editRepair.getText().toString();
                // Trimming makes a description of only spaces count as empty, so nothing is sent
                // and a toast asks for content.
                if(description==null||"".equals(description.trim())){
                    makeToastShort("请填写保修内容或建议");
                }else {
                    rePairDto.setDescription(editRepair.getText().toString());
                    rePairDto.setRepairPicList(imageStrDtoList);
                    ObjectMapper objectMapper = new ObjectMapper();
                    String json = null;
                    try {
                        json = objectMapper.writeValueAsString(rePairDto);
                    } catch (JsonProcessingException e) {
                        Global.errorLog(e);
                    }
                    submitRePair(json);
                    }

                break;
        }
    }

    public void takePhoto() {
        // This action is the camera capture intent. With no output Uri supplied, the camera
        // returns only a small thumbnail in the "data" extra, which the no-Uri branch of
        // onActivityResult reads.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * Adds the photo to the pictures submitted with the request, as Base64 PNG.
     */
    private void addPicture(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Base64.DEFAULT inserts line breaks into the encoded text.
        imagestr = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        imageStrDto = new ImageStrDto();
        imageStrDto.setImageStr(imagestr);
        imageStrDtoList.add(imageStrDto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results for CAMERA_REQUEST_CODE that carry a data intent.
        if (requestCode == CAMERA_REQUEST_CODE && data != null) {
            Uri uri = data.getData();
            // A missing Uri means the camera put a thumbnail Bitmap in the extras rather than a
            // file reference.
            if (uri == null) {
                //use bundle to get data
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap bitmap = (Bitmap) bundle.get("data"); // get bitmap
                    showPhoto(bitmap);
                    addPicture(bitmap);
                }

            } else {
                String pathImg = null;
                ContentResolver contentResolver = this.getContentResolver();
                String[] projection = new String[] { MediaStore.Images.Media.DATA };
                // Asks the content resolver for the DATA column, which is the file path behind the
                // Uri; that path is then decoded with downsampling.
                Cursor cursor = contentResolver.query(uri, projection, null, null, null);
                if(Build.VERSION.SDK_INT > 18){

                    if(requestCode == PICTURE_REQUEST_CODE && !TextUtils.isEmpty(pathImg) && pathImg.contains(":")){

                        String id = pathImg.split(":")[1];

                        cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

                                projection, MediaStore.Images.Media._ID + "=?", new String[]{id}, null);

                    }

                }

                // Images that arrive by Uri are shown and added to imageStrDtoList as Base64 PNG,
                // so they are submitted.
                if(cursor != null && cursor.moveToFirst()){

                    int column_index = cursor.getColumnIndex(projection[0]);

                    pathImg = cursor.getString(column_index);

                    //here you got your selected real image and show according to your need

                    Bitmap bitmap = getBitmap(pathImg);

                    showPhoto(bitmap);

                    // decodeFile returns null when the path cannot be decoded, and such a result
                    // is not added to the upload list.
                    if (bitmap != null) {
                        addPicture(bitmap);
                    }

                    cursor.close();

                }

                if(!TextUtils.isEmpty(pathImg))

                    getBitmap(pathImg);

            }
        }


    }

    /**
     * Swaps the trailing "camera" entry for the new photo, then re-adds a fresh placeholder, so
     * [camera] becomes [photo1, camera] and then [photo1, photo2, camera]. The list must be
     * non-empty, since its last element is read first. The adapter is rebuilt on each call.
     */
    public void showPhoto(Bitmap bitmap) {
        rePairDtos.remove(rePairDtos.get(rePairDtos.size() - 1));
        rePairDto = new RePairDto();
        rePairDto.setReBitmap(bitmap);
        rePairDto.setName("");
        rePairDtos.add(rePairDto);
        rePairDto = new RePairDto();
        rePairDto.setName("camera");
        rePairDtos.add(rePairDto);
        rePairAdpter = new RePairAdpter(rePairDtos, this);
        rePairGridViews.setAdapter(rePairAdpter);
    }

    /**
     * Reads the image size first, then decodes with a sample size that shrinks the larger side
     * toward mWH. For a 4000 by 3000 image, 4000/90 = 44 and 3000/90 = 33, so inSampleSize is 44,
     * which BitmapFactory rounds down to 32, giving about 125 by 94 pixels. Images under 90 pixels
     * give 0, which the decoder treats as 1.
     */
    private Bitmap getBitmap(String path){

        BitmapFactory.Options opts = new BitmapFactory.Options();

        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels.
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path,opts);

        int width = opts.outWidth;

        int height = opts.outHeight;

        int scaleWidth = width/ mWH;

        int scaleHeight = height/ mWH;

        int scale = 1;

        if(scaleWidth>=scaleHeight){

            scale=scaleWidth;

        }else {

            scale=scaleHeight;

        }

        opts.inSampleSize = scale;

        opts.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path,opts);

        return bitmap;

    }

    private void submitRePair(String repairJson) {
        showLoading();
        // The request is authorized with the logged-in user's token and carries the JSON built in
        // onClick.
        Api.submitRePair(this, getLoginUser().getLoginToken(), repairJson, new ApiDefaultHandler<Boolean>() {
            @Override
            public void onSuccess(Context context, Boolean aBoolean) throws IOException {
                // Only a true reply closes the form; false leaves it open with the entered data so
                // it can be sent again.
                if (aBoolean) {
                    makeToast("提交成功");
                    finish();
                } else {
                    makeToast("提交失败");
                }
            }
        });
    }

    /**
     * Replaces the base back button with a custom drawable whose tap simply finishes this screen.
     */
    @Override
    protected void setDefaultNavBarBtn() {
        ImageView navLeftBtn = new ImageView(this);
        navLeftBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_returnxx));
        RelativeLayout leftView = setNavBarLeftBtn(navLeftBtn);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
