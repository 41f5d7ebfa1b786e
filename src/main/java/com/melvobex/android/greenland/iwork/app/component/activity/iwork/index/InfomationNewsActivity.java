/*
 * Lists news items a page at a time with pull-to-refresh and load-more, and opens an item's detail
 * on tap. The page counter i is shared by both gestures: refresh resets it and requests page 1,
 * while load-more advances it by one. initData sends the page request; its reply replaces the
 * adapter on page 1 or appends to the adapter's list otherwise, and indexNewDtoList records which
 * list row taps must read from. The first load starts by itself shortly after the views are set
 * up.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index.IndexNewAdapter;
import com.melvobex.android.greenland.iwork.app.dto.iwork.IndexNewsDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.PageDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.Global;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfomationNewsActivity extends BaseActivity{
	private ListView indexNews;
	private IndexNewAdapter  indexNewAdapter;
	private List<IndexNewsDto> indexNewsDtos;
	private IndexNewsDto indexNewsDto;
	private Intent intent;

	// 上啦加载更多
	private PtrFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	/**
	 * Last page number requested; 0 means none yet, so the first request is page 1.
	 */
	private int i = 0;
	private final int PAGE_SIZE = 7;
	private LinearLayout noneCollections;
	private List<IndexNewsDto> indexNewDtoList = null;
	private String articleQuery;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_information);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setNavBarTitle("活动");
		setDefaultNavBarBtn();

		indexNews = (ListView)findViewById(R.id.indexNews);

		mPtrFrameLayout = (PtrFrameLayout)findViewById(R.id.load_more_list_view_ptr_frame);
		loadMoreListViewContainer = (LoadMoreListViewContainer)findViewById(R.id.load_more_list_view_container);
		mPtrFrameLayout.setLoadingMinTime(1000); // 最少加载1秒
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull to refresh is allowed only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, indexNews, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Reset, then pre-increment, so a refresh always asks for page 1, e.g. after pages
				// 1 to 3 were loaded i goes 3, 0, 1.
				i=0;
				initData(++i, PAGE_SIZE);
				// Marks the load-more footer as having more data again, since a refresh restarts
				// paging.
				loadMoreListViewContainer.loadMoreFinish(false, true);
			}
		});

		// 上啦加载更多
		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Asks for the page after the last one requested, e.g. with i at 1 this requests
				// page 2.
				initData(++i, PAGE_SIZE);
			}
		});
		// Starts the first load through onRefreshBegin after 150 ms, so the first page takes the
		// same path as a manual refresh.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(true);
			}
		}, 150);
	}

	/**
	 * page is final so the reply callback can tell page 1 from later pages.
	 */
	private void initData(final int page, int pageSize){
		//获取articleQuery
		Map<String, Object> map = new HashMap<>();
		map.put("page", page);
		map.put("pageSize", pageSize);

		ObjectMapper om = new ObjectMapper();
		try {
			// The query is a JSON object such as {"page":2,"pageSize":7}; if writing fails, the
			// error is logged and articleQuery keeps its previous value.
			articleQuery = om.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			Global.errorLog(e);
		}
		Api.queryIndexNews(this, articleQuery, false,new ApiDefaultHandler<PageDto<IndexNewsDto>>() {
			@Override
			public void onSuccess(Context context, PageDto<IndexNewsDto> returnObject) throws IOException {
				indexNewsDtos = returnObject.getContent();

				if(indexNewsDtos != null && indexNewsDtos.size()>0) {
					// Page 1 builds a new adapter and clears indexNewDtoList, dropping any earlier
					// pages.
					if (1 == page) {
						indexNewAdapter = new IndexNewAdapter(indexNewsDtos,InfomationNewsActivity.this);
						indexNewDtoList = null;
						indexNews.setAdapter(indexNewAdapter);
					} else {
						// Later pages are appended to the list the adapter returns, and
						// indexNewDtoList then holds that list for tap lookups.
						indexNewDtoList = indexNewAdapter.getIndexNewsDtos();
						indexNewDtoList.addAll(indexNewsDtos);
					}
					// A non-empty page means data arrived and more may follow.
					loadMoreListViewContainer.loadMoreFinish(false, true);
					indexNewAdapter.notifyDataSetChanged();
				} else {
					// noneCollections is never bound to a view in this screen
					if(1 == page && noneCollections != null) {
						noneCollections.setVisibility(View.VISIBLE);
					}
					// An empty page, on the first load or any later one, tells the container there
					// is nothing more to load.
					loadMoreListViewContainer.loadMoreFinish(false, false);
				}
			}

			@Override
			public void onFinished(Context context) {
				super.onFinished(context);
				// Releases the pull header when either kind of request, refresh or load-more,
				// finishes.
				mPtrFrameLayout.refreshComplete();
			}
		});
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		indexNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// Row i is looked up in the adapter's list until a later page has been appended,
				// then in indexNewDtoList.
				if(indexNewDtoList == null) {
					indexNewsDto = indexNewAdapter.getIndexNewsDtos().get(i);
				}
				else {
					indexNewsDto = indexNewDtoList.get(i);
				}
				// The item's id is passed to NewInfoActivity as the "id" string extra.
				String id = indexNewsDto.getId().toString();
				try {
					intent = new Intent(InfomationNewsActivity.this,NewInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id",id);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					Global.errorLog(e);
				}
			}
		});
	}
}
