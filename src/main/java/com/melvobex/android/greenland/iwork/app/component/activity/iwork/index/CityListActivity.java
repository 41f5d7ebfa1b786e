/*
 * Shows every city in an expandable list grouped under the upper-case first letter of its English
 * name, with a side letter bar that jumps to a group; tapping a city opens that city's project
 * page and closes this screen. The city list is fetched once in initViews, and its reply builds
 * both cityGroupDtos, which child clicks index, and treeSet, which the letter bar uses to turn a
 * letter into a group position. Both stay null until the reply arrives; the letter bar checks for
 * that, and child clicks cannot happen before the adapter is set in that same reply.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index.CityListIndexAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.SlideBar;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityGroupDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CityListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener{
	private ExpandableListView expandableListView;
	private SlideBar slideBar;
	private TextView float_letter;
	/**
	 * Sorted set of group letters, replaced on each load; a letter's position in it equals its
	 * group index, since the groups are built by iterating this set in order.
	 */
	private TreeSet<String> treeSet;
	private List<CityGroupDto> cityGroupDtos;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		initViews();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setNavBarTitle("城市");
		setDefaultNavBarBtn();

		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		slideBar = (SlideBar)findViewById(R.id.slideBar);
		slideBar = (SlideBar) findViewById(R.id.slideBar);
		float_letter = (TextView) findViewById(R.id.float_letter);
		slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {

			@Override
			public void onTouchLetterChange(MotionEvent event, String s) {
				float_letter.setText(s);
				// The floating letter shows while the finger is down or moving and hides 100 ms
				// after any other action, such as lift or cancel.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					float_letter.setVisibility(View.VISIBLE);
					break;
				default:
					float_letter.postDelayed(new Runnable() {
						@Override
						public void run() {
							float_letter.setVisibility(View.GONE);
						}
					}, 100);
					break;
				}
				// The letter's group is its index among the sorted letters; a letter with no group
				// leaves the list where it is. treeSet is null until the city list has loaded.
				if (treeSet != null && treeSet.contains(s)) {
					expandableListView.setSelectedGroup(treeSet.headSet(s).size());
				}
			}
		});

		//初始化expandableListView
		expandableListView.setGroupIndicator(null);
		expandableListView.setChildIndicator(null);

		showLoading();
		Api.findAllCities(this, new ApiDefaultHandler<List<CityDto>>() {
			@Override
			public void onSuccess(Context context, List<CityDto> returnObject) {
				// The same group list feeds the adapter and the child click lookup, so groupPos
				// and childPos line up with it.
				cityGroupDtos = toCityGroupDto(returnObject);
				CityListIndexAdapter cityListIndexAdapter = new CityListIndexAdapter(CityListActivity.this, cityGroupDtos);
				expandableListView.setAdapter(cityListIndexAdapter);
				// 展开所有group
				for(int i=0, count = cityListIndexAdapter.getGroupCount(); i < count; i++){
					expandableListView.expandGroup(i);
				}
			}
		});
	}

	// 按英文名首字母分组
	private List<CityGroupDto> toCityGroupDto(List<CityDto> cityDtos){
		// Two passes: first collect the distinct letters in sorted order, then for each letter
		// scan all cities again, so the work is letters times cities.
		treeSet = new TreeSet<String>();
		for (CityDto cityDto : cityDtos) {
			// Subtracting 32 from a lower-case ASCII letter gives its upper-case form, e.g. 'b'
			// (98) becomes 'B' (66); an empty English name throws here.
			String firstLetter = new String(new char[]{(char) (cityDto.getEnName().charAt(0) - 32)});
			treeSet.add(firstLetter);
		}
		List<CityGroupDto> _cityGroupDtos = new ArrayList<>();
		for (String firstLetter : treeSet) {
			List<CityDto> content = new ArrayList<>();
			CityGroupDto cityGroupDto = new CityGroupDto();
			cityGroupDto.setFirstLetter(firstLetter);
			for (CityDto cityDto : cityDtos) {
				// Membership is tested by upper-casing the whole name and comparing its start with
				// the group letter; each group keeps the server's order of cities.
				if(cityDto.getEnName().toUpperCase().startsWith(firstLetter)){
					content.add(cityDto);
				}
			}
			cityGroupDto.setCityDtos(content);
			_cityGroupDtos.add(cityGroupDto);
		}
		return _cityGroupDtos;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		expandableListView.setOnChildClickListener(this);
		expandableListView.setOnGroupClickListener(this);
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos,
								long l) {
		Intent intent = new Intent(this, CityProjectActivity.class);
		// The chosen CityDto travels as the "cityDto" extra, which CityProjectActivity reads in
		// onCreate.
		intent.putExtra("cityDto", cityGroupDtos.get(groupPos).getCityDtos().get(childPos));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, RESULT_OK);
		// This picker closes right after launching, so the city page takes its place.
		finish();
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
		// Returning true consumes group clicks, so groups cannot be collapsed and stay expanded as
		// set after loading.
		return true;
	}

}
