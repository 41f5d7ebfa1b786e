/*
 * Shows a pull-to-refresh, load-more list of coffee items filtered by a status value, fetched
 * seven at a time from Api.findAllCofeeList with the login user's token. A pull, or the automatic
 * refresh fired 150 ms after the view is built, resets pageIndex and loads page 1, which installs
 * a fresh adapter. Each load-more callback bumps pageIndex and appends the next page to the
 * adapter's list. pageIndex, the adapter and the empty-state view are shared by both callbacks and
 * by the response handler in initData, and the refresh header is closed when each request
 * finishes.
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
import com.melvobex.android.greenland.iwork.app.component.adapter.coffee.CoffeeListAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.coffee.CoffeeDto;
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

public class CoffeeFragment extends BaseFragment {
    private PtrFrameLayout mPtrFrameLayout;

    private LoadMoreListViewContainer loadMoreListViewContainer;

    /**
     * Last page number requested; pages are 1-based, so 0 means nothing has been requested since
     * the last reset.
     */
    private int pageIndex = 0;
    /**
     * Page size sent with every request, whether from a refresh or a load-more.
     */
    private final int PAGE_SIZE = 7;
    private CoffeeListAdapter coffeeListAdapter;
    /**
     * 拿到传递过来的状态参数
     */
    private Integer status;
    private LinearLayout nonecoffee;
    private ListView listView;


    public static CoffeeFragment newInstance(Integer status) {
        CoffeeFragment coffeeFragment = new CoffeeFragment();
        Bundle bundle = new Bundle();
        // The status travels as a string and is parsed back to an Integer in onCreateView.
        bundle.putString("status",status+"");
        coffeeFragment.setArguments(bundle);
        return coffeeFragment;
    }

    public CoffeeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_coffee, container, false);
        // Without arguments, status stays null and is passed to the API as null.
        if (getArguments() != null) {
            status =Integer.valueOf( getArguments().getString("status"));
        }
        nonecoffee = (LinearLayout) view.findViewById(R.id.noneCoffee);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        // Keeps the refresh header in its loading state for at least 1000 ms, even when the
        // response arrives sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the list view rather than the passed content view, so a pull starts a
                // refresh only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageIndex = 0;
                // Pre-increment turns the reset 0 into page 1, the only page that replaces the
                // adapter.
                initData(++pageIndex, PAGE_SIZE,status);
                // Called right after the request starts, this re-arms load-more in case an earlier
                // empty page had ended it.
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }
        });
        listView = (ListView) view.findViewById(R.id.coffee_list_view);

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // After a refresh loaded page 1, the first load-more asks for page 2, that is
                // items 8 to 14.
                initData(++pageIndex, PAGE_SIZE,status);
            }
        });
        // The delay lets the layout attach before the first refresh starts. That refresh is the
        // only thing that loads page 1.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);


        return view;
    }

    private void initData(final int page, final int pageSize, Integer status) {
        final Context context = getActivity();

        Api.findAllCofeeList(context, getLoginUser().getLoginToken(), page, pageSize,status, new
                ApiDefaultHandler<PageDto<CoffeeDto>>() {
                    @Override
                    public void onSuccess(Context context, PageDto<CoffeeDto> returnObject) {

                        List<CoffeeDto> coffeeDtos = returnObject.getContent();
                        if (coffeeDtos != null && coffeeDtos.size() > 0) {
                            // Page 1 replaces the whole list with a new adapter and hides the
                            // empty view.
                            if (1 == page) {
                                coffeeListAdapter = new CoffeeListAdapter(coffeeDtos, getActivity());
                                listView.setAdapter(coffeeListAdapter);
                                nonecoffee.setVisibility(View.GONE);
                            } else {
                                // Later pages are appended to the list obtained from the adapter.
                                // notifyDataSetChanged below then redraws the list.
                                List<CoffeeDto> coffeeDtoList = coffeeListAdapter.getCoffeeDtos();
                                coffeeDtoList.addAll(coffeeDtos);
                            }
                            // A non-empty page leaves load-more enabled, even if it held fewer
                            // than PAGE_SIZE items.
                            loadMoreListViewContainer.loadMoreFinish(false, true);
                            coffeeListAdapter.notifyDataSetChanged();
                        } else {
                            if (1 == page) {
                                // The empty view is shown here and hidden again when a later
                                // refresh returns data.
                                nonecoffee .setVisibility(View.VISIBLE);
                            }
                            // An empty page stops further load-more calls until the next refresh
                            // re-arms them.
                            loadMoreListViewContainer.loadMoreFinish(false, false);
                        }
                    }

                    @Override
                    public void onFinished(Context context) {
                        super.onFinished(context);
                        // The header is closed here rather than in onSuccess, so it is closed
                        // whatever the outcome of the request.
                        mPtrFrameLayout.refreshComplete();
                    }
                });
    }

}
