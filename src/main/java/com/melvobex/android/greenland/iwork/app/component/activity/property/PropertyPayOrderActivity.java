/*
 * Property fee screen. It fetches the property company's name and account by projectId, and the
 * user's company name, room number and area, filling those views directly from the request
 * callbacks. Below that it lists the unpaid orders, all in one page of up to 10000, and the first
 * three paid orders, each list with its own adapter. Both lists share one empty-state view, shown
 * when either request returns no orders. The "more" link opens PropertyPayOrderInfoActivity
 * without extras.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.property;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.property.PropertyNoPayOrderAdapter;
import com.melvobex.android.greenland.iwork.app.component.adapter.property.PropertyPayOrderAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.NavBarFragment;
import com.melvobex.android.greenland.iwork.app.dto.enums.CoffeeOrderStatus;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CompanyDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.PageDto;
import com.melvobex.android.greenland.iwork.app.dto.property.PropertyDto;
import com.melvobex.android.greenland.iwork.app.dto.property.PropertyPayDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.io.IOException;
import java.util.List;

/**
 * 物业缴费
 */
public class PropertyPayOrderActivity extends BaseActivity implements View.OnClickListener {

    private NavBarFragment navBarFragment;
    private TextView navBarTitle;
    private ListView propertyNoPayOrderListView,propertyPayOrderListView;
    private PropertyNoPayOrderAdapter propertyNoPayOrderAdapter;
    private PropertyPayOrderAdapter propertyPayOrderAdapter;
    private LinearLayout nonePropertyOrder;
    private String projectId;
    private TextView more;
    private Intent intent;
    private String status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_pay_order);

        // Read before the two info queries because queryPropertyCompanyInfo sends it; initViews
        // reads the same extra again.
        projectId =getIntent().getExtras().getString("projectId");
        // Both info requests run after setContentView, since their callbacks look views up by id,
        // and before initViews, whose fields they don't use.
        queryPropertyCompanyInfo();
        queryCompanyInfo();

        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("缴费");
        projectId =getIntent().getExtras().getString("projectId");
        // Index 0 holds the unpaid status name and index 1 the paid one; the loop below picks an
        // entry by k.
        String statu[] = {CoffeeOrderStatus.未付款.getName(), CoffeeOrderStatus.已支付.getName()};
        navBarFragment = (NavBarFragment) fragmentManager.findFragmentById(R.id.navBarFragment);
        navBarFragment.getView().setBackgroundColor(Color.parseColor("#2095f2"));
        navBarTitle = (TextView) findViewById(R.id.navBarTitle);
        navBarTitle.setTextColor(Color.parseColor("#ffffff"));
        more =(TextView) findViewById(R.id.more);

        // Runs exactly twice. k = 0 wires the unpaid list and requests it, and k = 1 wires the
        // paid list and requests it; the status field is left holding the paid name.
        for(int k = 0; k < 2; k++) {
            if (k == 0) {
                status=statu[k];
                propertyNoPayOrderListView=(ListView)findViewById(R.id.PropertyNoPayOrderListView);
                nonePropertyOrder=(LinearLayout)findViewById(R.id.nonePropertyOrder);
                // Page 1 with size 10000 fetches the unpaid orders in one response. This call
                // passes the literal status text rather than statu[0].
                initData(1, 10000, "未付款");
            }
            if (k == 1) {
                status=statu[k];
                propertyPayOrderListView=(ListView)findViewById(R.id.PropertyPayOrderListView);
                nonePropertyOrder=(LinearLayout)findViewById(R.id.nonePropertyOrder);
                // Page 1 with size 3 fills the paid list with at most three orders.
                newInitData(1, 3,status);
            }
        }

    }

    /**
     * Each response builds a fresh unpaid adapter from the returned list, so nothing is merged
     * across calls.
     */
    private void initData(final int page, final int pageSize,String status) {
        Api.findAllPropertyPayOrderList(PropertyPayOrderActivity.this, getLoginUser().getLoginToken(),page, pageSize,status, new ApiDefaultHandler<PageDto<PropertyPayDto>>() {
            @Override
            public void onSuccess(Context context, PageDto<PropertyPayDto> returnObject) {
                List<PropertyPayDto> propertyPayDtos = returnObject.getContent();
                if (propertyPayDtos != null && propertyPayDtos.size() > 0) {
                    propertyNoPayOrderAdapter = new PropertyNoPayOrderAdapter(propertyPayDtos, PropertyPayOrderActivity.this);
                    propertyNoPayOrderListView.setAdapter(propertyNoPayOrderAdapter);
                }else{
                    // Shows the shared empty-state view on any empty unpaid result, whatever the
                    // page.
                    nonePropertyOrder.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private void newInitData(final int page, final int pageSize,String status) {
        Api.findAllPropertyPayOrderList(PropertyPayOrderActivity.this, getLoginUser().getLoginToken(),page, pageSize,status, new ApiDefaultHandler<PageDto<PropertyPayDto>>() {
            @Override
            public void onSuccess(Context context, PageDto<PropertyPayDto> returnObject) {
                List<PropertyPayDto> propertyPayDtos = returnObject.getContent();
                if (propertyPayDtos != null && propertyPayDtos.size() > 0) {
                    // The paid list also gets a fresh adapter per response, holding just the
                    // returned orders.
                    propertyPayOrderAdapter = new PropertyPayOrderAdapter(propertyPayDtos, PropertyPayOrderActivity.this);
                    propertyPayOrderListView.setAdapter(propertyPayOrderAdapter);
                }else {
                    // initViews passes page 1, so an empty paid result always shows the shared
                    // empty-state view.
                    if(1 == page){
                        nonePropertyOrder.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    public void queryPropertyCompanyInfo() {
        // 显示加载进度对话框
        showLoading();
        // projectId must already be set, which onCreate does before calling this.
        Api.queryPropertyCompanyInfo(PropertyPayOrderActivity.this, getLoginUser().getLoginToken(),projectId , new ApiDefaultHandler<PropertyDto>() {
            // The callback looks its views up by id itself, so it does not depend on initViews
            // having run.
            @Override
            public void onSuccess(Context context, PropertyDto returnObject) throws IOException {
                // 显示物业信息
                ((TextView)findViewById(R.id.accountName)).setText(returnObject.getName());
                ((TextView)findViewById(R.id.account)).setText(returnObject.getAccountName()+" "+returnObject.getAccount());
            }
        });
    }
    public void queryCompanyInfo() {
        // 显示加载进度对话框
        showLoading();
        // Only the login token is sent; the company is not selected by projectId.
        Api.queryCompanyInfo(PropertyPayOrderActivity.this, getLoginUser().getLoginToken(), new ApiDefaultHandler<CompanyDto>() {
            @Override
            public void onSuccess(Context context, CompanyDto returnObject) throws IOException {
                // 显示公司信息
                ((TextView)findViewById(R.id.companyName)).setText(returnObject.getName());
                ((TextView)findViewById(R.id.roomNum)).setText(returnObject.getRoomNumber());
                ((TextView)findViewById(R.id.area)).setText(returnObject.getArea());
            }
        });
    }

    @Override
    protected void setDefaultNavBarBtn() {
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_returnxx));
        // Back button image in the nav bar's left slot; tapping it finishes this activity.
        RelativeLayout left = setNavBarLeftBtn(imageView);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // "more" is the only click target besides the nav back button.
        more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                // Starts PropertyPayOrderInfoActivity with no extras, so it receives neither
                // projectId nor a status from this screen.
                intent=new Intent(PropertyPayOrderActivity.this,PropertyPayOrderInfoActivity.class);
                startActivity(intent);
                break;
            default:break;
        }
    }
}
