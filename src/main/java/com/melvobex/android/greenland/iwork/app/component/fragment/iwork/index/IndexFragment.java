/*
 * Builds the home screen and keeps it in step with the user's position. The view setup starts a
 * location monitor, restores the last saved position from ACache and refreshes the local services
 * and header picture for it through updateToNewLocation. It also loads the carousel, news and hot
 * cities. Each request answers through an ApiDefaultHandler callback that fills a field such as
 * localServiceDtos or citys, and the grid click listeners later index those lists by position.
 * Images loaded through the shared imageLoader are saved to a disk cache under their view tag when
 * they load, and read back from it when a load fails.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jakewharton.disklrucache.DiskLruCache;
import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.club.ClubIndexActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.coffee.CoffeeIndexActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.CityProjectActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.InfomationNewsActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.JinFuActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.NewInfoActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.LoginActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.parking.MineParkingActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.property.PropertyIndexActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.refectory.RefectoryIndexActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index.IndexFragmentAdapter;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index.IndexTwoFragmentAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.CycleViewPager;
import com.melvobex.android.greenland.iwork.app.component.common.view.NoScrollGridView;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.enums.MemberStatus;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CarouselDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.IndexNewsDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.LocalServiceDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.PageDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectPicDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.ACache;
import com.melvobex.android.greenland.iwork.app.util.BitmapUtil;
import com.melvobex.android.greenland.iwork.app.util.Global;
import com.melvobex.android.greenland.iwork.app.util.LocationUtil;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;
import com.dorsario.lock.tslui.ui.TSLOpenDoorFragment;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageTask;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Main -> 首页
 */
public class IndexFragment extends BaseFragment {
    private IndexFragmentAdapter indexFragmentAdapter;
    private IndexTwoFragmentAdapter indexTwoFragmentAdapter;
    /**
     * projectName and projectAddress are filled from the first entry returned to getTopPic; until
     * then they show the layout's own text.
     */
    private TextView hotnews,moreNews,projectName,projectAddress;//更多咨询
    private CycleViewPager cycleViewPager,cycleViewPagers;
    private NoScrollGridView indexGridView,indexGridViews;
    /**
     * Built in onCreateView with the disk-cache handler and used for the carousel and news images;
     * getTopPic creates a separate loader, so the header image does not go through that handler.
     */
    private ImageLoader imageLoader;
    private ScrollView scrollView;
    /**
     * These lists stay null until their request succeeds, and the grid listeners read them by the
     * clicked position.
     */
    private List<IndexNewsDto> indexNewsDtos;
    private List<CityDto> citys;
    private List<LocalServiceDto> localServiceDtos;
    /**
     * The JSON request body built in queryNews; it keeps its earlier value if serialization
     * throws.
     */
    private String articleQuery;
    private CubeImageView indexImage;
    /**
     * Assigned only through updateProjectId. It is passed to the parking and coffee screens and
     * compared with the member's own project before the restricted services open.
     */
    private String projectId;
    /**
     * Reused by the service and news listeners for the screen they start; the more-news and city
     * listeners use local intents instead.
     */
    private Intent intent;
    /**
     * These four defaults are used when ACache holds no position. They are replaced from the cache
     * in onCreateView and again when the user accepts a new city in the location dialog.
     */
    private String locationX = "121.48";
    private String locationY = "31.22";
    private String cityName = "上海市";
    private String cityCode = "289";

    private TextView scrollViewText;
    private LinearLayout newsContainer;

    private String num;
    private String time;
    private String addres;


    /**
     * Takes no arguments; all state arrives later through the view setup and the update methods.
     */
    public static IndexFragment newInstance() {
        IndexFragment fragment = new IndexFragment();
        return fragment;
    }

    /**
     * Returns whatever the header currently shows, so before getTopPic succeeds it is the layout
     * text, and before the view exists projectName is null and the call throws.
     */
    public String getProjectName() {
        return projectName.getText().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //即将向用户显示
    @Override
    public void onStart() {
        super.onStart();
    }

    //即将在用户和活动之间停止交互
    @Override
    public void onStop() {
        super.onStop();
    }

    //当活动开始和用户交互
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * x is the longitude and y the latitude, as passed by the location callback. isNewPosition is
     * true only from the dialog path, and getTopPic then stores the project name. The cast
     * requires the fragment to sit in MainActivity.
     */
    public void updateToNewLocation(String x, String y, Boolean isNewPosition) {
        Global.debugLog("需要更新的维度:" + x);
        Global.debugLog("需要更新的经度:" + y);

        // The platform requires phone-state permission to read the device id, which both requests
        // below send.
        TelephonyManager TelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);//获取设备id
        String mobileId = TelephonyMgr.getDeviceId();
        // Both requests start at once and their callbacks arrive independently, so services and
        // header may update in either order.
        getLocalService(x, y, mobileId);
        getTopPic(x, y, mobileId, isNewPosition);
        ((MainActivity) getActivity()).setLocalNameValue(cityName);
        scrollToTop();

    }

    /**
     * Only stores the id; nothing is reloaded, and later service clicks use the new value.
     */
    public String updateProjectId(String projectIds) {
        projectId = projectIds;
        return projectId;
    }

    /**
     * Needs the view to exist, since scrollView is assigned in onCreateView.
     */
    public void scrollToTop() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    //创建视图加载认知布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Images from this loader carry a string tag, which names both the view to resize and the
        // disk cache key. The tags used here are lowercase letters and digits, as DiskLruCache
        // keys require.
        imageLoader = ImageLoaderFactory.create(getActivity(), new DefaultImageLoadHandler(IndexFragment.this.getContext()) {
            @Override
            public void onLoadFinish(final ImageTask imageTask, final CubeImageView cubeImageView, final BitmapDrawable bitmapDrawable) {
                super.onLoadFinish(imageTask, cubeImageView, bitmapDrawable);
                // Every image loaded through this loader here has a tag set before loading, so the
                // cast has a string to read.
                final String tag = (String) cubeImageView.getTag();
                //图片按固定宽度拉伸后新的高度
                if ("indexfragment3".equals(tag)) {
                    // Scales the pager height so the image keeps its aspect ratio at full window
                    // width. For example, a 750×300 bitmap on a 1080-pixel window gives 300/750 ×
                    // 1080 = 432. The 1.0f makes the division floating point; integer division
                    // would give 0.
                    int newHeight = (int) (bitmapDrawable.getBitmap().getHeight() * 1.0f / bitmapDrawable.getBitmap().getWidth() * Global.getWindowWidth(getActivity()));
                    cycleViewPagers.getView().getLayoutParams().height = newHeight;
                }
                if ("indexfragment0".equals(tag)) {
                    int newHeight = (int) (bitmapDrawable.getBitmap().getHeight() * 1.0f / bitmapDrawable.getBitmap().getWidth() * Global.getWindowWidth(getActivity()));
                    // The indexfragment0 view holds the front copy of the last carousel item, so
                    // the pager height follows that picture. getCenterPic assigns cycleViewPager
                    // before starting that load.
                    cycleViewPager.getView().getLayoutParams().height = newHeight;
                }
                if ("idnexfragmentqueryindexnews0".equals(tag)) {
                    int newHeight = (int) (bitmapDrawable.getBitmap().getHeight() * 1.0f / bitmapDrawable.getBitmap().getWidth() * Global.getWindowWidth(getActivity()));
                }
                //存入磁盘缓存
                MApplication.getInstance().startThread(new Runnable() {//将存入添加到线程中不阻塞UI主线程
                    // Runs on a worker thread so the disk write stays off the UI thread. The
                    // bitmapDrawable captured from the callback is what gets stored.
                    @Override
                    public void run() {
                        try {
                            DiskLruCache cache = MApplication.getInstance().getDiskLruCache();
                            // If another edit on the same key is in progress, edit returns null
                            // and the resulting exception lands in the catch, so this save is
                            // skipped.
                            DiskLruCache.Editor editor = cache.edit(tag);
                            // Writes value slot 0, the slot onLoadError reads back, encoded by
                            // BitmapUtil.
                            editor.newOutputStream(0).write(BitmapUtil.Bitmap2Bytes(bitmapDrawable.getBitmap()));
                            editor.commit();
                            // Flushing writes the cache journal so the committed entry is still
                            // found after the process restarts.
                            cache.flush();
                        } catch (Exception e) {
                            Global.errorLog(e);
                        }
                    }
                });
            }

            @Override
            public void onLoadError(ImageTask imageTask, CubeImageView cubeImageView, int errorCode) {
                // Falls back to the last bitmap saved under the same tag. Tags name slots rather
                // than URLs, so a failed slot shows whatever last loaded into that slot.
                try {
                    String tag = (String) cubeImageView.getTag();
                    //取缓存
                    // The entry is read back whole. When nothing is cached under the tag, get returns
                    // null and the catch below only logs it, so the view keeps what it showed before.
                    DiskLruCache.Snapshot snapshot = MApplication.getInstance().getDiskLruCache().get(tag);
                    // The entry's full length sizes the buffer, so the whole image is read into
                    // memory at once.
                    byte[] imageByte = new byte[(int) snapshot.getLength(0)];
                    // readFully either fills the whole array or throws, which the catch logs.
                    new DataInputStream(snapshot.getInputStream(0)).readFully(imageByte);
                    cubeImageView.setImageBitmap(BitmapUtil.Bytes2Bitmap(imageByte));
                } catch (Exception e) {
                    Global.errorLog(e);
                }
            }
        });
        //1.获取view
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        scrollViewText = (TextView) view.findViewById(R.id.scrollViewText);
        String text = "温度:21℃\b  湿度:45%\b  空气质量:优\b  pm2.5:0~35μg/m³\b  今日能耗:20430KW ";
        // This text is fixed here and does not come from any request.
        scrollViewText.setText(text);
        //2.控件赋值
        moreNews = (TextView) view.findViewById(R.id.moreNews);
        projectName = (TextView) view.findViewById(R.id.projectName);
        projectAddress = (TextView) view.findViewById(R.id.projectAddress);
        hotnews = (TextView) view.findViewById(R.id.hotnews);
        indexGridView = (NoScrollGridView) view.findViewById(R.id.indexGridView);
        indexGridViews = (NoScrollGridView) view.findViewById(R.id.indexGridViews);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        newsContainer = (LinearLayout) view.findViewById(R.id.newsContainer);
        indexImage = (CubeImageView) view.findViewById(R.id.indexImage);



        // Keeps the grids from taking focus, which would otherwise let the ScrollView jump to them
        // when they are laid out.
        indexGridView.setFocusable(false);
        indexGridViews.setFocusable(false);
        // The monitor starts before the cached position is read below. Its callback is
        // asynchronous and compares the located city against the cityCode field as it stands when
        // the fix arrives.
        LocationUtil.getInstance(getActivity(), new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Only these two location result types are accepted; any other result is ignored
                // and the monitor keeps running.
                if (161 == bdLocation.getLocType() || 61 == bdLocation.getLocType()) {
                    final String newLocationX = bdLocation.getLongitude() + "";//获得用户所在城市的经度
                    final String newLocationY = bdLocation.getLatitude() + "";//获得用户所在城市的纬度
                    final String newCityName = bdLocation.getCity();
                    final String newCityCode = bdLocation.getCityCode();
                    Global.debugLog("正在定位：经度" + newLocationY);
                    Global.debugLog("正在定位：维度" + newLocationX);
                    Global.debugLog("城市" + bdLocation.getCity());
                    Global.debugLog("定位码:" + bdLocation.getLocType());
                    Global.debugLog("城市码:" + bdLocation.getCityCode());
                    // Monitoring stops at the first accepted fix, whether or not the city differs,
                    // so the dialog appears at most once per start.
                    LocationUtil.getInstance().stopMonitor();

                    // The saved code is tested for ending with the located one. "289" against
                    // "289" matches and nothing is shown; an empty located code also matches, so
                    // it never prompts.
                    if (!cityCode.endsWith(newCityCode)) {
                        // Cancel leaves every field as it was. Confirm switches to the located
                        // city.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The fields are set before updateToNewLocation so that
                                        // the city name it shows is the new one.
                                        locationX = newLocationX;
                                        locationY = newLocationY;
                                        cityName = newCityName;
                                        cityCode = newCityCode;

                                        updateToNewLocation(newLocationX, newLocationY, true);
                                        // Stored as four tab-separated parts in the order
                                        // longitude, latitude, name, code, such as
                                        // "121.48\t31.22\t上海市\t289", and split back in that order
                                        // below.
                                        ACache.get(getContext()).put("position", locationX +"\t"+ locationY + "\t" + cityName + "\t" + cityCode);
                                    }
                                }).setMessage("定位到你在" + newCityName + "，是否切换")
                                .show();

                    }

                }
            }
        }).startMonitor();
        // If the saved string has fewer than four parts, the indexing throws partway through. With
        // three parts, for example, longitude, latitude and name are replaced and the code keeps
        // its default before the catch logs.
        try {
            final String position = ACache.get(getContext()).getAsString("position");
            if (!StringUtil.isEmpty(position)) {
                final String[] strings = position.split("\t");
                locationX = strings[0];
                locationY = strings[1];
                cityName = strings[2];
                cityCode = strings[3];
            }
        } catch (Exception e) {
            Global.errorLog(e);
        }
        // The first load passes false, so restoring a saved position does not overwrite the stored
        // project name.
        updateToNewLocation(locationX, locationY, false);
        //获得中间轮播图片
        getCenterPic();
        //热点咨询
        queryNews();
        //热门城市
        getHotCity();
        //3.onclick事件
        moreNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(getActivity(), InfomationNewsActivity.class);
                startActivity(intent);
            }
        });
        // Decides in this order: valid login token, then activated membership, then whether the
        // service is enabled, then the service name as sent by the server. An activated member
        // clicking an enabled service whose name matches no branch gets no response.
        indexGridViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //已经登录的用户
                if (Global.validateToken(((MainActivity) getActivity()).getLoginUser().getCreateTime())) {

                    // The MainActivity and BaseActivity casts refer to the same host activity; a
                    // null status counts as not activated.
                    if (((MainActivity) getActivity()).getLoginUser().getMember().getMemberStatus() != null
                            && ((BaseActivity) getActivity()).getLoginUser().getMember().getMemberStatus().value == MemberStatus.已激活.value) {//已认证
                        //当前开放服务
                        if (localServiceDtos.get(position).isEnable()) {
                            //当前已开放首页所有的服务接口
                            if (localServiceDtos.get(position).getName().equals("门禁")) {
                                // Opens the door-unlock screen directly and passes no project id.
                                TSLOpenDoorFragment.launch(getContext());
                            } else if (localServiceDtos.get(position).getName().equals("停车")){
                                // Passes the selected project id, which is null until
                                // updateProjectId has run.
                                intent = new Intent(getActivity(), MineParkingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("projectId", projectId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else if (localServiceDtos.get(position).getName().equals("咖啡")) {
                                intent = new Intent(getActivity(), CoffeeIndexActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("projectId", projectId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (localServiceDtos.get(position).getName().equals("金服")) {
                                intent = new Intent(getActivity(), JinFuActivity.class);
                                startActivity(intent);

                            } else if (localServiceDtos.get(position).getName().equals("访客")) {
                                //判断用户所在的项目是否是当前选中的项目
                                if (((BaseActivity) getActivity()).getLoginUser().getMember().getProjectId().toString().equals(projectId)) {
                                    ((MainActivity) getActivity()).onTabSelected(3);//访客
                                } else {
                                    // Shown when the member's own project differs from the one
                                    // selected on the home screen.
                                    makeToastShort("没有权限");
                                }
                            } else if (localServiceDtos.get(position).getName().equals("物业")) {
                                //判断用户所在的项目是否是当前选中的项目
                                if (((BaseActivity) getActivity()).getLoginUser().getMember().getProjectId().toString().equals(projectId)) {
                                    intent = new Intent(getActivity(), PropertyIndexActivity.class);
                                    Bundle bundle = new Bundle();
                                    // This local shadows the field, but the branch runs only when
                                    // the two are equal, so the value is the same.
                                    String projectId = ((BaseActivity) getActivity()).getLoginUser().getMember().getProjectId().toString();
                                    bundle.putString("projectId", projectId);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    makeToastShort("没有权限");
                                }
                            } else if (localServiceDtos.get(position).getName().equals("绿地商会")) {
                                //判断用户所在的项目是否是当前选中的项目
                                if (((BaseActivity) getActivity()).getLoginUser().getMember().getProjectId().toString().equals(projectId)) {
                                    intent = new Intent(getActivity(), ClubIndexActivity.class);
                                    startActivity(intent);
                                } else {
                                    makeToastShort("没有权限");
                                }
                            } else if (localServiceDtos.get(position).getName().equals("门禁")) {
                                makeToastShort("没有权限");
                            } else if (localServiceDtos.get(position).getName().equals("远程医疗")) {
                                makeToastShort("没有权限");
                            } else if (localServiceDtos.get(position).getName().equals("食堂")) {
                                //判断用户所在的项目是否是当前选中的项目
                                if (((BaseActivity) getActivity()).getLoginUser().getMember().getProjectId().toString().equals(projectId)) {
                                    intent = new Intent(getActivity(), RefectoryIndexActivity.class);
                                    startActivity(intent);
                                } else {
                                    makeToastShort("没有权限");
                                }
                            }
                        } else {
                            // Disabled services only show the under-construction message, whatever
                            // their name.
                            makeToastShort("正在建设中...");
                        }

                    } else {//当前用户未认证

                        // For logged-in members who are not activated, parking, coffee and the
                        // finance screen open; any other enabled service shows the not-a-member
                        // message.
                        if (localServiceDtos.get(position).isEnable()) {
                            //当前已开放开放咖啡列表
                             if (localServiceDtos.get(position).getName().equals("停车")){
                                 intent = new Intent(getActivity(), MineParkingActivity.class);
                                 Bundle bundle = new Bundle();
                                 bundle.putString("projectId", projectId);
                                 intent.putExtras(bundle);
                                 startActivity(intent);
                             }else if (localServiceDtos.get(position).getName().equals("咖啡")) {
                                intent = new Intent(getActivity(), CoffeeIndexActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("projectId", projectId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (localServiceDtos.get(position).getName().equals("金服")) {
                                intent = new Intent(getActivity(), JinFuActivity.class);
                                startActivity(intent);
                            } else {
                                makeToast("您还不是会员");
                            }

                        } else {
                            makeToastShort("正在建设中...");
                        }

                    }

                } else {//未登录的用户
                    //当前开放服务只有金服
                    if (localServiceDtos.get(position).getName().equals("金服")) {
                        // Without a valid token, the finance screen is the only one that opens;
                        // every other cell, the blank filler included, leads to the login screen.
                        intent = new Intent(getActivity(), JinFuActivity.class);//跳转到金服
                        startActivity(intent);
                    } else {
                        makeToast("您还没有登录,请登录");
                        intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }

            }
        });
        //4.为indexcitysgridview设置监听事件
        indexGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Cities are read from citys, which getHotCity fills with a sentinel appended at the
            // end.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty pic marks the sentinel tile added in getHotCity, which switches
                // MainActivity to tab 1. A server city with an empty pic behaves the same way.
                if (citys.get(position).getPic().equals("")) {
                    ((MainActivity) getActivity()).onTabSelected(1);
                } else {
                    // Cities whose status is false only show the not-yet-open message.
                    if (!citys.get(position).getStatus()) {//项目暂未开放
                        makeToast("暂未开放，敬请期待");
                    } else {
                        Intent intent = new Intent(getActivity(), CityProjectActivity.class);
                        intent.putExtra("cityDto", citys.get(position));
                        startActivity(intent);
                    }
                }


            }
        });
        //5.返回视图
        return view;
    }

    /**
     * 获取项目center下的头部图片
     */
    public void getTopPic(String x, String y, final String mobileId, final Boolean isNewPosition) {
        // Only the header text and image change here. The carousel list is built from every entry,
        // but only its first picture is shown.
        showLoading();
        Api.queryIworkPicture(getActivity(), x, y, mobileId, new ApiDefaultHandler<List<ProjectPicDto>>() {
            @Override
            public void onSuccess(Context context, List<ProjectPicDto> returnObject) throws IOException {
                List<CarouselDto> infoList = new ArrayList<CarouselDto>();
                // On a null or empty result the header keeps its previous name, address and image.
                if (returnObject != null && returnObject.size() > 0) {

                    projectName.setText(returnObject.get(0).getProjectName());
                    projectAddress.setText(returnObject.get(0).getProjectAddress());
                    if (isNewPosition) {
                        // Saved only for a position the user accepted, so other code can read the
                        // chosen project's name.
                        ACache.get(MApplication.getInstance()).put("positionProjectName", returnObject.get(0).getProjectName());
                    }

                    if (returnObject.size() > 0) {//获取cdn中的图片，获取轮播图片

                        for (ProjectPicDto centerPic : returnObject) {
                            CarouselDto carouselDto = new CarouselDto();
                            carouselDto.setPic(centerPic.getPath());
                            infoList.add(carouselDto);
                        }
                        // A fresh loader from the callback's context, so this image skips the
                        // tag-based resizing and disk caching above.
                        ImageLoader imageLoader = ImageLoaderFactory.create(context);
                        indexImage.loadImage(imageLoader, "http://www.content-host.example/assets/api//upload/" + infoList.get(0).getPic());
                    }
                }

            }

        });

    }

    /**
     * 获取项目center下的本地服务
     **/
    private void getLocalService(String x, String y, String mobileId) {
        // Rebuilds the service grid. On a null or empty result the previous list and adapter stay,
        // and clicks keep using them.
        Api.queryLocalService(getActivity(), x, y, mobileId, new ApiDefaultHandler<List<LocalServiceDto>>() {
            @Override
            public void onSuccess(Context context, List<LocalServiceDto> returnObject) throws IOException {
                //获取本地服务
                if (returnObject != null && returnObject.size() > 0) {
                    localServiceDtos = returnObject;
                    LocalServiceDto localServiceDto = new LocalServiceDto();
                    // More than five services get one blank-named item appended to the returned
                    // list itself. Six services therefore show seven cells, and the blank cell
                    // goes through the click listener like any other.
                    if (localServiceDtos.size() > 5) {
                        localServiceDto.setName("");
                        localServiceDtos.add(localServiceDto);
                    }

                    // A new adapter is created for each response instead of refreshing the old
                    // one.
                    indexTwoFragmentAdapter = new IndexTwoFragmentAdapter(localServiceDtos, getActivity());
                    indexGridViews.setAdapter(indexTwoFragmentAdapter);
                }


            }

        });
    }

    /**
     * 获取热门城市
     **/
    private void getHotCity() {
        // Appends an empty-pic CityDto to the returned list, which the city listener treats as its
        // switch-tab tile. Five cities give six tiles, the last being that tile.
        showLoading();
        Api.findHotCities(getActivity(), new ApiDefaultHandler<List<CityDto>>() {
            @Override
            public void onSuccess(Context context, List<CityDto> returnObject) {
                citys = returnObject;
                final CityDto cityDtos = new CityDto();
                cityDtos.setPic("");
                citys.add(cityDtos);
                indexFragmentAdapter = new IndexFragmentAdapter(citys, getActivity());
                indexGridView.setAdapter(indexFragmentAdapter);
            }
        });
    }

    /**
     * 中间轮播图片的点击监听
     */

    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(CarouselDto info, int position, View imageView) {
            // With cycling on, the pager holds an extra copy at the front, so the page index is
            // shifted down by one to match the carousel list. The shifted value is not used yet.
            if (cycleViewPager.isCycle()) {
                position = position - 1;
            }
        }
    };

    /**
     * Builds the carousel pages with a copy of the last item in front and a copy of the first at
     * the end. Three items A, B, C give five views: C', A, B, C, A'. Cycling is turned on for this
     * layout.
     */
    private void getCenterPic() {
        Api.findAllCarousels(getActivity(), new ApiDefaultHandler<List<CarouselDto>>() {
            @Override
            public void onSuccess(Context context, List<CarouselDto> returnObject) {
                // An empty result leaves the pager untouched, and cycleViewPager stays unassigned
                // if this is the first response.
                if (returnObject.isEmpty()) {
                    return;
                }
                // The pager is a separate fragment found through the activity's fragment manager,
                // so the activity layout must contain it.
                cycleViewPager = (CycleViewPager) getActivity().getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
                /**添加头部新图片**/
                final  String tag1 = "indexfragment0";
                CubeImageView inimage1 = new CubeImageView(IndexFragment.this.getActivity());//用代码加载轮播图
                inimage1.setTag(tag1);
                inimage1.setScaleType(ImageView.ScaleType.FIT_XY);
                inimage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                // The front copy shows the last item and carries tag indexfragment0, which is the
                // image that sets the pager height when it loads.
                inimage1.loadImage(imageLoader, "http://www.content-host.example/assets/api/" + returnObject.get(returnObject.size() - 1).getPic());
                //returnObject中没有，在imageview中加尾部图片
                List<ImageView> views = new ArrayList<ImageView>();
                views.add(inimage1);
                //吧获得的图片添加到imageview中
                for (int i = 0; i < returnObject.size(); i++) {
                    CubeImageView inimage = new CubeImageView(IndexFragment.this.getActivity());//用代码加载轮播图
                    // Tags for the real items are "indexfragment1" followed by the index, such as
                    // indexfragment10 and indexfragment11. Each slot's disk cache entry stays
                    // separate from the two copies.
                    inimage.setTag("indexfragment1" + i);
                    inimage.setScaleType(ImageView.ScaleType.FIT_XY);
                    inimage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    inimage.loadImage(imageLoader, "http://www.content-host.example/assets/api/" + returnObject.get(i).getPic());
                    views.add(inimage);
                }
                CubeImageView inimage0 = new CubeImageView(IndexFragment.this.getActivity());//用代码加载轮播图
                inimage0.setTag("indexfragment2");
                inimage0.setScaleType(ImageView.ScaleType.FIT_XY);
                inimage0.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                inimage0.loadImage(imageLoader, "http://www.content-host.example/assets/api/" + returnObject.get(0).getPic());
                views.add(inimage0);

                //设置循环
                cycleViewPager.setCycle(true);
                // The pager receives the views, including both copies, along with the data list,
                // whose size is two less than the view count.
                cycleViewPager.setData(views, returnObject, mAdCycleViewListener);
                //设置轮播
                cycleViewPager.setWheel(true);// 设置轮播
                //设置轮播时间
                cycleViewPager.setTime(3000);
                //设置圆点指示图标组居中显示
                cycleViewPager.setIndicatorCenter();
            }
        });
    }


    /**
     * 获取热点资讯
     **/
    private void queryNews() {
        // Requests the first page with a page size of 4, sent as a JSON string built by Jackson
        // from these two entries.
        HashMap params = new HashMap();
        params.put("page", 1);
        params.put("pageSize", 4);
        ObjectMapper mapper = new ObjectMapper();
        try {
            articleQuery = mapper.writeValueAsString(params);
        } catch (JsonProcessingException e) {
            Global.errorLog(e);
        }

        //小标题和时间地址通过json传过来，小标题写在title中
        Api.queryIndexNews(getActivity(), articleQuery, true, new ApiDefaultHandler<PageDto<IndexNewsDto>>() {
            @Override
            public void onSuccess(Context context, PageDto<IndexNewsDto> returnObject) throws IOException {
                // Rows are built for indexes 0 to size−3. Four items give two rows (0 and 1), and
                // two or fewer give none.
                indexNewsDtos = returnObject.getContent();
                int count = 0;
                for (int i = 0; i < indexNewsDtos.size() - 2; i++) {
                    final IndexNewsDto indexNewsDto = indexNewsDtos.get(i);
                    View view = LayoutInflater.from(context).inflate(R.layout.list_view_news, null, false);//传新闻view，
                    final CubeImageView newsPic = (CubeImageView) view.findViewById(R.id.newsPic);
                    // count moves in step with i, so the first row's image gets tag
                    // idnexfragmentqueryindexnews0, which the load handler tests for.
                    final String tag = "idnexfragmentqueryindexnews" + count;
                    newsPic.setTag(tag);
                    newsPic.loadImage(imageLoader, "http://www.content-host.example/assets/front/" + indexNewsDto.getImageVertical());
                    TextView newsContent = (TextView) view.findViewById(R.id.newsContent);
                    newsContent.setText(indexNewsDto.getTitle());//获得新闻标题
                    // The introduction is read as a JSON object holding time and address. If it
                    // fails to parse or lacks either key, the error is logged and those fields
                    // keep their layout text; the title is set before the try, so it still shows.
                    String introduction = indexNewsDto.getIntroduction();
                    try {
                        JSONObject jsonObject = new JSONObject(introduction);
                        TextView  timeText = (TextView) view.findViewById(R.id.time);
                        timeText.setText(jsonObject.getString("time"));//获得新闻摘要,获得时间，时间通过json传过来
                        TextView  addressText = (TextView) view.findViewById(R.id.address);
                        addressText.setText(jsonObject.getString("address"));//获得地址，地址通过json传过来
                    } catch (Exception e) {
                        Global.errorLog(e);
                    }

                    // Opens the detail screen with the article id passed as a string under "id".
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String id = indexNewsDto.getId().toString();
                            try {
                                intent = new Intent(getActivity(), NewInfoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("id", id);
                                intent.putExtras(bundle);
                                getActivity().startActivity(intent);
                            } catch (Exception e) {
                                Global.errorLog(e);
                            }
                        }
                    });
                    // Each response appends rows, and nothing here removes rows added earlier.
                    newsContainer.addView(view);
                    count++;
                }
            }
        });
    }
}
