/*
 * Shows one project's parking page: the project title, the car-park rule text in a two-column
 * table, free spaces per floor, and the current parking order of the user's default plate.
 * onCreate reads the "projectId" extra, starts three asynchronous requests and only then calls
 * initViews, so each success callback depends on the views that initViews looks up being set
 * before it runs. Rule data arrives as one JSON string. getListForJson flattens it into "key:
 * value" lines with the raw floor array last, and showParkingRule splits that array off through
 * getListStringByArray into six fixed labels. The map icon and three image buttons each open
 * another screen, and a new intent only refreshes the default-plate order.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.parking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.JSONError;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingInfoDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderInfoDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineParkingActivity extends BaseActivity implements View.OnClickListener {
    private ParkingInfoDto parkingInfoDto;
    /**
     * Holds the last default-plate order returned by queryDefalutLicNumLic; each successful
     * refresh replaces it.
     */
    private ParkingOrderInfoDto parkingOrderInfoDto;
    private ImageView carlicmanager, mypayfree, navScan, myparkingorder;
    /**
     * Reused for every navigation in onClick; only the most recent launch intent is kept.
     */
    private Intent intent;
    private TextView totalParking, floor, floorValue, b1, b1Value, b2, b2Value, parkingTitle;
    private TableLayout tableLayout;
    private final int WC = TableRow.LayoutParams.WRAP_CONTENT;
    private final int FP = TableRow.LayoutParams.FILL_PARENT;
    private ImageLoader imageLoader;
    /**
     * Sent with the project-title request; set once in onCreate and not changed by onNewIntent.
     */
    private String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_parking);
        imageLoader = ImageLoaderFactory.create(this);
        // The launch intent must carry extras with a "projectId" string; getExtras() returns null
        // when there are none, and this line then throws.
        projectId = getIntent().getExtras().getString("projectId");
        queryProjectInfo();
        queryParkingInfo();
        queryDefalutLicNumLic();
        initViews();
        // Listeners must follow initViews, since initListeners uses the image views it assigns.
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("我的停车场");
        navScan = (ImageView) findViewById(R.id.navScan) ;
        // The shared navigation-bar button is turned into a visible map icon here, and onClick
        // routes it to ParkingMapActivity.
        navScan.setImageResource(R.drawable.icon_map);
        navScan.setVisibility(View.VISIBLE);
        carlicmanager = (ImageView) findViewById(R.id.carlicmanager);
        mypayfree = (ImageView) findViewById(R.id.mypayfree);
        myparkingorder = (ImageView) findViewById(R.id.myparkingorder);
        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        totalParking = (TextView) findViewById(R.id.totalParking);
        floor = (TextView) findViewById(R.id.floor);
        floorValue = (TextView) findViewById(R.id.floorValue);
        b1 = (TextView) findViewById(R.id.b1);
        b1Value = (TextView) findViewById(R.id.b1Value);
        b2 = (TextView) findViewById(R.id.b2);
        b2Value = (TextView) findViewById(R.id.b2Value);
        parkingTitle = (TextView) findViewById(R.id.parkingTitle);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        carlicmanager.setOnClickListener(this);
        mypayfree.setOnClickListener(this);
        myparkingorder.setOnClickListener(this);
        navScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view id not listed does nothing; each case opens its screen with no extras.
        switch (v.getId()) {
            case R.id.carlicmanager:
                intent = new Intent(this, ManagerCarLicActivity.class);
                startActivity(intent);
                break;
            case R.id.mypayfree:
                intent = new Intent(this, MyCarPayFreeActivity.class);
                startActivity(intent);
                break;
            case R.id.navScan:
                intent = new Intent(this, ParkingMapActivity.class);
                startActivity(intent);
                break;
            case R.id.myparkingorder:
                intent = new Intent(this, MyParkingOrderActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the default-plate order is fetched again; the title, rule table and floor labels
        // keep what onCreate loaded, and the new intent's extras are not read.
        queryDefalutLicNumLic();
    }

    public String getPictureUrl(ParkingInfoDto parkingInfoDto) {
        // Appends the DTO's charge-picture path directly to a fixed upload base address with no
        // separator or encoding, so the path must already be relative to that base.
        String pictureUrl = "http://www.building-portal.example/Ibuilding/assets/api/upload/" + parkingInfoDto.getChargePicUrl();
        return pictureUrl;
    }

    public void queryProjectInfo() {
        showLoading();
        Api.queryProjectInfo(this, getLoginUser().getLoginToken(), projectId, new ApiDefaultHandler<ProjectDto>() {
            @Override
            public void onSuccess(Context context, ProjectDto returnObject) throws IOException {
                parkingTitle.setText(returnObject.getTitle());
            }
        });
    }

    public void queryParkingInfo() {
        showLoading();
        Api.queryParkingInfo(this, getLoginUser().getLoginToken(), new ApiDefaultHandler<ParkingInfoDto>() {
            @Override
            public void onSuccess(Context context, ParkingInfoDto returnObject) throws IOException {
                // Builds the table and floor labels on each success, so calling queryParkingInfo
                // again adds rows rather than replacing them.
                showParkingRule(returnObject);
            }
        });
    }

    public void showParkingRule(ParkingInfoDto parkingInfoDto) throws IOException {
        // The count is turned into text by string concatenation.
        totalParking.setText(parkingInfoDto.getAllParkingNum()+"");
        String showPaybill = parkingInfoDto.getData();
        // getListForJson returns null on malformed JSON, and the rules are then left empty.
        List carList = getListForJson(showPaybill);
        if (carList == null) {
            return;
        }
        int carListIndex = 0;
        // For {"A":"1","B":"2","floorSpaceLeft":[{"floorName":"B1","leftNum":"5"}]} the list is
        // "A: 1" and "B: 2" in some order, then the array text. The array yields ["B1","5"], so
        // floor shows B1, floorValue shows 5, and the b1/b2 labels are blank. Without
        // "floorSpaceLeft" the last element is an ordinary line: JSONArray parsing fails,
        // floorList is null, and that line stays in the table.
        if (carList.size() > 0) {
            // The last entry is parsed as the per-floor array. Fixed labels with no matching floor
            // are left blank.
            List floorList = getListStringByArray(carList.get(carList.size() - 1).toString());
            if (floorList != null) {
                // Dropping the array entry keeps it out of the two-column table built below.
                carList.remove(carList.get(carList.size() - 1));
                setFloorText(floor, floorList, 0);
                setFloorText(floorValue, floorList, 1);
                setFloorText(b1, floorList, 2);
                setFloorText(b1Value, floorList, 3);
                setFloorText(b2, floorList, 4);
                setFloorText(b2Value, floorList, 5);
            }
        }
        int p;
        // Odd counts are rounded up so the last row still gets two cells; e.g. three lines give p
        // = 4, so there are two rows and the fourth cell is blank.
        if (carList.size() % 2 != 0) {
            p = carList.size() + 1;
        } else {
            p = carList.size();
        }
        for (int i = 0; i < p / 2; i++) {
            TableRow tableRow = new TableRow(this);
            for (int j = 0; j < 2; j++) {
                TextView tv = new TextView(this);
                tv.setTextColor(Color.parseColor("#000000"));
                if (carListIndex < carList.size()) {
                    tv.setText(carList.get(carListIndex).toString());
                    carListIndex = carListIndex + 1;
                } else {
                    tv.setText("");
                }
                // Each cell gets a fixed 350 by 60 pixel size, independent of screen density and
                // text length.
                tableRow.addView(tv, new TableRow.LayoutParams(350, 60));
            }
            // Rows are appended to whatever the table already holds; nothing here clears it first.
            tableLayout.addView(tableRow);
        }
    }

    private void setFloorText(TextView tv, List list, int index) {
        // Indexes past the end of the list show an empty string instead of throwing.
        tv.setText(index < list.size() ? list.get(index).toString() : "");
    }

    public void queryDefalutLicNumLic() {
        showLoading();
        Api.getDefaultParkingInfo(this, getLoginUser().getLoginToken(), new ApiDefaultHandler<ParkingOrderInfoDto>() {
            @Override
            public void onSuccess(Context context, ParkingOrderInfoDto returnObject) throws IOException {
                parkingOrderInfoDto = returnObject;
                ((TextView) findViewById(R.id.licenseNum)).setText(parkingOrderInfoDto.getLicenseNum());
                // A non-null external order id on the response is taken to mean the plate is
                // currently parked. Otherwise placeholders are shown and the total is set to a
                // bare "0" with no currency suffix.
                if (returnObject.getHikVisionOrderId() != null) {
                    ((TextView) findViewById(R.id.parkingTime)).setText(parkingOrderInfoDto.getParkingTime());
                    ((TextView) findViewById(R.id.total)).setText(parkingOrderInfoDto.getTotal() + "元");
                } else {
                    ((TextView) findViewById(R.id.parkingTime)).setText("暂无");
                    ((TextView) findViewById(R.id.total)).setText("0");
                    makeToast("没有停车信息");
                }
            }
            @Override
            public void onErrors(Context context, List<JSONError> errors) {
                // The default error handling runs first. Then all three order fields are reset to
                // placeholders, so values left from an earlier refresh are cleared.
                super.onErrors(context, errors);
                ((TextView) findViewById(R.id.licenseNum)).setText("暂无");
                ((TextView) findViewById(R.id.parkingTime)).setText("暂无");
                ((TextView) findViewById(R.id.total)).setText("0");
                makeToast("暂无默认车牌");
            }
        });
    }

    public List<String> getListStringByArray(String showString) {
        List<String> carList = new ArrayList<String>();
        try {
            // Each element must be a JSON object, or the cast below throws. Because every
            // Exception is caught, the whole result then becomes null rather than partial.
            JSONArray arr = new JSONArray(showString);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                // Each floor adds two entries, name then free count, and optString gives "" for a
                // missing key. For example, floors B1/5 and B2/0 give ["B1","5","B2","0"], which
                // fills floor, floorValue, b1 and b1Value.
                carList.add(obj.optString("floorName"));
                carList.add(obj.optString("leftNum"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            carList = null;
        }
        return carList;
    }

    /**
     * Returns one "key: value" string per top-level key other than "floorSpaceLeft", then that
     * key's raw value, if present, as the last element. The order of the other keys follows JSONObject
     * iteration, which is not guaranteed.
     */
    public List getListForJson(String showString) {
        List<String> carList = new ArrayList<String>();
        List<String> floorSpaceLeft = new ArrayList<String>();
        try {
            // A malformed string throws JSONException here, and the method returns null instead of
            // a partial list.
            JSONObject jsonObj = new JSONObject(showString);
            Iterator keys = jsonObj.keys();//返回一个 String 对象的迭代器，其中的是此 JSONObject 的键。
            while (keys.hasNext()) {
                String key = keys.next().toString();
                // getString turns non-string values, including the floor array, into their JSON
                // text, which is why the array can later be re-parsed from the list.
                String value = jsonObj.getString(key);//键值
                if (!key.equals("floorSpaceLeft")) {
                    carList.add(key + ": " + value);
                } else {
                    // Keys in a JSONObject are unique, so this list holds at most one value.
                    floorSpaceLeft.add(value);
                }
            }
            // Nothing is appended when "floorSpaceLeft" is absent.
            if (!floorSpaceLeft.isEmpty()) {
                carList.add(floorSpaceLeft.get(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            carList = null;
        }
        return carList;
    }

}
