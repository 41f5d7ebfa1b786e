package com.melvobex.android.greenland.iwork.app.component.activity.property;

import static com.melvobex.android.greenland.iwork.app.component.activity.iwork.BookingScreens.PASSWORD;
import static com.melvobex.android.greenland.iwork.app.component.activity.iwork.BookingScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.PositioningActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The home page as a logged-in user sees it, and its service grid. */
public final class ProjectServices {

    public static final String MEMBER = "13800000001";
    public static final String NOT_MEMBER = "13800000002";
    public static final String PROJECT = "上海虹桥世界中心";

    private ProjectServices() {
    }

    /** MainActivity with the user logged in and, through the nav bar's location, the member's project 1 picked. */
    public static MainActivity homeAtProject(String mobile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> services = main.findViewById(R.id.indexGridViews);
        TestSupport.waitUntil(() -> services.getAdapter() != null);
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // nothing the start screen opened by itself is followed here
        }
        TestSupport.loginAs(main, mobile, PASSWORD);

        main.findViewById(R.id.location).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PositioningActivity positioning = Robolectric.buildActivity(PositioningActivity.class, request.intent).setup().get();
        ExpandableListView projects = positioning.findViewById(R.id.expandableListView);
        TestSupport.waitUntil(() -> projects.getExpandableListAdapter() != null);
        clickProject(projects, PROJECT);
        Object servicesBefore = services.getAdapter();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(positioning).getResultIntent());
        // the project's name and its services come in separate answers
        TestSupport.waitUntil(() -> PROJECT.equals(((TextView) main.findViewById(R.id.projectName)).getText().toString())
                && services.getAdapter() != servicesBefore);
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the location screen, already followed above
        }
        return main;
    }

    /** Taps the home page's service cell that shows the name. */
    public static void clickService(MainActivity main, String name) {
        AdapterView<?> grid = main.findViewById(R.id.indexGridViews);
        layOut(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.grid_names)).getText().toString())) {
                int position = grid.getFirstVisiblePosition() + i;
                grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        fail("no service " + name);
    }

    /** Lays the window out so that lists and grids have their rows as a user sees them. */
    public static void layOut(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 6000);
    }

    private static void clickProject(ExpandableListView list, String title) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                if (title.equals(((TextView) child.findViewById(R.id.childName)).getText().toString())) {
                    layOut(list);
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    View row = list.getChildAt(flat - list.getFirstVisiblePosition());
                    list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
                    assertEquals(Activity.RESULT_OK, shadowOf((Activity) list.getContext()).getResultCode());
                    return;
                }
            }
        }
        fail("no project " + title);
    }

    /** The texts of view id in each laid-out row of a list. */
    public static List<String> rowTexts(ViewGroup list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }
}
