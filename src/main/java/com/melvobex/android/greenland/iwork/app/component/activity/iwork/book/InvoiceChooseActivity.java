/*
 * Lists the user's invoice titles from the server and lets them pick, add or delete one. onResume
 * shows the loading indicator and calls initData, which fetches the list and sets a new adapter,
 * so the list is reloaded each time the screen returns to the front. The list footer opens
 * InvoiceAddActivity. The adapter's rows carry the delete and choose actions. Choosing a row puts
 * its company name on the launching intent and finishes with RESULT_OK.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.dto.iwork.InvoiceTitleDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.List;

/**
 * Discription:                     发票抬头选择
 */
public class InvoiceChooseActivity extends BaseActivity implements View.OnClickListener{

    private ListView listView;
    private RelativeLayout listViewFooter;
    CompanyInvoiceTitleAdapter companyInvoiceTitleAdapter;
    /**
     * Holds the list from the latest initData call. The adapter keeps its own list field as well.
     */
    private List<InvoiceTitleDto> invoiceTitleDtos;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_invoice_choose );
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onResume refetches every time, a title saved in InvoiceAddActivity shows up as
        // soon as that screen finishes and this one resumes.
        showLoading();
        initData();
    }

    /**
     * 初始化UI相关的控件
     * */
    @SuppressWarnings("deprecation")
    @Override
    protected void initViews() {
        super.initViews();
        setNavBarTitle("发票");
        setDefaultNavBarBtn();
        listView = (ListView) findViewById( R.id.listView );
        // The footer is added here, before initData's callback sets any adapter. On older Android
        // versions, ListView only accepts footers added before setAdapter.
        listViewFooter = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_view_invoice_company_footer ,null);
        listView.addFooterView( listViewFooter );
    }

    /**
     * 初始化监听器
     * */
    @Override
    protected void initListeners() {
        super.initListeners();
        listViewFooter.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // The add screen is started without asking for a result. The refresh in onResume
                // picks up the new title.
                Intent intent = new Intent( InvoiceChooseActivity.this, InvoiceAddActivity.class );
                startActivity( intent );
            }
        } );
    }

    @Override
    public void onClick( View view ) {
        switch ( view.getId() ){
            default:
                break;
        }
    }

    /**
    * 初始化数据
    * */
    private void initData(){
        showLoading();
        Api.findAllInvoiceTitle( InvoiceChooseActivity.this, getLoginUser().getLoginToken(), new ApiDefaultHandler<List<InvoiceTitleDto>>() {
            @Override
            public void onSuccess( Context context, List<InvoiceTitleDto> returnObject ) {
                invoiceTitleDtos = returnObject;
                // Each successful fetch builds a fresh adapter over the returned list and replaces
                // the previous one.
                companyInvoiceTitleAdapter = new CompanyInvoiceTitleAdapter( invoiceTitleDtos, InvoiceChooseActivity.this );
                listView.setAdapter( companyInvoiceTitleAdapter );
            }
        } );
    }


    /**
     * Discription:                     公司发票适配器
     */
    class CompanyInvoiceTitleAdapter extends BaseAdapter {

        private List<InvoiceTitleDto> invoiceTitleDtos;
        private Context context;

        public CompanyInvoiceTitleAdapter( List<InvoiceTitleDto> invoiceTitleDtos, Context context ){
            this.invoiceTitleDtos = invoiceTitleDtos;
            this.context = context;
        }

        @Override
        public int getCount() {
            return invoiceTitleDtos.size();
        }

        @Override
        public Object getItem( int i ) {
            return invoiceTitleDtos.get(i);
        }

        @Override
        public long getItemId( int i ) {
            // The row id is just the position, so ids move when rows are deleted.
            return i;
        }

        @Override
        public View getView( int i, View view, ViewGroup viewGroup ) {
            ViewHolder viewHolder;
            final InvoiceTitleDto item = invoiceTitleDtos.get(i);
            // A new row inflates its layout and caches its child views in a ViewHolder stored as
            // the row's tag. A recycled row reads the holder back, which avoids repeated
            // findViewById calls.
            if(null == view){
                view = LayoutInflater.from(context).inflate(R.layout.list_view_invoice_company_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) view.findViewById( R.id.checkbox );
                viewHolder.delete_button = (RelativeLayout) view.findViewById( R.id.delete_button );
                view.setTag( viewHolder );
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Listeners are set again on every getView call, since a recycled row may now show a
            // different item. Each listener captures the final item for this position.
            viewHolder.delete_button.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    //  删除发票抬头
                    showLoading();
                    // Deletes by the item's id. On success it fetches the whole list again instead
                    // of removing the row locally.
                    Api.deleteBil( InvoiceChooseActivity.this, item.getId(), getLoginUser().getLoginToken(), new ApiDefaultHandler<Boolean>() {
                        @Override
                        public void onSuccess( Context context, Boolean returnObject ) {
                            showLoading();
                            //  重新获取列表数据
                            Api.findAllInvoiceTitle( InvoiceChooseActivity.this, getLoginUser().getLoginToken(), new ApiDefaultHandler<List<InvoiceTitleDto>>() {
                                @Override
                                public void onSuccess( Context context, List<InvoiceTitleDto> returnObject ) {
                                    // Inside the adapter this name refers to the adapter's own
                                    // list field, so getCount and getView read the refreshed list.
                                    // The activity's field of the same name keeps the older list.
                                    invoiceTitleDtos = returnObject;
                                    makeToast("删除成功");
                                    companyInvoiceTitleAdapter.notifyDataSetChanged();
                                    listView.setAdapter( companyInvoiceTitleAdapter );
                                }
                            } );
                        }
                    } );
                }
            } );

            viewHolder.checkBox.setText( item.getCompanyName() );   //    设置发票名称
            // The id is kept as the checkbox tag, but the click handler below only reads the text.
            viewHolder.checkBox.setTag( item.getId() );   //    设置发票名称ID
            viewHolder.checkBox.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    //  返回选中的发票抬头
                    InvoiceChooseActivity activity = (InvoiceChooseActivity)context;
                    CheckBox checkBox = (CheckBox)view;
                    // The intent that started this screen is reused as the result. Extras it
                    // already carried go back too, plus "companyName". For example, tapping a row
                    // labeled "A Co" returns companyName "A Co".
                    Intent intent = activity.getIntent();
                    intent.putExtra("companyName", checkBox.getText().toString() );
                    activity.setResult( Activity.RESULT_OK, intent );
                    activity.finish();
                }
            } );
            return view;
        }

        /**
         * Caches a row's checkbox and delete area so recycled rows can reach them without another
         * lookup.
         */
        class ViewHolder {
            CheckBox checkBox;
            RelativeLayout delete_button;
        }
    }
}
