/*
 * Shows the result of opening a storage cabinet cell after payment. onCreate reads the outcome
 * flag, amount, pay time and an OrderCabinetDto from the launching Intent, then calls initViews,
 * which writes them into the text views; the extras must be unpacked first because initViews reads
 * those fields. Both the nav bar's left button and the hardware back key go to MyStorageActivity
 * with clear-top and single-top flags and finish this screen, so leaving never simply pops back to
 * the screen that opened it.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.NavBarFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderCabinetDto;

public class StorageTakeResultActivity extends BaseActivity implements View.OnClickListener{
    // nav bar
    private NavBarFragment navBarFragment;
    private RelativeLayout navBarLeftBtn;

    private CustomerDto customerDto;

    private OrderCabinetDto orderCabinetDto;
    /**
     * Outcome flag from the "result" extra; initViews maps "success" and "fail" to their own
     * headline and status messages.
     */
    private String result;
    private String total;
    private String payDate;

    private TextView openResult;
    private TextView openStatus;
    private TextView payTime;
    private TextView payTotal;
    private TextView openOrder;
    private TextView cellNo;
    private TextView openAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_take_result);

        // All extras are read before initViews runs, because initViews dereferences
        // orderCabinetDto and result; a missing "orderCabinetDto" extra would throw there.
        Intent intent = getIntent();
        this.result = intent.getStringExtra("result");
        this.total = intent.getStringExtra("total");
        this.payDate = intent.getStringExtra("payDate");
        this.orderCabinetDto = (OrderCabinetDto) intent.getSerializableExtra("orderCabinetDto");

        customerDto = getLoginUser();

        initViews();
        initListeners();

    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("我的储物箱");
        // The left button sits inside the NavBarFragment's view, so it is looked up through the
        // fragment rather than the activity layout, and the fragment's view must already exist
        // when this runs.
        navBarFragment = (NavBarFragment) this.fragmentManager.findFragmentById(R.id.navBarFragment);
        navBarLeftBtn = (RelativeLayout) navBarFragment.getView().findViewById(R.id.navBarLeftBtn);
        openResult = (TextView) findViewById(R.id.openResult);
        openStatus = (TextView) findViewById(R.id.openStatus);
        payTime = (TextView) findViewById(R.id.payTime);
        payTotal = (TextView) findViewById(R.id.payTotal);
        openOrder = (TextView) findViewById(R.id.openOrder);
        cellNo = (TextView) findViewById(R.id.cellNo);
        openAddress = (TextView) findViewById(R.id.openAddress);

        openStatus = (TextView) findViewById(R.id.openStatus);
        payTime.setText(payDate);
        // Appends the yuan unit, e.g. a total of "12.5" shows as "12.5元"; a null total shows as
        // "null元".
        payTotal.setText(total+"元");
        openOrder.setText(orderCabinetDto.getOrderCabinetId());
        cellNo.setText(orderCabinetDto.getCabinetNumber()+"号");
        openAddress.setText(orderCabinetDto.getProjectName());

        // Any value other than "success" or "fail" leaves both views with their layout text;
        // equals is called on result, so it must not be null.
        if(result.equals("success")){
            openResult.setText("开箱成功");
            openStatus.setText("已经成功支付");
        }else if(result.equals("fail")){
            openResult.setText("开箱失败");
            openStatus.setText("请联系管理员进行操作");
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        navBarLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBarLeftBtn:
                // CLEAR_TOP with SINGLE_TOP reuses an existing MyStorageActivity in the task and
                // drops everything above it, instead of stacking a new copy.
                Intent it=new Intent(StorageTakeResultActivity.this, MyStorageActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
                finish();
                break;
        }
    }

    /**
     * Only the first back-key event (repeat count 0) navigates, so holding the key does not start
     * the storage screen again and again; every other key returns false without calling the
     * superclass handler.
     */
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==
                KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            Intent it=new Intent(StorageTakeResultActivity.this, MyStorageActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);
            finish();
            return true;
        }
        return false;
    }
}
