/*
 * Shows a paged list of property bills, filtered by a status that initViews sets to paid, with
 * pull-to-refresh and loading on scroll to the bottom. A delayed autoRefresh starts the first
 * refresh. onRefreshBegin resets the shared page counter and loads page 1, and onLoadMore advances
 * the same counter for the next page. Both go through newInitData, which sends the login token,
 * page, size and status to Api.findAllPropertyPayOrderList. Its success callback builds a new
 * adapter for page 1 or appends to the current one, then tells the load-more container whether to
 * keep loading.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.property;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.property.PropertyPayOrderAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.ListViewForScrollView;
import com.melvobex.android.greenland.iwork.app.component.fragment.NavBarFragment;
import com.melvobex.android.greenland.iwork.app.dto.enums.CoffeeOrderStatus;
import com.melvobex.android.greenland.iwork.app.dto.iwork.PageDto;
import com.melvobex.android.greenland.iwork.app.dto.property.PropertyPayDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 物业月度缴费账单
 */
public class PropertyPayOrderInfoActivity extends BaseActivity{

    //==============================================View引用=======================================================================
    //导航视图片段
    private NavBarFragment navBarFragment;

    //导航栏标题
    private TextView navBarTitle;

    /**
     * 分页编号
     */
    private int i =0;

    /**
     * 每页分数据个数
     */
    private final int PAGE_SIZE = 7;

    /**
     * Calls onLoadMore when the list is scrolled to its bottom; loadMoreFinish(false, true) keeps
     * that enabled and loadMoreFinish(false, false) marks the list as fully loaded.
     */
    private LoadMoreListViewContainer loadMoreListsViewContainer;
    /**
     * Pull-to-refresh frame; its handler restarts paging from page 1, and refreshComplete in
     * newInitData's finish callback ends the refresh animation.
     */
    private PtrFrameLayout mPtrFrameLayouts;
    /**
     * checkCanDoRefresh tests this view, not the frame's content view, to decide whether a pull
     * may start.
     */
    private ListViewForScrollView propertyPayOrderListView;

    /**
     * Created when page 1 arrives or when none exists yet, then reused by later pages, which
     * append to its list in place.
     */
    private PropertyPayOrderAdapter propertyPayOrderAdapter;

    /**
     * Empty-state view, made visible when page 1 comes back empty and hidden whenever page 1 has
     * data.
     */
    private LinearLayout nonePropertyOrder;

    /**
     * Passed unchanged to every request; set to the paid status name in initViews before any load
     * starts.
     */
    private String status;

    //onCreate方法重写
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_info);

        // 在initViews中初始化View视图对象
        initViews();
        // 在iniListeners中完成对控件的监听设置
        initListeners();
    }

    //初始化View对象
    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        //设置导航栏标题
        setNavBarTitle("已支付账单");
        // 默认订单状态为已支付状态
        status = CoffeeOrderStatus.已支付.getName();

        //获取导航栏视图对象
        navBarFragment = (NavBarFragment) fragmentManager.findFragmentById(R.id.navBarFragment);
        navBarFragment.getView().setBackgroundColor(Color.parseColor("#2095f2"));
        navBarTitle = (TextView)findViewById(R.id.navBarTitle);
        navBarTitle.setTextColor(Color.parseColor("#ffffff"));
        // 物业月度缴费账单列表id
        propertyPayOrderListView = (ListViewForScrollView)findViewById(R.id.PropertyPayOrderListView);
        // 无物业缴费账单提示id
        nonePropertyOrder = (LinearLayout)findViewById(R.id.nonePropertyOrder);


        mPtrFrameLayouts = (PtrFrameLayout) this.findViewById(R.id.load_more_lists_view_ptr_frame);
        loadMoreListsViewContainer= (LoadMoreListViewContainer)findViewById(R.id.load_more_lists_view_container);


        // 初始化设置PullToRefresh最小刷新时间
        mPtrFrameLayouts.setLoadingMinTime(1000);
        mPtrFrameLayouts.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, propertyPayOrderListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset to 0 so that the pre-increment below requests page 1; without it a refresh
                // would continue from the last loaded page.
                i = 0;
                // 下拉刷新时从第一页重新加载
                newInitData(++i, PAGE_SIZE,status);
                // 重置加载更多的状态
                loadMoreListsViewContainer.loadMoreFinish(false, true);
            }
        });

        // 上拉加载越界默认提示
        loadMoreListsViewContainer.useDefaultHeader();
        loadMoreListsViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {

                // Pre-increments the shared counter: after a refresh i is 1, so the first
                // load-more asks for page 2, the next for page 3, and so on.
                newInitData(++i, PAGE_SIZE, status);

            }
        });
        // first auto load data
        mPtrFrameLayouts.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh runs onRefreshBegin, so the first page loads through the same path
                // as a manual pull; the 150 ms delay posts it after initViews has finished.
                mPtrFrameLayouts.autoRefresh(true);
            }
        }, 150);

    }

    /**
     *  物业账单信息列表
     *  调用Api中的findAllPropertyPayOrderList方法查询相应的一页物业缴费信息
     */
    private void newInitData(final int page, int size, final String status){

                        // page is final so the anonymous callback can compare it with 1 when the
                        // response arrives.
                        Api.findAllPropertyPayOrderList(PropertyPayOrderInfoActivity.this, getLoginUser().getLoginToken(), page, size, status, new ApiDefaultHandler<PageDto<PropertyPayDto>>() {
                            @Override
                            public void onSuccess(Context context, PageDto<PropertyPayDto> returnObject) {

                                List<PropertyPayDto> propertyPayDtos = returnObject.getContent();

                                // A null or empty content list is treated as the end of the data.
                                if (propertyPayDtos != null && propertyPayDtos.size()>0){
                                    // 当前月账单数据可使用
                                    if (1 == page || propertyPayOrderAdapter == null){
                                        // A fresh adapter replaces the whole list, so on a refresh
                                        // the pages loaded earlier are dropped.
                                        propertyPayOrderAdapter = new PropertyPayOrderAdapter(propertyPayDtos, PropertyPayOrderInfoActivity.this);
                                        propertyPayOrderListView.setAdapter(propertyPayOrderAdapter);
                                        nonePropertyOrder.setVisibility(View.GONE);
                                    }else {
                                        // 如果page不为第一页且有数据,则取出适配器中的数据并加入新加载的数据
                                        List<PropertyPayDto> propertyPayDtoList = propertyPayOrderAdapter.getPropertyPayDtos();
                                        // Appends in place to the adapter's own list; the branch
                                        // above creates the adapter when none exists yet.
                                        propertyPayDtoList.addAll(propertyPayDtos);

                                    }

                                    // 告诉loadMoreListViewContainer当前数据没有加载完，这样当把列表滑到最底
                                    // 部的时候还会加载更多
                                    loadMoreListsViewContainer.loadMoreFinish(false, true);

                                    // 通知适配器数据已改变
                                    propertyPayOrderAdapter.notifyDataSetChanged();

                                }else {

                                    // 第一页没有数据时显示无账单提示
                                    if (1 == page){
                                        // A later page that comes back empty leaves the list as it
                                        // is and only stops further loading.
                                        nonePropertyOrder.setVisibility(View.VISIBLE);
                                    }

                                    // 没有返回数据说明已经是最后一页
                                    // 告诉loadMoreListViewContainer数据已加载完，到达列表底部的时
                                    // 候不再加载更多
                                    loadMoreListsViewContainer.loadMoreFinish(false, false);

                                }
                            }

                            @Override
                            public void onFinished(Context context) {
                                super.onFinished(context);
                                // Runs for load-more requests too, since every request goes
                                // through this handler.
                                mPtrFrameLayouts.refreshComplete();
                            }
                        });
    }



    //设置导航栏左侧按钮
    @Override
    protected void setDefaultNavBarBtn() {
        //创建导航栏左侧图片按钮
        ImageView imageView = new ImageView(this);
        //设置导航栏左侧图片按钮资源图片
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_returnxx));
        //将创建的导航栏左侧图片按钮添加到导航栏左侧
        RelativeLayout leftView = setNavBarLeftBtn(imageView);
        //为导航栏左侧图片按钮设置点击监听器
        leftView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PropertyPayOrderInfoActivity.this.finish();
                    }
                }
        );
    }


    //初始化监听器
    @Override
    protected void initListeners() {
        super.initListeners();
    }


}
