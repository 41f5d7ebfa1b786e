/*
 * Builds the canteen screen: a two-slice ring chart with fixed values above a weekly list of lunch
 * and dinner menus. initViews styles the navigation bar and draws the chart with getPieData and
 * showChart. It then calls initData, so the menu request starts during onCreate. initData asks
 * Api.queryRefectory for the canteen's agenda and regroups its entries into one map per weekday,
 * Monday to Friday. The five-element list goes to RefectoryIndexAdapter.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.refectory;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.refectory.RefectoryIndexAdapter;
import com.melvobex.android.greenland.iwork.app.component.fragment.NavBarFragment;
import com.melvobex.android.greenland.iwork.app.dto.refectory.CanteenAgendaDto;
import com.melvobex.android.greenland.iwork.app.dto.refectory.CanteenDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 食堂
 */
public class RefectoryIndexActivity extends BaseActivity {

    //==============================================View引用=======================================================================
    //导航视图片段
    private NavBarFragment navBarFragment;

    //导航栏标题
    private TextView navBarTitle;

    //餐厅菜单列表
    private ListView refectoryIndexListView;

    /**
     * Ring chart whose values and center text are fixed in code and do not depend on the menu
     * data.
     */
    private PieChart mChart;

    /**
     * Empty-state view, looked up under the noneClub id.
     */
    private LinearLayout noneRefectory;


    //onCreate方法重写
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refectory_index);

        // 在initViews中初始化View视图对象
        initViews();
        // 在iniListeners中完成对控件的监听设置
        initListeners();
    }

    //初始化View对象
    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        //设置导航栏标题
        setNavBarTitle("食堂");

        //获取菜单列表和导航栏视图对象
        refectoryIndexListView = (ListView) findViewById(R.id.refectory_index_list_view);
        navBarFragment = (NavBarFragment) fragmentManager.findFragmentById(R.id.navBarFragment);
        navBarFragment.getView().setBackgroundColor(Color.parseColor("#1fad9e"));
        navBarTitle = (TextView)findViewById(R.id.navBarTitle);
        navBarTitle.setTextColor(Color.parseColor("#ffffff"));
        noneRefectory = (LinearLayout) findViewById(R.id.noneClub);
        mChart = (PieChart) findViewById(R.id.spread_pie_chart);
        mChart.setBackgroundColor(Color.parseColor("#1fad9e"));
        // Yields two slices valued 65 and 35 at x-indices 0 and 1.
        PieData mPieData = getPieData(2,100);
        showChart(mChart, mPieData);

        // The menu request is sent after the chart is set up; its callback fills the list when the
        // response arrives.
        initData();
    }

    /**
     *  查询食堂菜单，按星期整理午餐和晚餐后显示在列表中
     */
    private void initData() {
        String loginToken = getLoginUser().getLoginToken();
        Api.queryRefectory(RefectoryIndexActivity.this, loginToken, new ApiDefaultHandler<CanteenDto>() {
            @Override
            public void onSuccess(Context context, CanteenDto returnObject) {


                // Each agenda entry carries a weekday name, a meal type name and a foods string.
                List<CanteenAgendaDto> canteenAgendaDtos = returnObject.getCanteenAgendaDtoList();

                // Gets five entries in weekday order; each entry is a single-key map from the day
                // name to that day's meal map.
                List<Map<String,Map<String, String>>> list = new ArrayList<>();

                // Per-day meal maps keyed by 中餐 (lunch) and 晚餐 (dinner); each is created once and
                // collects entries across the whole loop.
                Map<String, String> refectoryMon = new HashMap<>();
                Map<String, String> refectoryTues = new HashMap<>();
                Map<String, String> refectoryWed = new HashMap<>();
                Map<String, String> refectoryThur = new HashMap<>();
                Map<String, String> refectoryFn = new HashMap<>();

                // Outer wrappers keyed by the day name. The Monday to Thursday wrappers are
                // recreated whenever an entry for that day appears, but each new wrapper gets the
                // same meal map again, so nothing collected earlier is lost.
                Map<String, Map<String,String>> mapMon = new HashMap<>();
                Map<String, Map<String,String>> mapTues = new HashMap<>();
                Map<String, Map<String,String>> mapWed = new HashMap<>();
                Map<String, Map<String,String>> mapThur = new HashMap<>();
                Map<String, Map<String,String>> mapFn = new HashMap<>();


                // Each entry is checked against all five days. One whose day is none of them, or
                // whose type is neither lunch nor dinner, adds nothing, and a later entry for the
                // same day and meal overwrites an earlier one. Example: (星期一, 中餐, A), (星期三, 晚餐,
                // B), (星期一, 中餐, C) leave Monday as {中餐: C} and Wednesday as {晚餐: B}.
                for (CanteenAgendaDto canteenAgendaDto : canteenAgendaDtos) {

                    if ("星期一".equals(canteenAgendaDto.getWeek().getName())){

                        mapMon = new HashMap<>();
                        if ("中餐".equals(canteenAgendaDto.getType().getName())){
                            String foods = canteenAgendaDto.getFoods();
                            refectoryMon.put("中餐",foods);
                        }
                        if ("晚餐".equals(canteenAgendaDto.getType().getName())){
                            String foods = canteenAgendaDto.getFoods();
                            refectoryMon.put("晚餐",foods);
                        }
                        mapMon.put("星期一",refectoryMon);
                    }else {
                        // The else branches put the day key too, so after at least one pass every
                        // wrapper holds its day, mapped to an empty meal map if no entry named it;
                        // with an empty agenda list the wrappers stay empty.
                        mapMon.put("星期一",refectoryMon);
                    }

                    if ("星期二".equals(canteenAgendaDto.getWeek().getName())){

                        mapTues = new HashMap<>();
                        if ("中餐".equals(canteenAgendaDto.getType().getName())){
                            String foods = canteenAgendaDto.getFoods();
                            refectoryTues.put("中餐",foods);
                        }
                        if ("晚餐".equals(canteenAgendaDto.getType().getName())){
                            String foods = canteenAgendaDto.getFoods();
                            refectoryTues.put("晚餐",foods);
                        }
                        mapTues.put("星期二",refectoryTues);
                    }else {
                        mapTues.put("星期二",refectoryTues);
                    }

                    if ("星期三".equals(canteenAgendaDto.getWeek().getName())){

                        mapWed = new HashMap<>();
                        if ("中餐".equals(canteenAgendaDto.getType().getName())){
                            String foods = canteenAgendaDto.getFoods();
                            refectoryWed.put("中餐",foods);
                        }
                        if ("晚餐".equals(canteenAgendaDto.getType().getName())){
                            String foods = canteenAgendaDto.getFoods();
                            refectoryWed.put("晚餐",foods);
                        }
                        mapWed.put("星期三",refectoryWed);
                    }else {
                        mapWed.put("星期三",refectoryWed);
                    }

                    if ("星期四".equals(canteenAgendaDto.getWeek().getName())){
                        mapThur = new HashMap<>();
                        if ("中餐".equals(canteenAgendaDto.getType().getName())){
                            String foods = canteenAgendaDto.getFoods();
                            refectoryThur.put("中餐",foods);
                        }
                        if ("晚餐".equals(canteenAgendaDto.getType().getName())){
                            String foods = canteenAgendaDto.getFoods();
                            refectoryThur.put("晚餐",foods);
                        }
                        mapThur.put("星期四",refectoryThur);
                    }else {
                        mapThur.put("星期四",refectoryThur);
                    }

                    // Unlike the other days, mapFn is never recreated; the single wrapper is
                    // reused throughout.
                    if ("星期五".equals(canteenAgendaDto.getWeek().getName())){
                        if ("中餐".equals(canteenAgendaDto.getType().getName())){
                            String foods = canteenAgendaDto.getFoods();
                            refectoryFn.put("中餐",foods);
                        }
                        if ("晚餐".equals(canteenAgendaDto.getType().getName())){
                            String foods = canteenAgendaDto.getFoods();
                            refectoryFn.put("晚餐",foods);
                        }
                        mapFn.put("星期五",refectoryFn);
                    }else {
                        mapFn.put("星期五",refectoryFn);
                    }
                }

                // Added in fixed order Monday to Friday, whatever order the entries arrived in.
                list.add(mapMon);
                list.add(mapTues);
                list.add(mapWed);
                list.add(mapThur);
                list.add(mapFn);

                if ( list != null && list.size()>0 ){
                    RefectoryIndexAdapter refectoryIndexAdapter = new RefectoryIndexAdapter(list,RefectoryIndexActivity.this);
                    refectoryIndexListView.setAdapter(refectoryIndexAdapter);
                }else {
                    noneRefectory.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * 设置扇形图的部分属性
     */
    private void showChart(PieChart mChart, PieData pieData) {
        // With the hole settings below, this draws the pie as a ring with a see-through center
        // showing the teal chart background.
        mChart.setHoleColorTransparent(true);

        // Hole radius is a percentage of the chart radius, so 80 leaves an outer band of 20
        // percent.
        mChart.setHoleRadius(80f);

        // An empty description hides the default description text.
        mChart.setDescription("");
        mChart.setDrawCenterText(true);

        mChart.setDrawHoleEnabled(true);

        // In degrees; 90 starts the first slice at the bottom instead of the right.
        mChart.setRotationAngle(90);

        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);

        mChart.setRotationEnabled(true);
        // Fixed text that matches the 35 value of the second slice; it is not computed from the
        // data.
        mChart.setCenterText("35%");
        mChart.setCenterTextColor(Color.parseColor("#ffffff"));
        mChart.setCenterTextSize(45);

        mChart.setData(pieData);

        // Legend is hidden; the x labels are empty strings anyway.
        mChart.getLegend().setEnabled(false);
        // 动画效果
        mChart.animateXY(1000, 1000);
    }


    /**
     * 第一个参数图表个数，第二个参数：图表总范围大小
     */
    private PieData getPieData(int count, float range) {

        // One empty x label per slice; with count 2 this matches the two y entries added below.
        ArrayList<String> xValues = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            xValues.add("");
        }

        // y轴的数据
        ArrayList<Entry> yValues = new ArrayList<Entry>();

        // 所占百分比
        yValues.add(new Entry(65f, 0));
        // x-index 1 pairs this value with the second label; 65 and 35 add up to 100, so the ring
        // splits 65 percent to 35 percent.
        yValues.add(new Entry(35f, 1));
        // y轴的数据集合
        PieDataSet pieDataSet = new PieDataSet(yValues, "");

        // 扇区间无间距，不绘制数值
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setDrawValues(false);
        // Slices take colors from this list by index, so with two slices only the first two colors
        // appear.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // 颜色集合
        colors.add(Color.rgb(46, 245, 243));
        colors.add(Color.rgb(255, 187, 133));
        colors.add(Color.rgb(114, 188, 223));
        colors.add(Color.rgb(205, 205, 205));
        colors.add(Color.rgb(57, 135, 200));


        pieDataSet.setColors(colors);

        // 选中态多出的长度
        float px = 0 * (getResources().getDisplayMetrics().density);
        // The shift is 0 × density = 0 pixels, so a selected slice does not move outward.
        pieDataSet.setSelectionShift(px);

        // Pairs the label list with the data set; label count and entry indices must agree.
        PieData pieData = new PieData(xValues, pieDataSet);

        pieData.setValueTextSize(11f);
        pieDataSet.setValueFormatter(new PercentFormatter());
        return pieData;
    }




    //设置导航栏左侧按钮
    @Override
    protected void setDefaultNavBarBtn() {
        //创建导航栏左侧图片按钮
        ImageView imageView = new ImageView(this);
        //设置导航栏左侧图片按钮资源图片
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.btn_returnxx));
        //将创建的导航栏左侧图片按钮添加到导航栏左侧
        RelativeLayout leftView = setNavBarLeftBtn(imageView);
        //为导航栏左侧图片按钮设置点击监听器
         leftView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back button closes this screen.
                        RefectoryIndexActivity.this.finish();
                    }
                }
         );

    }

}
