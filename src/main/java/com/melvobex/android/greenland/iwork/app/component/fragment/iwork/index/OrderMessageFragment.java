/*
 * Pages through the logged-in user's order messages in a list that supports pull to refresh and
 * load more. A refresh resets pageIndex and asks Api.findMessages for page 1, and each load more
 * asks for the next page. A shared success handler either builds a new adapter for page 1 or
 * appends to the adapter's existing list. A delayed automatic refresh starts the first load, and
 * each request's onFinished ends the refresh animation.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index.MessageAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.OrderMessageDto;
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

/**
 * Shows the order messages of the logged-in user with pull to refresh and
 * load more. Use the {@link OrderMessageFragment#newInstance} factory method
 * to create an instance of this fragment.
 */
public class OrderMessageFragment extends BaseFragment {

	private ListView listView;
	private MessageAdapter messageAdapter;
	private List<OrderMessageDto> orderMessageDtos;
	private Integer status;
	private PtrFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private final int PAGE_SIZE = 7;
	/**
	 * Holds the last page requested; 0 means none yet, so the pre-increment in the handlers makes
	 * the first request page 1.
	 */
	private int pageIndex = 0;
	private LinearLayout noneMessages;

	public OrderMessageFragment() {

	}

	public static OrderMessageFragment newInstance(Integer status) {
		OrderMessageFragment fragment = new OrderMessageFragment();
		Bundle args = new Bundle();
		// The status is stored as text and parsed back with Integer.valueOf in onCreateView.
		args.putString("status", "" + status);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			status = Integer.valueOf(getArguments().getString("status"));
		}
		View view = inflater.inflate(R.layout.fragment_order_message,
				container, false);
		listView = (ListView) view.findViewById(R.id.message_id);
		mPtrFrameLayout = (PtrFrameLayout) view
				.findViewById(R.id.load_more_list_view_ptr_frame);
		loadMoreListViewContainer = (LoadMoreListViewContainer) view
				.findViewById(R.id.load_more_list_view_container);
		noneMessages = (LinearLayout) view.findViewById(R.id.noneMessages);
		// Keeps the refresh header visible for at least 1000 ms, even when the response comes back
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A refresh is allowed only when the list cannot scroll further up, so pulling in
				// the middle of the list scrolls it instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to 0 and then pre-incrementing requests page 1, so the handler
				// replaces the adapter. loadMoreFinish(false, true) turns load more back on if an
				// earlier empty page had turned it off.
				pageIndex = 0;
				initData(++pageIndex, PAGE_SIZE, status);
				loadMoreListViewContainer.loadMoreFinish(false, true);
			}
		});

		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Example: after a refresh pageIndex is 1, so the first load more requests page 2
				// and the next one page 3, each of up to seven messages.
				initData(++pageIndex, PAGE_SIZE, status);
			}

		});

		// After 150 ms, autoRefresh triggers onRefreshBegin, which makes the first request.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(true);
			}
		}, 150);
		return view;
	}

	private void initData(final int page, int pageSize, Integer status) {
		Api.findMessages(getActivity(), getLoginUser().getLoginToken(), page,
				pageSize,
				new ApiDefaultHandler<PageDto<OrderMessageDto>>() {

					@Override
					public void onSuccess(Context context,
							PageDto<OrderMessageDto> returnObject) {
						List<OrderMessageDto> orderMessageDtos = returnObject
								.getContent();
						if (orderMessageDtos != null
								&& orderMessageDtos.size() > 0) {
							// Page 1 builds a new adapter over the returned list and hides the
							// empty hint. Later pages append to the list the adapter holds, which
							// needs messageAdapter to have been created by an earlier page 1.
							if (1 == page) {
								messageAdapter = new MessageAdapter(
										orderMessageDtos, getActivity());
								listView.setAdapter(messageAdapter);
								noneMessages.setVisibility(View.GONE);
							} else {
								List<OrderMessageDto> orderMessageDtoList = messageAdapter
										.getOrderMessageDtos();
								orderMessageDtoList.addAll(orderMessageDtos);
							}
							loadMoreListViewContainer
									.loadMoreFinish(false, true);
							messageAdapter.notifyDataSetChanged();
						} else {
							// An empty page 1 shows the no-messages hint. On any page, an empty
							// result calls loadMoreFinish(false, false), which stops further
							// loading.
							if (1 == page) {
								//查询结果没有消息则显示提示语 
								noneMessages.setVisibility(View.VISIBLE);
							}
							loadMoreListViewContainer
									.loadMoreFinish(false, false);
						}
					}

					@Override
					public void onFinished(Context context) {
						super.onFinished(context);
						mPtrFrameLayout.refreshComplete();
					}

				});

	}

}
