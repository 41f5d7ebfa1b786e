/*
 * Shows the level-one product categories of one project and opens a category's detail screen.
 * onCreate reads projectId and cityDto from the launching intent, then initViews sends two
 * independent requests. One puts the project title in the nav bar, and the other fills the list
 * with a ProductCategoryListViewAdapter. A row tap first checks the logged-in user's token age. A
 * valid user with a member record goes to ProductCategoryDetailActivity, and an invalid one is
 * sent to LoginActivity.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book.ProductCategoryListViewAdapter;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProductCategoryDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;

import java.util.List;

/**
 * Discription:        产品分类列表加载界面
 */
public class ProductCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private String projectId;//项目id
    private List<ProductCategoryDto> productCategoryDtos;//产品分类列表
    private Intent intent;//跳转的intent
    private CustomerDto customerDto;                //登陆的用户
    private CityDto cityDto;                        //城市

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category);
        // projectId must be a numeric string, because initViews parses it with Long.valueOf. A
        // missing or non-numeric value throws there.
        projectId = getIntent().getStringExtra("projectId");
        cityDto = (CityDto)getIntent().getSerializableExtra( "cityDto" );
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

        // The title request and the category request run independently, so either callback may
        // arrive first.
        Api.findProjectByProjectId(ProductCategoryActivity.this, Long.valueOf(projectId), new ApiDefaultHandler<ProjectDto>() {
            @Override
            public void onSuccess(Context context, ProjectDto returnObject) {
                setNavBarTitle(returnObject.getTitle());
            }
        });
        setDefaultNavBarBtn();

        listView = (ListView) findViewById(R.id.listView);
        showLoading();
        Api.findLevelOneProductCategoryByProjectId(ProductCategoryActivity.this, Long.valueOf(projectId), new ApiDefaultHandler<List<ProductCategoryDto>>() {
            @Override
            public void onSuccess(Context context, List<ProductCategoryDto> returnObject) {
                // productCategoryDtos stays null until this callback runs. Before that the list
                // has no adapter and so no rows to tap.
                productCategoryDtos = returnObject;
                listView.setAdapter(new ProductCategoryListViewAdapter(productCategoryDtos,ProductCategoryActivity.this));
            }
        });
        // Setting the item listener before the data arrives is harmless, since no row exists until
        // the adapter is set.
        listView.setOnItemClickListener(this);


    }

    /**
     * 初始化监听器
     * */
    @Override
    protected void initListeners() {
        super.initListeners();
    }

    /**
     * 监听器回调事件
     * */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        customerDto = getLoginUser();
        // Token validity is judged from the user's createTime through Global.validateToken.
        boolean validate = Global.validateToken( customerDto.getCreateTime() );
        if ( true == validate ){
            // With a valid token but no member record, the tap does nothing.
            if ( null != getLoginUser().getMember() ){
                Intent intent = new Intent(ProductCategoryActivity.this,ProductCategoryDetailActivity.class);
                // The id is passed as a string by concatenating with an empty string, so an id of
                // 12 is sent as "12".
                intent.putExtra("categoryId", productCategoryDtos.get(position).getId() + "");
                startActivity(intent);
            }
        } else {
            makeToast("您还没有登录,请登录");
            // An invalid token shows a toast and opens the login screen. The intent is kept in the
            // activity's intent field rather than in a local variable.
            intent = new Intent( this, LoginActivity.class );
            startActivity( intent );
        }

    }

}
