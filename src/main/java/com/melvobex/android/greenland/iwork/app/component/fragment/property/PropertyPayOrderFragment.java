/*
 * Shows a paged list of property-fee orders for a status string taken from the fragment arguments,
 * using a pull-to-refresh frame around a load-more ListView container. A delayed auto refresh
 * requests page 1. Refresh resets the shared currentPage counter and load-more advances it, and
 * both go through initData. initData passes the token, page, page size and status directly to
 * Api.findAllPropertyPayOrderList. Its success callback builds a new adapter for page 1, appends
 * later pages to the adapter's list, and shows the empty-state layout when page 1 has no rows.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.adapter.property.PropertyPayOrderAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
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
 * 物业费订单.
 */
public class PropertyPayOrderFragment extends BaseFragment{
    private PtrFrameLayout mPtrFrameLayout;
    private ListView listView;
    private PropertyPayOrderAdapter propertyPayOrderAdapter;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Holds the list returned by the adapter when the most recent later page was appended; it is
     * written only in onSuccess.
     */
    private List<PropertyPayDto> propertyPayDtoList;
    private LinearLayout nonePropertyOrder;

    private String status;
    /**
     * Pre-incremented before each request. Refresh sets it to 0 and so asks for page 1, and each
     * load-more asks for the next number.
     */
    private int currentPage = 0;
    private final int PAGE_SIZE = 7;

    public static PropertyPayOrderFragment newInstance(String status) {
        PropertyPayOrderFragment fragment = new PropertyPayOrderFragment();
        Bundle args = new Bundle();
        // Stored as given, so a null status stays null and reaches the API call unchanged.
        args.putString("status", status);
        fragment.setArguments(args);

        return fragment;
    }

    public PropertyPayOrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_property_pay_order, container, false);

        if (getArguments() != null) {
            status = getArguments().getString("status");
        }

        nonePropertyOrder = (LinearLayout) view.findViewById(R.id.nonePropertyOrder);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);

        // Keeps the refresh header visible for at least 1000 ms.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Reads listView at call time; it is assigned below, before the 150 ms auto
                // refresh fires.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 0 before the pre-increment yields page 1, which selects the
                // adapter-replacing branch in onSuccess.
                currentPage = 0;
                initData(++currentPage, PAGE_SIZE, status);
                //重置状态
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }
        });

        // load more container
        this.listView = (ListView) view.findViewById(R.id.property_pay_order_list_view);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // For example, after a refresh and one load-more, the value sent is 2.
                initData(++currentPage, PAGE_SIZE, status);
            }
        });

        // After 150 ms, autoRefresh triggers onRefreshBegin, which loads page 1 without any user
        // gesture.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);

        return view;
    }

    /**
     * 初始查询数据.
     */
    private void initData(final int page,int pageSize, String status) {
        Api.findAllPropertyPayOrderList(getActivity(), getLoginUser().getLoginToken(), page, pageSize, status, new ApiDefaultHandler<PageDto<PropertyPayDto>>() {
            @Override
            public void onSuccess(Context context, PageDto<PropertyPayDto> returnObject) {
                List<PropertyPayDto> propertyPayDtos = returnObject.getContent();
                if (propertyPayDtos != null && propertyPayDtos.size() > 0) {
                    // Page 1 gets a fresh adapter, discarding rows from earlier refreshes.
                    if (1 == page) {
                        // 加载首页数据到List
                        propertyPayOrderAdapter = new PropertyPayOrderAdapter(propertyPayDtos, getActivity());
                        listView.setAdapter(propertyPayOrderAdapter);
                        nonePropertyOrder.setVisibility(View.GONE);
                    } else {
                        // Appended rows appear once notifyDataSetChanged runs below.
                        propertyPayDtoList = propertyPayOrderAdapter.getPropertyPayDtos();
                        propertyPayDtoList.addAll(propertyPayDtos);
                    }

                    // The second argument true tells the container that more pages may follow.
                    loadMoreListViewContainer.loadMoreFinish(false, true);
                    propertyPayOrderAdapter.notifyDataSetChanged();
                } else {
                    // An empty or null page 1 only shows the empty-state layout; rows held by an
                    // existing adapter are left in place.
                    if (1 == page) {
                        // 显示无数据的图片提示
                        nonePropertyOrder.setVisibility(View.VISIBLE);
                    }

                    // Passing false stops further load-more requests; currentPage keeps its
                    // already incremented value.
                    loadMoreListViewContainer.loadMoreFinish(false, false);
                }
            }

            @Override
            public void onFinished(Context context) {
                super.onFinished(context);

                // Closes the refresh header when the request finishes, for load-more requests as
                // well.
                mPtrFrameLayout.refreshComplete();
            }
        });
    }
}
