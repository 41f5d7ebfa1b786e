/*
 * Shows a paged list of parking orders filtered by a status string taken from the fragment
 * arguments. onCreateView wraps a ListView in a pull-to-refresh frame and a load-more container,
 * then schedules an automatic refresh that loads page 1. Both gestures call initData with the
 * shared currentPage counter: refresh resets it so page 1 is requested, and load-more advances it.
 * initData sends the filter and paging as JSON strings to Api.queryParkingOrder. The success
 * callback builds a new adapter for page 1, appends later pages to the adapter's list, and toggles
 * the empty-state layout.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.parking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.adapter.parking.ParkingOrderListAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.PageDto;
import com.melvobex.android.greenland.iwork.app.dto.parking.ParkingOrderDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 停车订单.
 */
public class ParkingOrderFragment extends BaseFragment{
    private PtrFrameLayout mPtrFrameLayout;
    private ListView listView;
    private ParkingOrderListAdapter parkingOrderListAdapter;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LinearLayout noneParkingOrder;

    private String status;
    /**
     * Last page number requested. Refresh sets it to 0 and then pre-increments it to 1. Each
     * load-more pre-increments before requesting, so the counter advances even when the returned
     * page is empty.
     */
    private int currentPage = 0;
    /**
     * Rows asked for per request, sent as pageSize inside the order-query JSON.
     */
    private final int PAGE_SIZE = 7;

    public static ParkingOrderFragment newInstance(String status) {
        ParkingOrderFragment fragment = new ParkingOrderFragment();
        Bundle args = new Bundle();
        // Concatenating with "" turns a null status into the text "null" before it is stored under
        // the key read back in onCreateView.
        args.putString("status", status + "");
        fragment.setArguments(args);

        return fragment;
    }

    public ParkingOrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parking_order, container, false);

        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        noneParkingOrder = (LinearLayout) view.findViewById(R.id.noneParkingOrder);

        // Without arguments, status stays null and is sent as the filter value unchanged.
        if (getArguments() != null) {
            status = getArguments().getString("status");
        }

        // Keeps the refresh header visible for at least 1000 ms even if the request returns
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Reads the listView field when called; the field is assigned a few lines below,
                // before the delayed auto refresh can run.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting before the pre-increment makes the request ask for page 1, which makes
                // onSuccess replace the adapter instead of appending to it.
                currentPage = 0;
                initData(++currentPage, PAGE_SIZE, status);
                //重置状态
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }
        });

        // load more container
        this.listView = (ListView) view.findViewById(R.id.parkingOrder_list_view);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests the next page number; for example, after one refresh and two load-mores
                // the value sent is 3.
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
     * 初始化查询数据
     */
    private void initData(final int page, int pageSize, String status) {
        // Single filter object; it is wrapped in a JSON array below, giving an array that holds
        // one object with fieldName orderStatus, operator eq and the status value.
        Map<String, Object> searchParamsMap = new HashMap<String, Object>();
        searchParamsMap.put("fieldName", "orderStatus");
        searchParamsMap.put("value", status);
        searchParamsMap.put("operator", "eq");

        Map<String, Object> orderQueryMap = new HashMap<String, Object>();
        orderQueryMap.put("page", page);
        orderQueryMap.put("pageSize", pageSize);
        orderQueryMap.put("operator", "eq");


        // 调用接口查询停车订单
        ObjectMapper mapper = new ObjectMapper();
        // If serialization throws, the stack trace is printed and the request still goes out with
        // null for any string not yet assigned.
        String searchParams = null, orderQuery = null;
        try {
            orderQuery = mapper.writeValueAsString(orderQueryMap);
            searchParams = "[" + mapper.writeValueAsString(searchParamsMap) + "]";
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        Api.queryParkingOrder(getActivity(), getLoginUser().getLoginToken(), searchParams, orderQuery, new ApiDefaultHandler<PageDto<ParkingOrderDto>>() {
            @Override
            public void onSuccess(Context context, PageDto<ParkingOrderDto> returnObject) {
                List<ParkingOrderDto> parkingOrderDtos = returnObject.getContent();
                if (parkingOrderDtos != null && parkingOrderDtos.size() > 0) {
                    // Page 1 replaces the whole list with a fresh adapter, so rows from an earlier
                    // refresh are dropped.
                    if (1 == page) {
                        // 加载数据到List
                        parkingOrderListAdapter = new ParkingOrderListAdapter(parkingOrderDtos, getActivity());
                        listView.setAdapter(parkingOrderListAdapter);
                        noneParkingOrder.setVisibility(View.GONE);
                    } else {
                        // Later pages append to the list returned by the adapter;
                        // notifyDataSetChanged below makes the ListView show the added rows.
                        List<ParkingOrderDto> parkingOrderDtoList = parkingOrderListAdapter.getParkingOrderDtos();
                        parkingOrderDtoList.addAll(parkingOrderDtos);
                    }

                    // The second argument true tells the load-more container that further pages
                    // may follow.
                    loadMoreListViewContainer.loadMoreFinish(false, true);
                    parkingOrderListAdapter.notifyDataSetChanged();
                } else {
                    // An empty or null page 1 shows the empty-state layout and clears any rows
                    // left from an earlier refresh.
                    if (1 == page) {
                        // 显示无数据的图片提示
                        noneParkingOrder.setVisibility(View.VISIBLE);
                        if (parkingOrderListAdapter != null) {
                            parkingOrderListAdapter.getParkingOrderDtos().clear();
                            parkingOrderListAdapter.notifyDataSetChanged();
                        }
                    }

                    // Passing false marks the end of data so the container stops asking for more;
                    // currentPage keeps its already incremented value.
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
