/*
 * Shows the user's visit invitation records, fetched page by page from the server, with pull-down
 * refresh and scroll-to-bottom loading. The status from the arguments is parsed in onCreateView
 * and sent with every request. A refresh resets the page counter to 1, and a load-more moves to
 * the next page; both call initData. On success, initData replaces the adapter for page 1, appends
 * a later page to the adapter's list, or shows the empty view and stops further loading. The
 * refresh indicator is ended in the request's finish callback.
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
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine.VisitorListAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.PageDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.VisitRecordDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**************************************************
 * 类功能说明: 我的邀约fragment
 **************************************************/
public class InquiryFragment extends BaseFragment{
    private ListView listView;
    private Integer status;
    private LinearLayout noneVisitors;
    private List<VisitRecordDto> visitRecordDtos;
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
    private VisitorListAdapter visitorListAdapter;
    private final int PAGE_SIZE = 7;

    public InquiryFragment() {
    }

    /**
     * status is stored as text and parsed back with Integer.valueOf in onCreateView, so it must be
     * non-null; a null becomes the string "null", which cannot be parsed.
     */
    public static InquiryFragment newInstance(Integer status){
        InquiryFragment inquiryFragment=new InquiryFragment();
        Bundle bundle=new Bundle();
        bundle.putString("status",status+"");
        inquiryFragment.setArguments(bundle);
        return inquiryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, status stays null and is passed as null to every request.
        if (getArguments()!=null){
            status=Integer.valueOf(getArguments().getString("status"));
        }
        View view=inflater.inflate(R.layout.fragment_inquiry,container,false);
        noneVisitors= (LinearLayout) view.findViewById(R.id.noneVisitors);
        listView= (ListView) view.findViewById(R.id.inquery_content_view);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);

        // Keeps the refresh header visible for at least 1000 ms, however fast the request answers.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View page, View header) {
                // Pull-down is allowed only when listView is scrolled to its top, not when the
                // content view passed in is.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //下拉刷新 清空之前数据
                pageIndex = 0;
                // Resetting to 0 then pre-incrementing makes every refresh request page 1, which
                // rebuilds the adapter in onSuccess.
                initData(++pageIndex, PAGE_SIZE,status);
                // Re-enables load-more for the fresh list. onSuccess also sets load-more state
                // from the result, and whichever call runs last decides it.
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }
        });

        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Each scroll to the bottom requests the page after the last one, e.g. 2 after a
                // refresh, then 3.
                initData(++pageIndex, PAGE_SIZE, status);
            }
        });

        // Starts the first load by triggering the refresh handler 150 ms after the view is
        // created, so the initial page goes through onRefreshBegin.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);

        return view;
    }

    /**
     * 从网络加载邀约列表数据
     * @param page         当前页
     * @param pageSize     每页记录数
     * @param status       状态
     */
    private void initData(final int page, int pageSize, final Integer status){
        // Sends the logged-in user's token together with page, page size and status; the answer is
        // a page object whose content is the record list.
        Api.findVisitRecordPagination(getActivity(), getLoginUser().getLoginToken(), page, pageSize, status, new ApiDefaultHandler<PageDto<VisitRecordDto>>() {

            @Override
            public void onSuccess(Context context, PageDto<VisitRecordDto> returnObject) {
                List<VisitRecordDto> visitRecordDtos=returnObject.getContent();
                /**
                 * 结果填充数据处理
                 * 1:有数据时,刷新显示数据
                 * 2:第一页没有数据，显示暂无访客记录
                 * 3:后续页没有数据，显示已加载全部数据
                 */
                if (visitRecordDtos != null && visitRecordDtos.size() > 0) {
                    // Page 1 replaces the whole adapter, so a refresh drops earlier pages instead
                    // of adding to them. It also hides any empty view left by an earlier empty
                    // result.
                    if (1 == page) {
                        visitorListAdapter = new VisitorListAdapter(visitRecordDtos,getActivity());
                        listView.setAdapter(visitorListAdapter);
                        noneVisitors.setVisibility(View.GONE);
                    } else {
                        // Later pages append to the list the adapter returns, and
                        // notifyDataSetChanged below redraws it. This uses the adapter created by
                        // an earlier page 1.
                        List<VisitRecordDto> visitRecordDtoList=visitorListAdapter.getVisitRecordDtos();
                        visitRecordDtoList.addAll(visitRecordDtos);
                    }
                    loadMoreListViewContainer.loadMoreFinish(false, true);
                    visitorListAdapter.notifyDataSetChanged();
                } else {
                    // An empty later page keeps the rows already shown; only an empty first page
                    // shows the empty view. hasMore false stops further load-more calls, e.g. page
                    // 3 returning no records ends paging.
                    if (1==page){
                        noneVisitors.setVisibility(View.VISIBLE);
                    }
                    loadMoreListViewContainer.loadMoreFinish(false, false);
                }
            }

            @Override
            public void onFinished(Context context) {
                super.onFinished(context);
                // Ends the refresh header in the finish callback, after the result has been
                // handled in onSuccess.
                mPtrFrameLayout.refreshComplete();
            }
        });

    }
}
