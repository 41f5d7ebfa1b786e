/*
 * Lists the user's plates that have parking fees and lets the user tap rows to toggle them into a
 * selection. It shows the running sum and hands the selection to CarPayFreeActivity. onCreate
 * starts the fee-list request, and parkingOrderInfoDtos stays null until that request succeeds;
 * row taps and popup additions both use that same list. selectedPayLicNumDtos is the single source
 * for the sum: every toggle recomputes allMoney from it and writes it into the total view, and the
 * pay button reads the amount back from that view's text. A bottom popup takes a typed plate, asks
 * the server for it and appends any match to the list, rebuilding the adapter.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.parking;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.parking.MyCarPayFreeAdapter;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderInfoDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.SelectedPayLicNumDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCarPayFreeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout addfreecarlic;
    private ImageView quzhifu;
    private TextView total;
    /**
     * Recomputed from scratch on each toggle; null until the first row tap.
     */
    private Double allMoney;
    private MyCarPayFreeAdapter myCarPayFreeAdapter;
    private Intent intent;
    private ListView listviewParkingPay;
    /**
     * Backs the list adapter, so a row position is an index into this list.
     */
    private List<ParkingOrderInfoDto> parkingOrderInfoDtos;
    private ParkingOrderInfoDto parkingOrderInfoDto;
    /**
     * Plates currently chosen for payment, at most one entry per plate number as matched by
     * getSelectedPayLicNum.
     */
    private List<SelectedPayLicNumDto> selectedPayLicNumDtos;
    private SelectedPayLicNumDto selectedPayLicNumDto;
    /**
     * Reassigned to the button of the newest popup each time showPopwindow runs.
     */
    private Button addParkingLic ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_payfree);
        addfreecarlic = (LinearLayout) findViewById(R.id.addfreecarlic);
        addfreecarlic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates and shows a new popup.
                showPopwindow();
            }
        });
        listviewParkingPay = (ListView) findViewById(R.id.listviewParkingPay);
        showLoading();
        Api.queryPayLicNum(this, getLoginUser().getLoginToken(), new ApiDefaultHandler<List<ParkingOrderInfoDto>>() {
            @Override
            public void onSuccess(Context context, List<ParkingOrderInfoDto> returnObject) throws IOException {
                parkingOrderInfoDtos = returnObject;
                // An empty list leaves the adapter unset and only shows a message.
                if (returnObject.size() > 0) {
                    showPayLicNum(parkingOrderInfoDtos);
                } else {
                    makeToast("暂无付费车牌");
                }
            }
        });
        if (allMoney == null) {
            ;
        }
        // Must exist before the pay button or a row can be tapped, since both read it.
        selectedPayLicNumDtos = new ArrayList<>();
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("费用查询");
        quzhifu = (ImageView) findViewById(R.id.quzhifu);
        total = (TextView) findViewById(R.id.total);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        quzhifu.setOnClickListener(this);
        listviewParkingPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with parkingOrderInfoDtos because the adapter is built from
                // that same list.
                selectPayLicNum(parkingOrderInfoDtos.get(position));
            }
        });
    }

    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window: 0.3 while the popup is open, restored to 1 by the
        // dismiss listener below.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void showPopwindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popwindow = inflater.inflate(R.layout.fragment_mycar_dialog, null);
        final PopupWindow window = new PopupWindow(popwindow, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focus lets the popup's text field receive typed input and the soft keyboard.
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored to the window of the addfreecarlic view, the popup appears at the bottom edge
        // with no offset.
        window.showAtLocation((View) findViewById(R.id.addfreecarlic), Gravity.BOTTOM, 0, 0);
        backgroundAlpha((float) 0.3);
        ImageView mycarclose = (ImageView) popwindow.findViewById(R.id.mycarclose);
        final TextView inPutLic = (TextView) popwindow.findViewById(R.id.inPutLic);
        addParkingLic = (Button) popwindow.findViewById(R.id.addParkingLic);
        mycarclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        addParkingLic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String licenseNums = inPutLic.getText().toString();
                // Only the exact empty string is rejected; a value made of spaces still goes to
                // the server.
                if(!inPutLic.getText().toString().equals("")){
                Api.getAddParkingInfo(MyCarPayFreeActivity.this, getLoginUser().getLoginToken(), licenseNums, new ApiDefaultHandler<ParkingOrderInfoDto>() {
                    @Override
                    public void onSuccess(Context context, ParkingOrderInfoDto returnObject) throws IOException {
                        parkingOrderInfoDto = returnObject;
                        // A null plate in the reply means the car park has no such plate, so the
                        // list is left untouched and a message is shown.
                        if (parkingOrderInfoDto.getLicenseNum() != null) {
                            // Appending and then rebuilding the adapter shows the new row at the
                            // end. Adding a plate already listed gives a second row, and both rows
                            // toggle the same selection entry because matching is by plate number.
                            parkingOrderInfoDtos.add(parkingOrderInfoDto);
                            showPayLicNum(parkingOrderInfoDtos);
                        } else {
                            makeToast("停车场暂无此车牌");
                        }
                    }
                });
                }else{
                    makeToast("请输入付费车牌号");
                }
                // The popup closes right after the request starts, whether or not input was given;
                // the reply is handled later.
                window.dismiss();
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quzhifu:
                // An empty selection blocks navigation. This also guarantees that selectPayLicNum
                // has already written a number into the total view before it is parsed below.
                if (selectedPayLicNumDtos.size() <= 0) {
                    makeToast("请选择付费的车牌");
                } else {
                    intent = new Intent(this, CarPayFreeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedPayLicNumDtos", (Serializable) selectedPayLicNumDtos);
                    // The amount sent is parsed back from the text written by selectPayLicNum;
                    // e.g. "12.5" becomes 12.5.
                    bundle.putDouble("total", Double.parseDouble(total.getText() + ""));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
    }

    public void showPayLicNum(List<ParkingOrderInfoDto> parkingOrderInfoDtos) {
        // A new adapter is created on each call rather than updating the old one; later
        // notifyDataSetChanged calls go to this newest adapter.
        myCarPayFreeAdapter = new MyCarPayFreeAdapter(parkingOrderInfoDtos, this);
        listviewParkingPay.setAdapter(myCarPayFreeAdapter);
    }

    /**
     * Puts the plate's fee into the selection, or takes it out when it is there already, and shows
     * the sum of the selected fees.
     */
    public void selectPayLicNum(ParkingOrderInfoDto parkingOrderInfoDto) {
        // Example: with fees 5.0 and 7.5 selected, the view shows "12.5". Tapping the 5.0 plate
        // again removes it and the view shows "7.5"; removing the last one shows "0.0".
        selectedPayLicNumDto = getSelectedPayLicNum(parkingOrderInfoDto.getLicenseNum());
        if (selectedPayLicNumDto != null) {
            // Removal uses the instance returned by the lookup, so it drops exactly the matched
            // entry.
            selectedPayLicNumDtos.remove(selectedPayLicNumDto);
        } else {
            selectedPayLicNumDto = new SelectedPayLicNumDto();
            selectedPayLicNumDto.setLicenseNum(parkingOrderInfoDto.getLicenseNum());
            selectedPayLicNumDto.setTotal(parkingOrderInfoDto.getTotal());
            selectedPayLicNumDto.setParkingTime(parkingOrderInfoDto.getParkingTime());
            selectedPayLicNumDto.setStartTime(parkingOrderInfoDto.getStartTime());
            selectedPayLicNumDto.setEndTime(parkingOrderInfoDto.getEndTime());
            selectedPayLicNumDtos.add(selectedPayLicNumDto);
        }
        allMoney = 0.0;
        for (SelectedPayLicNumDto selected : selectedPayLicNumDtos) {
            allMoney += selected.getTotal();
        }
        total.setText(allMoney + "");
        myCarPayFreeAdapter.notifyDataSetChanged();
    }

    public SelectedPayLicNumDto getSelectedPayLicNum(String licenseNum) {
        for (SelectedPayLicNumDto selected : selectedPayLicNumDtos) {
            // Exact, case-sensitive match on plate text; the first match is returned, and null
            // means the plate is not selected.
            if (selected.getLicenseNum().equals(licenseNum)) {
                return selected;
            }
        }
        return null;
    }

    /**
     * Same append-and-rebuild step as the popup's success path, for a caller that already has the
     * order.
     */
    public void addPayLicToShow(ParkingOrderInfoDto parkingOrderInfoDto) {
        parkingOrderInfoDtos.add(parkingOrderInfoDto);
        showPayLicNum(parkingOrderInfoDtos);
    }

}
