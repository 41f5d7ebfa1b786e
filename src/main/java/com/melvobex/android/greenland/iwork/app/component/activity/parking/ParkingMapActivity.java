/*
 * Shows the parking lot's map picture. onCreate sets up the layout, the image loader and the
 * views, then asks the server for the parking info using the logged-in user's token. On success,
 * the picture named by chargePicUrl is loaded into the image view, or a "no map" text is shown
 * when the reply carries no picture.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.parking;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingInfoDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

/**
 * 停车场地图：显示停车场的图片（ParkingInfoDto.chargePicUrl）。
 */
public class ParkingMapActivity extends BaseActivity {

    private CubeImageView parkingMapImage;
    private TextView noneParkingMap;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_map);
        // Created before queryParkingInfo, so the success callback always has a loader to pass to
        // loadImage.
        imageLoader = ImageLoaderFactory.create(this);
        // Must follow setContentView, since initViews looks up views in that layout.
        initViews();
        queryParkingInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("停车场地图");
        parkingMapImage = (CubeImageView) findViewById(R.id.parkingMapImage);
        noneParkingMap = (TextView) findViewById(R.id.noneParkingMap);
    }

    public void queryParkingInfo() {
        showLoading();
        // The token comes from the logged-in user kept by BaseActivity, and the reply is handled
        // in onSuccess below.
        Api.queryParkingInfo(this, getLoginUser().getLoginToken(), new ApiDefaultHandler<ParkingInfoDto>() {
            @Override
            public void onSuccess(Context context, ParkingInfoDto returnObject) {
                // A null reply and an empty picture path both mean there is no map, so the
                // placeholder text is made visible and no image load starts.
                if (returnObject == null || StringUtil.isEmpty(returnObject.getChargePicUrl())) {
                    noneParkingMap.setVisibility(View.VISIBLE);
                    return;
                }
                // Same upload path as MineParkingActivity.getPictureUrl.
                parkingMapImage.loadImage(imageLoader,
                        "http://www.building-portal.example/Ibuilding/assets/api/upload/" + returnObject.getChargePicUrl());
            }
        });
    }
}
