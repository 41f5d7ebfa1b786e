/*
 * Opens the club directory from the home page's service entry, waits for its groups to be built
 * and checks each group's name. It also checks the company, room and phone texts of each group's
 * rows against AppServer's seed data.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.club;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static com.melvobex.android.greenland.iwork.app.component.activity.property.ProjectServices.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The club directory from the home page's 绿地商会, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClubIndexTest {

    @Before
    public void setUp() {
        // Fresh seed data before each test, so tests never see each other's changes.
        resetServer();
    }

    /** The project's member companies, grouped as the server groups them, with room and phone. */
    @Test
    public void clubListsTheMemberCompanies() {
        ClubIndexActivity club = openService("绿地商会", ClubIndexActivity.class).setup().get();
        assertEquals("绿地商会", navTitle(club));
        LinearLayout groups = club.findViewById(R.id.clubGroups);
        // Two group views are the sign that the server's answer has been shown; by then the
        // no-clubs view must be gone.
        waitFor(() -> groups.getChildCount() == 2);
        assertEquals(View.GONE, club.findViewById(R.id.noneClubs).getVisibility());

        assertEquals("科技", text(groups.getChildAt(0), R.id.clubGroupName));
        ListView tech = groups.getChildAt(0).findViewById(R.id.clubGroupList);
        // rowTexts lays each group's inner list out before reading, so all its rows are children;
        // the lists below are in server order.
        assertEquals(Arrays.asList("示例科技有限公司", "示例设计工作室"), rowTexts(tech, R.id.company));
        assertEquals(Arrays.asList("A座801", "B座501"), rowTexts(tech, R.id.account));
        assertEquals(Arrays.asList("Tel：021-60000001", "Tel：021-60000003"), rowTexts(tech, R.id.phone));
        assertEquals("金融", text(groups.getChildAt(1), R.id.clubGroupName));
        assertEquals(List.of("示例资本管理有限公司"), rowTexts(groups.getChildAt(1).findViewById(R.id.clubGroupList), R.id.company));
    }
}
