/*
 * Lists coffee orders for one status in pages of seven, with pull-to-refresh and load-more, using
 * Api.findAllCoffeeOrderList and the login user's token. The status string comes from the fragment
 * arguments and is sent as-is. A refresh (by pull, or automatically 150 ms after the view is
 * created) sets pageIndex back to 0 and requests page 1, which builds a new adapter. Load-more
 * requests the following page and appends it to the adapter's list. The shared pageIndex and
 * adapter tie the callbacks together, and every request ends by closing the refresh header.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.coffee;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.adapter.coffee.CoffeeOrderListAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeOrderDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.PageDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class CoffeeOrderFragment extends BaseFragment {
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;

    /**
     * Counter of the last requested page, reset to 0 by a refresh and incremented before each
     * request, so requests start at page 1.
     */
    private int pageIndex = 0;
    private final int PAGE_SIZE = 7;
    private CoffeeOrderListAdapter coffeeOrderListAdapter;
    private String status;
    private ListView listView;
    /**
     * Holds the adapter's list after the most recent append. It is only set while appending pages
     * after the first.
     */
    private List<CoffeeOrderDto> coffeeOrderDtoList;
    private LinearLayout nonecoffeeorder;


    public static CoffeeOrderFragment newInstance(String status) {
        CoffeeOrderFragment coffeeOrderFragment = new CoffeeOrderFragment();
        Bundle bundle = new Bundle();
        // The status string is stored unchanged, unlike the coffee list, which converts an
        // Integer.
        bundle.putString("status",status);
        coffeeOrderFragment.setArguments(bundle);
        return coffeeOrderFragment;
    }

    public CoffeeOrderFragment() {
        //Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_coffee_order, container, false);
        if (getArguments() != null) {
            status = getArguments().getString("status");
        }
        nonecoffeeorder = (LinearLayout)view.findViewById(R.id.noneCoffeeOrder);

        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        // The refresh header stays visible for at least one second per refresh.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is accepted only when the list view itself can no longer scroll upward.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageIndex = 0;
                // With pageIndex reset to 0, ++pageIndex requests page 1.
                initData(++pageIndex, PAGE_SIZE, status);
                // Re-enables load-more right away, undoing a loadMoreFinish(false, false) left by
                // an earlier empty page.
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }
        });
        listView = (ListView) view.findViewById(R.id.coffee_order_list_view);

        // Uses the container's built-in indicator view, which the coffee list does not set up.
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {

                // Each callback requests the next page. For example, after pages 1 and 2, this
                // asks for page 3 with seven items.
                initData(++pageIndex, PAGE_SIZE, status);
            }
        });
        // The first load happens through this automatic refresh once the view has been posted, not
        // by calling initData directly.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);

        return view;
    }

    private void initData(final int page, final int pageSize, String status) {
        final Context context = getActivity();

        Api.findAllCoffeeOrderList(context, getLoginUser().getLoginToken(), page, pageSize, status, new
                ApiDefaultHandler<PageDto<CoffeeOrderDto>>() {
                    @Override
                    public void onSuccess(Context context, PageDto<CoffeeOrderDto> returnObject) {

                        List<CoffeeOrderDto> coffeeOrderDtos = returnObject.getContent();
                        if (coffeeOrderDtos != null && coffeeOrderDtos.size() > 0) {
                            // Only page 1 hides the empty view and swaps in a new adapter built
                            // from the response list.
                            if (1 == page) {
                                nonecoffeeorder.setVisibility(View.GONE);
                                coffeeOrderListAdapter = new CoffeeOrderListAdapter(coffeeOrderDtos, getActivity());
                                listView.setAdapter(coffeeOrderListAdapter);
                            } else {
                                // Pages after the first add their rows to the adapter's current
                                // list. The notifyDataSetChanged call below then shows them.
                                coffeeOrderDtoList = coffeeOrderListAdapter.getCoffeeOrderDtos();
                                coffeeOrderDtoList.addAll(coffeeOrderDtos);
                            }
                            // The second argument, true, keeps load-more available after a
                            // non-empty page.
                            loadMoreListViewContainer.loadMoreFinish(false, true);
                            coffeeOrderListAdapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty-state layout, while an empty
                            // later page leaves the existing rows visible.
                            if (1 == page) {
                                nonecoffeeorder.setVisibility(View.VISIBLE);
                            }
                            loadMoreListViewContainer.loadMoreFinish(false, false);
                        }
                    }

                    @Override
                    public void onFinished(Context context) {
                        super.onFinished(context);
                        // Runs in the finish callback, not onSuccess, so the refresh header is
                        // closed whatever the outcome of the request.
                        mPtrFrameLayout.refreshComplete();
                    }
                });
    }
}
