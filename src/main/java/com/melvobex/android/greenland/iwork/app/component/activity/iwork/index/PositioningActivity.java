/*
 * Lets the user pick a project from a list grouped under the uppercase first letter of each
 * title's pinyin, then returns the choice to the caller. initViews shows the current project name,
 * wires the side letter bar and requests all projects. The callback turns each raw map into an
 * ObjectDto, groups them with toProjectGroupDto and expands every group. treeSet and
 * projectGroupDtos are filled by that callback and read by the letter bar listener and by the
 * child click handler, which puts the chosen ObjectDto in the result under "objectDto" and
 * finishes.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.MApplication;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.book.PositioningAdapter;
import com.melvobex.android.greenland.iwork.app.component.common.view.SlideBar;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ObjectDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectGroupDto;
import com.melvobex.android.greenland.iwork.app.network.Api;
import com.melvobex.android.greenland.iwork.app.network.ApiDefaultHandler;
import com.melvobex.android.greenland.iwork.app.util.ACache;
import com.melvobex.android.greenland.iwork.app.util.PinYin;
import com.melvobex.android.greenland.iwork.app.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

public class PositioningActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener{

    private TextView textView;

    private ExpandableListView expandableListView;
    private SlideBar slideBar;
    private TextView float_letter;

    /**
     * Sorted uppercase first letters; iteration order fixes the group order, so a letter's
     * position in this set equals its group index.
     */
    private TreeSet<String> treeSet;
    private List<ProjectGroupDto> projectGroupDtos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positioning);
        initViews();
        initListeners();


    }
    protected void initViews() {
        super.initViews();

        setNavBarTitle("项目");
        setDefaultNavBarBtn();
        textView=(TextView)findViewById(R.id.textView);

        ACache aCache = ACache.get(MApplication.getInstance());
        String projectNames = aCache.getAsString("positionProjectName");
        // An intent extra "projectName" wins over the cached "positionProjectName" value, and a
        // fixed default is used when both are empty.
        if (!StringUtil.isEmpty(getIntent().getStringExtra("projectName"))) {
            projectNames = getIntent().getStringExtra("projectName");
        }
        if (StringUtil.isEmpty(projectNames)) {
            projectNames = "上海虹桥世界中心";
        }
        textView.setText(projectNames);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        slideBar = (SlideBar) findViewById(R.id.slideBar);
        slideBar = (SlideBar) findViewById(R.id.slideBar);
        float_letter = (TextView) this.findViewById(R.id.float_letter);
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {
            @Override
            public void onTouchLetterChange(MotionEvent event, String s) {
                float_letter.setText(s);

                // Down and move keep the floating letter visible; any other action, such as
                // lifting the finger, hides it after 100 ms.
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
                // leaves the list where it is. treeSet is null until the project list has loaded.
                if (treeSet != null && treeSet.contains(s)) {
                    // For example, with letters A, B and S, touching S gives headSet("S") = {A, B}
                    // of size 2, so group 2 is selected.
                    expandableListView.setSelectedGroup(treeSet.headSet(s).size());
                }
            }
        });
        // Passing null removes the default expand and collapse indicators.
        expandableListView.setGroupIndicator(null);
        expandableListView.setChildIndicator(null);
        showLoading();
        Api.findAllProjects(this, new ApiDefaultHandler<List<Object>>() {
            @Override
            public void onSuccess(Context context, List<Object> objectsList) {
                List<ObjectDto> objectDtoList = new ArrayList<ObjectDto>();
                for (Object objects : objectsList) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    try {
                        @SuppressWarnings("unchecked")
                        LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) objects;
                        String title = map.get("title").toString();
                        String pointX = map.get("pointX").toString();
                        String pointY = map.get("pointY").toString();
                        String id = map.get("id").toString();
                        ObjectDto objectDto = new ObjectDto();
                        objectDto.setTitle(title);
                        objectDto.setPointX(pointX);
                        objectDto.setPointY(pointY);
                        objectDto.setProjectId(id);
                        objectDtoList.add(objectDto);
                    } catch (Exception e) {
                    }
                }

                // Grouping also rebuilds treeSet, so the letter bar only jumps to letters that
                // have projects.
                projectGroupDtos = toProjectGroupDto(objectDtoList);
                PositioningAdapter expandableAdapter = new PositioningAdapter(
                        PositioningActivity.this, projectGroupDtos);
                expandableListView.setAdapter(expandableAdapter);
                // Every group is expanded up front, and onGroupClick swallows clicks so groups
                // cannot be collapsed.
                for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
                    expandableListView.expandGroup(i);
                }
            }
        });
    }

    /**
     * Builds one group per distinct first letter in two passes. The first pass collects the
     * letters into treeSet; the second scans all projects once per letter, so the cost is letters
     * times projects. Each title must be non-empty, since substring(0, 1) throws on an empty
     * string.
     */
    private List<ProjectGroupDto> toProjectGroupDto(List<ObjectDto> objectDtoList) {
        treeSet = new TreeSet<String>();
        for (ObjectDto objectDto : objectDtoList) {
            String first=objectDto.getTitle().substring(0, 1);
            // Convert the first character of the title to pinyin.
            String pinyin=PinYin.toPinYin(first.charAt(0));
            // - 32 turns the lowercase letter into uppercase
            String f=new String(new char[]{(char)(pinyin.charAt(0)-32)});
            treeSet.add(f);
        }
        List<ProjectGroupDto> projectGroupDtos = new ArrayList<ProjectGroupDto>();
        for (String firstLetterName : treeSet) {
            List<ObjectDto> inner_objectDto = new ArrayList<ObjectDto>();
            ProjectGroupDto projectGroupDto = new ProjectGroupDto();
            projectGroupDto.setFirstLetter(firstLetterName);
            for (ObjectDto objectDto : objectDtoList) {
                String first=objectDto.getTitle().substring(0, 1);
                // Convert the first character of the title to pinyin.
                String pinyin=PinYin.toPinYin(first.charAt(0));
                // The same pinyin is uppercased here, so each project lands in the group its
                // first-pass letter produced: a title whose pinyin starts with "x" goes under "X".
                if (pinyin.toUpperCase().startsWith(firstLetterName)) {
                    inner_objectDto.add(objectDto);
                }

            }
            projectGroupDto.setObjectDtos(inner_objectDto);
            projectGroupDtos.add(projectGroupDto);

        }
        return projectGroupDtos;
    }

    /**
     * Runs after initViews in onCreate, which has already found expandableListView.
     */
    protected void initListeners() {
        super.initListeners();
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                long id) {
        Intent intent = new Intent();
        // Positions index projectGroupDtos, the same list given to the adapter. putExtra needs
        // ObjectDto to be Serializable or Parcelable to compile.
        intent.putExtra("objectDto",projectGroupDtos.get(groupPosition).getObjectDtos().get(childPosition));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The caller receives RESULT_OK with the chosen project, and finish() closes the picker.
        this.setResult(RESULT_OK, intent);
        finish();
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // Returning true consumes the click, so groups stay expanded.
        return true;


    }
}
