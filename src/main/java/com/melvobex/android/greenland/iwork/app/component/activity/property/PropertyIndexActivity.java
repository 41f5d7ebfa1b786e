/*
 * Property home page. The header shows the property company's address, phone and picture, fetched
 * once by the projectId extra, and below it sits a paged list of property notices with
 * pull-to-refresh and load-more. The counter i holds the last page requested: a refresh, the first
 * of which fires automatically shortly after initViews, resets it to page 1, and each load-more
 * asks for the next page. initData replaces the shared notice list on page 1 and appends on later
 * pages; the adapter is built over that same list, so notifyDataSetChanged shows appended rows.
 * Tapping a notice opens its detail by id, and the two icons open repairs or fee payment.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.property;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.RepairActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.property.PropertyIndexAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.BottomTabFragment;
import com.melvobex.android.greenland.iwork.app.component.fragment.NavBarFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.PageDto;
import com.melvobex.android.greenland.iwork.app.dto.property.PropertyDto;
import com.melvobex.android.greenland.iwork.app.dto.property.PropertyNoticeDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 物业首页
 */
public class PropertyIndexActivity extends BaseActivity implements View.OnClickListener {

    private ListView propertyIndexListView;
    private PropertyIndexAdapter propertyIndexAdapter;
    private BottomTabFragment bottomTabFragment;
    private NavBarFragment navBarFragment;
    private TextView navBarTitle;
    private ImageView payImg,repair;
    private TextView address,phone;
    private CubeImageView companyImage;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LinearLayout noneCollections;
    /**
     * One-based number of the last page requested, shared by the refresh and load-more handlers.
     */
    private int i = 0;
    /**
     * Number of notices requested per page.
     */
    private final int PAGE_SIZE = 7;
    /**
     * Backs the adapter. Page 1 clears and refills this same instance, later pages append to it,
     * and item clicks index into it by position.
     */
    private List<PropertyNoticeDto> propertyNoticeDtoList = new ArrayList<PropertyNoticeDto>();
    private Intent intent;
    private String projectId;
    private PropertyNoticeDto propertyNoticeDto;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_index);

        imageLoader = ImageLoaderFactory.create(this);

        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("物业");

        // The launching intent must carry extras with "projectId". It keys the company-info
        // request and is forwarded to the payment screen.
        projectId =getIntent().getExtras().getString("projectId");
        propertyIndexListView = (ListView) findViewById(R.id.propertyIndexListView);
        navBarFragment = (NavBarFragment) fragmentManager.findFragmentById(R.id.navBarFragment);
        navBarFragment.getView().setBackgroundColor(Color.parseColor("#2095f2"));
        navBarTitle = (TextView) findViewById(R.id.navBarTitle);
        navBarTitle.setTextColor(Color.parseColor("#ffffff"));
        noneCollections =(LinearLayout)findViewById(R.id.noneCollections);

        mPtrFrameLayout = (PtrFrameLayout)findViewById(R.id.load_more_list_view_ptr_frame);

        loadMoreListViewContainer = (LoadMoreListViewContainer)findViewById(R.id.load_more_list_view_container);

        payImg=(ImageView)findViewById(R.id.payImg);

        repair=(ImageView)findViewById(R.id.repair);

        address=(TextView)findViewById(R.id.address);

        phone=(TextView)findViewById(R.id.phone);

        companyImage=(CubeImageView)findViewById(R.id.propertyImage);
        // The company info request runs only here, separate from notice paging, so a
        // pull-to-refresh does not reload the header.
        queryPropertyCompanyInfo();

        /** ptr框架为下拉刷新的框架 **/
        mPtrFrameLayout.setLoadingMinTime(1000);
        /**  向其中添加一个PtrHandler  **/
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            /** 根据需求，判断是否可以下拉刷新 **/
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the notice list can't scroll further up. It is
                // checked on propertyIndexListView rather than on the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, propertyIndexListView, header);
            }

            /** 在这里加载下拉刷新需要做的事 **/
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                i = 0;
                // Resetting to 0 and then pre-incrementing requests page 1 and leaves i at 1. For
                // example, after pages 1 to 3 were loaded, i goes from 3 back to 1.
                initData(++i, PAGE_SIZE);
                // Re-arms load-more right away with more data expected, so a list that had stopped
                // paging can page again after a refresh.
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }
        });

        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            /** 点击加载更多的时候，直接触发 */
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Advances i before the request is sent; with i at 2 this asks for page 3.
                initData(++i, PAGE_SIZE);
            }
        });

        /** 开始时，直接下拉刷新，也可以此处初始化数据 **/
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first page is loaded through this automatic refresh, which runs
                // onRefreshBegin, rather than by calling initData directly. postDelayed runs it
                // 150 ms later on the UI thread.
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);
    }

    private void initData(final int page, final int pageSize){
        Api.findAllPropertyNoticeList(PropertyIndexActivity.this, getLoginUser().getLoginToken(),page, pageSize, new ApiDefaultHandler<PageDto<PropertyNoticeDto>>() {
            @Override
            public void onSuccess(Context context, PageDto<PropertyNoticeDto> returnObject) {
                List<PropertyNoticeDto> propertyNoticeDtos = returnObject.getContent();
                // Null or empty content means the requested page has no notices.
                if(propertyNoticeDtos != null && propertyNoticeDtos.size() > 0){
                    /** 处理第一页数据时 **/
                    if(1 == page){
                        propertyNoticeDtoList.clear();
                        propertyNoticeDtoList.addAll(propertyNoticeDtos);
                        // A new adapter is set only for page 1, and later pages reuse it. The
                        // notify call below therefore needs a page-1 load with data to have
                        // happened first.
                        propertyIndexAdapter = new PropertyIndexAdapter(propertyNoticeDtoList, PropertyIndexActivity.this);
                        propertyIndexListView.setAdapter(propertyIndexAdapter);
                        // Hides the empty-state view once notices arrive, undoing an earlier empty
                        // page 1.
                        noneCollections.setVisibility(View.GONE);
                            /** 当需要加载更多时 **/
                    }else {
                        // Appends to the list the adapter already holds; the adapter itself is
                        // left in place.
                        propertyNoticeDtoList.addAll(propertyNoticeDtos);
                    }
                    /** 加载完毕恢复加载功能 **/
                    loadMoreListViewContainer.loadMoreFinish(false, true);
                    propertyIndexAdapter.notifyDataSetChanged();
                }else{
                    /** 加载第一页无数据时 **/
                    if(1 == page){
                        noneCollections.setVisibility(View.VISIBLE);
                    }
                    // Load-more stays enabled, with more data expected, even when a page comes
                    // back empty, so it can be triggered again.
                    loadMoreListViewContainer.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFinished(Context context) {
                // Ends the pull-to-refresh state after each notice request, whether it was started
                // by a refresh or by load-more.
                super.onFinished(context);
                /** 刷新结束 **/
                mPtrFrameLayout.refreshComplete();
            }
        });
    }

    public void queryPropertyCompanyInfo() {
        // 显示加载进度对话框
        showLoading();
        Api.queryPropertyCompanyInfo(PropertyIndexActivity.this, getLoginUser().getLoginToken(),projectId , new ApiDefaultHandler<PropertyDto>() {
            @Override
            public void onSuccess(Context context, PropertyDto returnObject) throws IOException {
                // The header fields are filled only when a company object comes back; otherwise
                // they keep their layout text.
                if(returnObject!=null){
                    address.setText("地址："+returnObject.getAddress());
                    phone.setText("电话： "+returnObject.getPhone());
                    // The picture URL is the fixed upload base followed by the returned picPath.
                    // For example, picPath "a.jpg" yields a URL ending in "upload/a.jpg".
                    String url ="http://www.host.example/Ibuilding/assets/api/upload/" +returnObject.getPicPath();
                    companyImage.loadImage(imageLoader, url);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        payImg.setOnClickListener(this);
        repair.setOnClickListener(this);
        propertyIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks made before any notice has loaded. position is then used directly
                // as an index into propertyNoticeDtoList.
                if (propertyNoticeDtoList.size() > 0) {
                    propertyNoticeDto = propertyNoticeDtoList.get(position);
                    intent = new Intent(PropertyIndexActivity.this, PropertyNoticeInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // Concatenating with "" turns the id into a string, because
                    // PropertyNoticeInfoActivity reads "noticeId" with getString.
                    bundle.putString("noticeId", "" + propertyNoticeDto.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
             }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.repair:
               intent =new Intent(PropertyIndexActivity.this,RepairActivity.class);
                startActivity(intent);
                break;

            case R.id.payImg:
                intent =new Intent(PropertyIndexActivity.this,PropertyPayOrderActivity.class);
                Bundle bundle = new Bundle();
                // PropertyPayOrderActivity reads "projectId" from its extras in both onCreate and
                // initViews.
                bundle.putString("projectId", projectId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
    @Override
    protected void setDefaultNavBarBtn() {
        // Replaces the base back button with this screen's image; tapping it finishes this
        // activity.
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_returnxx));
        RelativeLayout left = setNavBarLeftBtn(imageView);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
