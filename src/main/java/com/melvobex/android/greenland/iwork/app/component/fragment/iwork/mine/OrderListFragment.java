/*
 * Shows one filtered, paged list of orders, loaded page by page from Api.findOrders with the
 * status and start time given to newInstance. onCreateView wires a pull-to-refresh frame and a
 * load-more container around the ListView, then fires an automatic refresh shortly after the view
 * is built. A refresh resets pageIndex and loads page 1, which replaces orderDtosList and the
 * adapter. Load-more requests the next page and appends it. Both paths share pageIndex and go
 * through initData, whose completion callback ends the refresh animation and rolls the counter
 * back after a failed request.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine.OrderListAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderInfoDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.PageDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {
    /**
     * Number of the last page requested, 1-based once a load starts; 0 means nothing has been
     * requested yet.
     */
    private int pageIndex = 0;
    /**
     * Orders asked for per request.
     */
    private final int PAGE_SIZE = 5;
    private List<OrderInfoDto> orderDtosList = new ArrayList<>();
    private String status;
    private OrderListAdapter orderListAdapter;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LinearLayout noneOrders;
    private ListView listView;
    /**
     * Lower bound on order time, sent with every request; read back from the arguments in
     * onCreateView.
     */
    private Long startTime;

    public static OrderListFragment newInstance(String status, Long date) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        // The Long is carried as its decimal string and parsed back with Long.valueOf in
        // onCreateView, so both sides must keep this format.
        args.putString("startTime", date + "");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            status = getArguments().getString("status");
            startTime = Long.valueOf(getArguments().getString("startTime"));
        }
        //初始化
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);

        // Keeps the refresh header shown for at least 1000 ms, even when the response comes back
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // listView is assigned further down in this method, but this check only runs on a
                // pull gesture, after onCreateView has returned.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset then pre-increment, so a refresh always asks for page 1, which is what
                // makes initData replace the list instead of appending to it.
                pageIndex = 0;
                initData(++pageIndex, PAGE_SIZE, status);
            }
        });
        listView = (ListView) view.findViewById(R.id.orders_content_view);
        noneOrders = (LinearLayout) view.findViewById(R.id.noneOrders);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advances the page counter before the request; a failed request moves it back,
                // so the next load-more asks for the same page again.
                initData(++pageIndex, PAGE_SIZE, status);
            }
        });

        // The first load goes through autoRefresh, which calls onRefreshBegin above; the 150 ms
        // delay posts it to run after onCreateView has returned.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);
        return view;
    }

    private void initData(final int pageNum, int pageSize, String status) {
        Api.findOrders(getActivity(), getLoginUser().getLoginToken(), pageNum, pageSize, status, startTime,
                new ApiDefaultHandler<PageDto<OrderInfoDto>>() {
                    // Set only by onSuccess; onFinished uses it to tell a failed request from a
                    // successful one.
                    private boolean loaded;

                    @Override
                    public void onSuccess(Context context, PageDto<OrderInfoDto> returnObject) {
                        loaded = true;
                        List<OrderInfoDto> orderDtos = returnObject.getContent();
                        if (null != orderDtos && orderDtos.size() > 0) {
                            // Page 1 replaces everything: the old rows are dropped and a new
                            // adapter is set, so a refresh never mixes old and new results.
                            if (1 == pageNum) {
                                noneOrders.setVisibility(View.GONE);
                                orderDtosList.clear();
                                orderDtosList.addAll(orderDtos);
                                orderListAdapter = new OrderListAdapter(getActivity(), orderDtosList);
                                listView.setAdapter(orderListAdapter);
                            } else {
                                orderDtosList.addAll(orderDtos);
                            }
                            // A non-empty page tells the container more pages may follow, even if
                            // it held fewer than PAGE_SIZE rows; only an empty page stops
                            // load-more.
                            loadMoreListViewContainer.loadMoreFinish(false, true);
                            orderListAdapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty-state view; the adapter can
                            // still be null here if no page with rows has loaded yet.
                            if (1 == pageNum) {
                                noneOrders.setVisibility(View.VISIBLE);
                                orderDtosList.clear();
                                if (orderListAdapter != null) {
                                    orderListAdapter.notifyDataSetChanged();
                                }
                            }
                            loadMoreListViewContainer.loadMoreFinish(false, false);
                        }
                    }

                    @Override
                    public void onFinished(Context context) {
                        super.onFinished(context);
                        // Rolls back only if no newer request has moved pageIndex since this one
                        // started; for example, page 3 fails while a refresh has set pageIndex to
                        // 1, then 1 != 3 and the counter stays at 1.
                        if (!loaded && pageIndex == pageNum) {
                            pageIndex = pageNum - 1;
                        }
                        // Called after every request, load-more included, so the refresh header is
                        // always released.
                        mPtrFrameLayout.refreshComplete();
                    }
                });
    }
}
