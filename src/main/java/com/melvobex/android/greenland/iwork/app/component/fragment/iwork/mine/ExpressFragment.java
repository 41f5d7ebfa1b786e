/*
 * Shows a list of parcel records with pull-down refresh and scroll-to-bottom paging. The records
 * come from a list built in onCreateView, not from a request. Shortly after the view is created,
 * an automatic refresh resets the page counter and calls initData for page 1, which sets the
 * adapter. Later load-more events call initData with the next page number. initData picks a branch
 * from the list size compared with the page size, updates the load-more footer and ends the
 * refresh indicator.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine.ExpressListAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ExpressDto;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**************************************************
 * 类功能说明: 快递信息列表fragment
 **************************************************/
public class ExpressFragment extends BaseFragment {

    private List<ExpressDto> expressDtoList;
    private ExpressDto expressDto;
    private ListView listView;
    private Integer status;
    private LinearLayout noneExpress;

    /**
     * 加载更多
     */
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * 下拉刷新
     */
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * 当前页
     */
    private int pageIndex = 0;

    private ExpressListAdapter expressListAdaper;

    /**
     * Page size passed to initData. With the one-record list built below, size 1 is not above 7,
     * so every call takes initData's middle branch.
     */
    private final int PAGE_SIZE = 7;

    public ExpressFragment() {
    }

    /**
     * Stores status in the arguments as text, so a null status is kept as the string "null"; this
     * fragment never reads the arguments back.
     */
    public static ExpressFragment newInstance(Integer status){
        ExpressFragment expressFragment=new ExpressFragment();
        Bundle bundle=new Bundle();
        bundle.putString("status",status+"");
        expressFragment.setArguments(bundle);
        return expressFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_express, container, false);
        noneExpress= (LinearLayout) view.findViewById(R.id.noneExpress);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);

        // Keeps the refresh header visible for at least 1000 ms, even though initData returns at
        // once.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View page, View header) {
                // Allows a pull-down only when listView is scrolled to its top; the check uses
                // listView rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //下拉刷新 清空之前数据
                pageIndex = 0;
                // Resetting then pre-incrementing makes every refresh pass page 1, the value
                // initData tests before building a new adapter.
                initData(++pageIndex, PAGE_SIZE);
                // Runs after initData and re-enables load-more, overriding the hasMore of false
                // that initData sets for an empty list.
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }
        });

        listView = (ListView) view.findViewById(R.id.express_list_view);
        // Builds the only data this screen reads: a one-record list filled with fixed values and
        // the current time.
        expressDtoList = new ArrayList<>();
        expressDto = new ExpressDto();
        expressDto.setPutIntTime(new Date());
        expressDto.setProjectName("上海虹桥中心");
        expressDto.setCellNo("001");
        expressDto.setTakeCode("831924");
        expressDto.setExpressNo("00000001");
        expressDto.setSendName("张三");
        expressDto.setAddress("示例市示例区示例路1号");
        expressDto.setSendTime(new Date());
        expressDtoList.add(expressDto);

        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Each load-more passes the next page. After a refresh sets 1, the first scroll to
                // the bottom passes 2, which with one record ends in the "all loaded" toast.
                initData(++pageIndex, PAGE_SIZE);
            }
        });

        // Starts the first load by triggering the refresh 150 ms after view creation, so page 1
        // goes through onRefreshBegin.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);

        return view;
    }

    /**
     * The branch depends on the size of expressDtoList (above pageSize, 1 to pageSize, or empty),
     * not on page. Page only decides between building a new adapter and treating the call as a
     * later page.
     */
    private void initData(int page, int pageSize) {
        if (expressDtoList!=null&&expressDtoList.size()>pageSize) {
            if (1 == page) {
                expressListAdaper = new ExpressListAdapter(expressDtoList,getActivity());
                listView.setAdapter(expressListAdaper);
            } else {
                List<ExpressDto> expressDtoLists=expressListAdaper.getExpressDtos();
                makeToast(""+expressDtoLists.size());
                expressDtoList.addAll(expressDtoLists);
            }
            loadMoreListViewContainer.loadMoreFinish(false, true);
            expressListAdaper.notifyDataSetChanged();
        }else if (expressDtoList!=null&&expressDtoList.size()>0&&expressDtoList.size()<=pageSize){
            if (1 == page) {
                expressListAdaper = new ExpressListAdapter(expressDtoList,getActivity());
                listView.setAdapter(expressListAdaper);
            } else {
                makeToast("全部数据已加载完毕");
            }
            loadMoreListViewContainer.loadMoreFinish(false, true);
            expressListAdaper.notifyDataSetChanged();
        } else if (expressDtoList!=null){
            if (1==page){
                noneExpress.setVisibility(View.VISIBLE);
            }
            loadMoreListViewContainer.loadMoreFinish(false, false);
        }
        // Reached on every branch, including a null list, so the pull-down header always retracts.
        mPtrFrameLayout.refreshComplete();
    }
}
