/*
 * Loads every city once from Api.findAllCities and groups the cities by the upper-case first
 * letter of their English name. The groups are shown fully expanded in an ExpandableListView
 * beside a letter SlideBar. toCityGroupDto builds both the group list and the sorted letter set
 * treeSet, and group positions follow treeSet order. Touching a letter on the bar therefore finds
 * its group by its index in that set and scrolls there, while a floating label shows the letter.
 * Group clicks are consumed so groups stay open. Tapping a city opens its project screen only when
 * its status flag is true.
 */
package com.melvobex.android.greenland.iwork.app.component.fragment.iwork.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.CityProjectActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.index.CityListIndexAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.SlideBar;
import com.melvobex.android.greenland.iwork.app.component.fragment.BaseFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityGroupDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CityListFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    /**
     * Groups in the same order as treeSet; onChildClick indexes into this list with the positions
     * it receives.
     */
    private List<CityGroupDto> cityGroupDtos;
    private ExpandableListView expandableListView;
    private SlideBar slideBar;
    private TextView float_letter;
    /**
     * Sorted, distinct group letters. It stays null until the city request succeeds.
     */
    private TreeSet<String> treeSet;


    public static CityListFragment newInstance() {
        CityListFragment cityListFragment = new CityListFragment();
        return cityListFragment;

    }


    public CityListFragment() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_city_list, container, false);
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        slideBar = (SlideBar) view.findViewById(R.id.slideBar);
        float_letter = (TextView) view.findViewById(R.id.float_letter);
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(MotionEvent event, String s) {

                // The label text updates on every touch event, including the final lift.
                float_letter.setText(s);
                switch (event.getAction()) {
                    // Down and move show the label; up and every other action hide it after 100
                    // ms.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        float_letter.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        float_letter.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float_letter.setVisibility(View.GONE);
                            }
                        }, 100);
                        break;
                }
                //字母所在分组位置
                int position = treeSet == null ? -1 : new ArrayList<String>(treeSet).indexOf(s);
                //列表展开所选字母首位置
                if (position >= 0) {
                    // Groups follow treeSet order, so the letter's index in that set is its group
                    // position. Letters with no cities, or touches before data arrives, give -1
                    // and do not scroll.
                    expandableListView.setSelectedGroup(position);
                }

            }
        });
        // Removing both indicators drops the expand arrows, since groups are kept open anyway.
        expandableListView.setGroupIndicator(null);
        expandableListView.setChildIndicator(null);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
        showLoading();
        Api.findAllCities(getActivity(), new ApiDefaultHandler<List<CityDto>>() {
            @Override
            public void onSuccess(Context context, List<CityDto> returnObject) {
                cityGroupDtos = toCityGroupDto(returnObject);
                CityListIndexAdapter cityListIndexAdapter = new CityListIndexAdapter(getActivity(), cityGroupDtos);
                expandableListView.setAdapter(cityListIndexAdapter);
                // Every group is expanded once, and onGroupClick stops the user from collapsing
                // them.
                for (int i = 0; i < cityListIndexAdapter.getGroupCount(); i++) {
                    expandableListView.expandGroup(i);
                }
            }
        });
        return view;
    }

    /**
     * 将城市列表转化成分组字母列表
     */
    private List<CityGroupDto> toCityGroupDto(List<CityDto> cityDtos) {
        // Replaces any earlier letter set, so the slide bar lookup always matches the groups
        // returned here.
        treeSet = new TreeSet<String>();
        for (CityDto cityDto : cityDtos) {
            // Subtracting 32 maps a lowercase ASCII letter to its capital, for example 'b' (98) to
            // 'B' (66).
            String temp = new String(new char[]{(char) (cityDto.getEnName().charAt(0) - 32)});
            treeSet.add(temp);
        }
        List<CityGroupDto> cityGroupDtos = new ArrayList<CityGroupDto>();
        // The TreeSet iterates alphabetically, so groups come out sorted, e.g. cities beijing,
        // shanghai, baoding give B [beijing, baoding] then S [shanghai].
        for (String firstLetter : treeSet) {
            List<CityDto> content = new ArrayList<CityDto>();
            CityGroupDto cityGroupDto = new CityGroupDto();
            cityGroupDto.setFirstLetter(firstLetter);
            // Every city is scanned once per letter, and names are upper-cased before matching the
            // capital initial.
            for (CityDto cityDto : cityDtos) {
                if (cityDto.getEnName().toUpperCase().startsWith(firstLetter)) {
                    content.add(cityDto);
                }
            }
            cityGroupDto.setCityDtos(content);
            cityGroupDtos.add(cityGroupDto);
        }
        return cityGroupDtos;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long l) {
        CityDto cityDto = cityGroupDtos.get(groupPos).getCityDtos().get(childPos);
        // Only cities whose status is true open the project screen with the CityDto as an extra;
        // others only show a toast.
        if (cityDto.getStatus()) {
            Intent intent = new Intent(getActivity(), CityProjectActivity.class);
            intent.putExtra("cityDto", cityDto);
            startActivity(intent);
        } else {
            makeToast("暂未开放，敬请期待");
        }

        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
        // Returning true consumes the click, so a tap on a group header never collapses it.
        return true;
    }
}
