/*
 * Builds the logged-in home page in Robolectric, moves it to a chosen project, and gives helpers
 * to tap a service cell and follow the screen it starts. homeAtProject starts MainActivity and
 * waits for its first service grid. It then logs in and taps the nav bar location, which starts
 * PositioningActivity for a result. That screen is built from the captured intent, the project row
 * is clicked, and its result intent is handed back to the home page. openService chains
 * homeAtProject for MEMBER, clickService and follow, so clickService expects a home page already
 * switched to the project.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.property;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.PositioningActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The home page as a logged-in user sees it, and its service grid. */
public final class ProjectServices {

    /**
     * clickProject looks for this child row title, and homeAtProject waits for the projectName
     * text to equal it, so both must match what the server sends for project 1.
     */
    public static final String PROJECT = "上海虹桥世界中心";

    private ProjectServices() {
    }

    /** MainActivity with the user logged in and, through the nav bar's location, the member's project 1 picked. */
    public static MainActivity homeAtProject(String mobile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> services = main.findViewById(R.id.indexGridViews);
        // Letting the first grid load finish before login means the later adapter-identity check
        // only sees the change caused by the project pick.
        TestSupport.waitUntil(() -> services.getAdapter() != null);
        settle();
        // Clearing the queue means the getNextStartedActivityForResult call below returns the
        // location screen's request rather than something the start screen launched.
        dropStartedActivities(main); // nothing the start screen opened by itself is followed here
        TestSupport.loginAs(main, mobile, PASSWORD);

        main.findViewById(R.id.location).performClick();
        // If the location tap started nothing, request is null and the next line fails on
        // request.intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Building the location screen from the captured intent gives it the same extras the home
        // page sent.
        PositioningActivity positioning = Robolectric.buildActivity(PositioningActivity.class, request.intent).setup().get();
        ExpandableListView projects = positioning.findViewById(R.id.expandableListView);
        TestSupport.waitUntil(() -> projects.getExpandableListAdapter() != null);
        clickProject(projects, PROJECT);
        // The wait below compares by reference, so the project switch must install a new adapter
        // instance, not just refresh the old one.
        Object servicesBefore = services.getAdapter();
        // Passes the location screen's result to the home page's onActivityResult, as if the user
        // returned from it.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(positioning).getResultIntent());
        // the project's name and its services come in separate answers
        TestSupport.waitUntil(() -> PROJECT.equals(text(main, R.id.projectName))
                && services.getAdapter() != servicesBefore);
        settle();
        dropStartedActivities(main); // the location screen, already followed above
        return main;
    }

    /** The member's home page at the project, then its service `name`: the screen it starts, checked to be `cls`, ready to build. */
    public static <T extends Activity> ActivityController<T> openService(String name, Class<T> cls) {
        MainActivity main = homeAtProject(MEMBER);
        clickService(main, name);
        return follow(main, cls);
    }

    /** Taps the home page's service cell that shows the name. */
    public static void clickService(MainActivity main, String name) {
        // Searches only laid-out children, so a service cell scrolled out of view is reported as
        // missing.
        AdapterView<?> grid = main.findViewById(R.id.indexGridViews);
        layOut(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(text(grid.getChildAt(i), R.id.grid_names))) {
                // Turns the child index into an adapter position; for example, with first visible
                // position 2 and a match at child 1, position 3 is clicked.
                clickItem(grid, grid.getFirstVisiblePosition() + i);
                settle();
                return;
            }
        }
        fail("no service " + name);
    }

    /**
     * Walks every group and child, building a fresh row with getChildView and a null convertView,
     * and compares its childName text. After the click it checks that the location screen set
     * RESULT_OK, which homeAtProject needs so that getResultIntent carries the pick. If no row
     * matches, the test fails.
     */
    private static void clickProject(ExpandableListView list, String title) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                if (title.equals(text(child, R.id.childName))) {
                    clickChild(list, g, c);
                    assertEquals(Activity.RESULT_OK, shadowOf((Activity) list.getContext()).getResultCode());
                    return;
                }
            }
        }
        fail("no project " + title);
    }
}
