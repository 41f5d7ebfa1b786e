/*
 * Screen where the user types a company name and saves it on the server as a new invoice title.
 * initViews finds the save button and the name field, and initListeners makes this activity the
 * button's click handler. A click checks the field, then sends the name with the login token
 * through Api.addInvoiceTitle, and the screen closes once the server confirms.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.book;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;

/**
 * Discription:                     发票抬头添加
 */
public class InvoiceAddActivity extends BaseActivity implements View.OnClickListener{

    private TextView companyNameTextView;
    private Button saveBtn;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_invoice_add );
        // initViews has to run before initListeners, because the listener is attached to the
        // saveBtn field that initViews assigns.
        initViews();
        initListeners();
    }

    /**
     * 初始化UI相关的控件
     * */
    @SuppressWarnings("deprecation")
    @Override
    protected void initViews() {
        super.initViews();
        setNavBarTitle("新增发票抬头");
        setDefaultNavBarBtn();
        saveBtn = (Button) findViewById( R.id.saveBtn );
        companyNameTextView = (TextView) findViewById( R.id.companyNameTextView );
    }

    /**
     * 初始化监听器
     * */
    @Override
    protected void initListeners() {
        super.initListeners();
        saveBtn.setOnClickListener( this );
    }

    @Override
    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.saveBtn:  // 保存发票抬头
                String companyName = companyNameTextView.getText().toString();
                // An empty name only shows a toast, and no request is sent.
                if (StringUtil.isEmpty( companyName )) {
                    makeToast("公司名不能为空");
                    break;
                } else{
                    // The loading indicator is shown before the request. Only onSuccess is written
                    // in the handler below, so any other outcome falls to ApiDefaultHandler's own
                    // defaults.
                    showLoading();
                    Api.addInvoiceTitle( this, getLoginUser().getLoginToken(), companyName, new ApiDefaultHandler<Boolean>() {
                        @Override
                        public void onSuccess( Context context, Boolean returnObject ) {
                            // Only a true answer closes the screen. A false answer leaves the form
                            // open with the typed name, so the user can try again.
                            if (true == returnObject){
                                finish();
                            }
                        }
                    } );
                }
        }
    }
}
