/*
 * Lists the signed-in user's cabinet order history page by page, with pull-to-refresh and
 * load-more. A refresh resets the page counter and loads page 1, which builds a fresh adapter.
 * Each load-more request fetches the next page of seven rows and appends it to the adapter's own
 * list. An empty first page shows the empty-state view, and any empty page tells the load-more
 * container that nothing more follows. The first load is started by an automatic refresh shortly
 * after the views are set up.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book.StorageHistoryAdapter;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CustomerDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderCabinetDto;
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

public class StorageHistoryActivity extends BaseActivity {
	private CustomerDto customerDto;

	private ListView storageHistoryListView;
	private StorageHistoryAdapter storageHistoryAdapter;
	private List<OrderCabinetDto> orderCabinetDtos;
	private LinearLayout noneCollections;
	private PtrFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	/**
	 * Rows requested per page.
	 */
	private final int PAGE_SIZE = 7;
	/**
	 * Number of the last page requested; pages count from 1, and this is incremented before each
	 * request.
	 */
	private int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_storage_history);
		this.customerDto = this.getLoginUser();
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setNavBarTitle("我的储物箱");
		this.setDefaultNavBarBtn();
        /**
         * 列表
         */
        this.storageHistoryListView           = (ListView)       findViewById(R.id.StorageHistoryListView);
        this.noneCollections                  = (LinearLayout)   findViewById(R.id.noneCollections);
		this.mPtrFrameLayout                  = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        this.loadMoreListViewContainer        = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // Keeps the refresh header visible for at least 1000 ms even when the reply comes sooner.
        this.mPtrFrameLayout.setLoadingMinTime(1000);

        // 刷新是调用
        this.mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only when the list cannot scroll further up, so scrolling
				// back inside the list does not start a refresh.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, storageHistoryListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to 0 and pre-incrementing requests page 1, and calling loadMoreFinish
				// with hasMore true re-enables load-more after an earlier end-of-list.
				i = 0;
				initData(++i,PAGE_SIZE);
				loadMoreListViewContainer.loadMoreFinish(false, true);
			}
		 });

        this.loadMoreListViewContainer.useDefaultHeader();
        this.loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            	// Requests the page after the last one; this relies on page 1 having already built
            	// the adapter.
            	initData(++i,PAGE_SIZE);
            }
        });

        // Starts the first load 150 ms later through the same refresh path a user pull would take.
        this.mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);
	}

	//拉取数据
	private void initData(final int page,int pageSize) {
		Api.findOrderCabinetHistory(StorageHistoryActivity.this, getLoginUser().getLoginToken(),page,pageSize,
				new ApiDefaultHandler <PageDto<OrderCabinetDto>>() {
					@Override
					public void onSuccess(Context context,
							PageDto<OrderCabinetDto> returnObject) {
						// A null list and an empty list both fall to the else branch.
						List<OrderCabinetDto> orderCabinetDtos = returnObject.getContent();
						if ((orderCabinetDtos != null)&&(orderCabinetDtos.size() > 0)) {
									// Page 1 replaces the adapter, so a refresh drops rows loaded
									// earlier; later pages append to the adapter's list and need
									// that adapter to exist.
									if (1 == page) {
										storageHistoryAdapter = new StorageHistoryAdapter(
												orderCabinetDtos, StorageHistoryActivity.this);
										storageHistoryListView.setAdapter(storageHistoryAdapter);
										noneCollections.setVisibility(View.GONE);
									} else {
										List<OrderCabinetDto> orderCabinetDtoList = storageHistoryAdapter
												.getOrderCabinetDtos();
										orderCabinetDtoList.addAll(orderCabinetDtos);
									}
									loadMoreListViewContainer.loadMoreFinish(false,
											true);
									storageHistoryAdapter.notifyDataSetChanged();
						} else {
							// Only an empty first page shows the empty view; hasMore false stops
							// further load-more calls.
							if (1 == page) {
								noneCollections.setVisibility(View.VISIBLE);
							}
							loadMoreListViewContainer.loadMoreFinish(false,
									false);
						}
					}
					@Override
					 public void onFinished(Context context) {
					  super.onFinished(context);
					  mPtrFrameLayout.refreshComplete();
					 }
				});
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}
}
