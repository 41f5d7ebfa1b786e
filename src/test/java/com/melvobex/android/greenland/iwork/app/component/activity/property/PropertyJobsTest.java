/*
 * Tests the property screens reached from the home page's 物业 cell. Each test resets the server
 * first, opens the screen through openService, follows the activities it starts, waits for the
 * asynchronous loads, and compares the rows shown. The repair tests fill the photo grid through
 * takePhoto, which answers the camera intent with a coloured bitmap, and then read the stored
 * request back from AppServer.table. The non-member test checks the refusal both at the home grid
 * and on a direct launch of the property screen.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.property;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static com.melvobex.android.greenland.iwork.app.component.activity.property.ProjectServices.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.JinFuActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.RepairActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.AppServer;

/** Property company and notices, bills, repair request, from the home page's 物业 against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PropertyJobsTest {

    @Before
    public void setUp() {
        // Each test needs a fresh server: repairRequestWithTwoPhotos expects exactly one stored
        // repair, and repairNeedsADescription expects none.
        resetServer();
    }

    private static PropertyIndexActivity property() {
        PropertyIndexActivity property = openService("物业", PropertyIndexActivity.class).setup().get();
        // Confirms the picked project's id reaches the property screen as the projectId extra.
        assertEquals("1", property.getIntent().getStringExtra("projectId"));
        return property;
    }

    /** The project's property company and its notices, newest first; a notice opens its text. */
    @Test
    public void propertyCompanyAndNotices() {
        PropertyIndexActivity property = property();
        assertEquals("物业", navTitle(property));
        ListView notices = property.findViewById(R.id.propertyIndexListView);
        // Waits on the list and the phone text together, so none of the assertions below runs
        // before either load has arrived.
        waitFor(() -> count(notices) == 3 && text(property, R.id.phone).length() > 0);
        assertEquals("地址：A座1层物业服务中心", text(property, R.id.address));
        assertEquals("电话： 021-60002000", text(property, R.id.phone));
        assertEquals(Arrays.asList("清明节安排", "停水通知", "电梯维保通知"), rowTexts(notices, R.id.noticeTitle));

        // Row 1 is the second notice, 停水通知, which the detail screen must then show.
        clickItem(notices, 1);
        PropertyNoticeInfoActivity notice = follow(property, PropertyNoticeInfoActivity.class).setup().get();
        assertEquals("日常公告", navTitle(notice));
        // The notice text loads after setup, so the title is empty until the reply arrives.
        waitFor(() -> text(notice, R.id.title).length() > 0);
        assertEquals("停水通知", text(notice, R.id.title));
        assertEquals("3月20日22:00-24:00 B座停水。", text(notice, R.id.content));
    }

    /** The unpaid bill and the newest paid ones with their items, the account to pay to, and the full paid list. */
    @Test
    public void propertyBills() {
        PropertyIndexActivity property = property();
        property.findViewById(R.id.payImg).performClick();
        PropertyPayOrderActivity bills = follow(property, PropertyPayOrderActivity.class).setup().get();
        assertEquals("缴费", navTitle(bills));
        ListView unpaid = bills.findViewById(R.id.PropertyNoPayOrderListView);
        ListView paid = bills.findViewById(R.id.PropertyPayOrderListView);
        // Bills, room data and payee account may arrive at different times, so all four are
        // awaited before anything is read.
        waitFor(() -> count(unpaid) == 1 && count(paid) == 2 && text(bills, R.id.area).length() > 0
                && text(bills, R.id.account).length() > 0);
        assertEquals("虹桥世界中心物业管理有限公司", text(bills, R.id.accountName));
        assertEquals("虹桥世界中心物业管理有限公司 6222 0000 0000 0001", text(bills, R.id.account));
        assertEquals("示例科技有限公司", text(bills, R.id.companyName));
        assertEquals("A座801", text(bills, R.id.roomNum));
        assertEquals("120", text(bills, R.id.area));
        // With an unpaid bill present, the empty-state view must stay hidden.
        assertEquals(View.GONE, bills.findViewById(R.id.nonePropertyOrder).getVisibility());

        assertEquals(List.of("2025年03月"), rowTexts(unpaid, R.id.time));
        // The total is the sum of the items checked below: 3600.0 + 905.2 = 4505.2.
        assertEquals(List.of("￥4505.2"), rowTexts(unpaid, R.id.totals));
        // Each bill row holds its own nested ListView of items, reached through the laid-out row
        // view.
        ListView items = unpaid.getChildAt(0).findViewById(R.id.propertyNoPayInfo);
        assertEquals(Arrays.asList("物业管理费", "水电费"), rowTexts(items, R.id.payInfoName));
        assertEquals(Arrays.asList("￥3600.0", "￥905.2"), rowTexts(items, R.id.payInfoTotal));
        assertEquals(Arrays.asList("2025年02月", "2025年01月"), rowTexts(paid, R.id.time));
        assertEquals(Arrays.asList("￥4360.0", "￥4420.5"), rowTexts(paid, R.id.totals));

        bills.findViewById(R.id.more).performClick();
        PropertyPayOrderInfoActivity history = follow(bills, PropertyPayOrderInfoActivity.class).setup().get();
        assertEquals("已支付账单", navTitle(history));
        ListView all = history.findViewById(R.id.PropertyPayOrderListView);
        waitFor(() -> count(all) == 2);
        assertEquals(Arrays.asList("2025年02月", "2025年01月"), rowTexts(all, R.id.time));
        // Child 1 is the January bill; its items 3600.0 + 820.5 add up to its listed total of
        // 4420.5.
        ListView january = all.getChildAt(1).findViewById(R.id.propertyPayInfo);
        assertEquals(Arrays.asList("￥3600.0", "￥820.5"), rowTexts(january, R.id.payInfoTotal));
    }

    /** A description and two camera photos; the server holds the request with both pictures. */
    @Test
    public void repairRequestWithTwoPhotos() {
        PropertyIndexActivity property = property();
        property.findViewById(R.id.repair).performClick();
        RepairActivity repair = follow(property, RepairActivity.class).setup().get();
        assertEquals("报修", navTitle(repair));
        // The contact name and mobile are filled in from the logged-in member, not typed.
        assertEquals("张伟", text(repair, R.id.rePairPeople));
        assertEquals(MEMBER, text(repair, R.id.rePairMobile));

        // Different colours give two distinct pictures for the request.
        takePhoto(repair, Color.RED);
        takePhoto(repair, Color.BLUE);
        GridView photos = repair.findViewById(R.id.rePairGridViews);
        // Two photos plus the trailing camera cell make three grid entries.
        assertEquals(3, photos.getAdapter().getCount());

        type(repair, R.id.editRepair, "A座8层茶水间水龙头漏水");
        repair.findViewById(R.id.rePairsubmit).performClick();
        // The screen closes only after the submit completes, so finishing marks the point where
        // the server holds the request.
        waitFor(repair::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        List<Map<String, Object>> held = AppServer.table("repairs");
        assertEquals(1, held.size());
        Map<String, Object> request = held.get(0);
        assertEquals("A座8层茶水间水龙头漏水", request.get("description"));
        assertEquals("张伟", request.get("name"));
        assertEquals(MEMBER, request.get("phone"));
        List<?> pictures = (List<?>) request.get("pictures");
        assertEquals(2, pictures.size());
        // Both pictures are stored as names ending in .png.
        assertTrue(String.valueOf(pictures.get(0)).endsWith(".png") && String.valueOf(pictures.get(1)).endsWith(".png"));
    }

    /** A repair with no description is refused on the screen and nothing reaches the server. */
    @Test
    public void repairNeedsADescription() {
        PropertyIndexActivity property = property();
        property.findViewById(R.id.repair).performClick();
        RepairActivity repair = follow(property, RepairActivity.class).setup().get();
        // A photo is added so that the refusal can only come from the missing description.
        takePhoto(repair, Color.RED);

        // Only spaces counts as no description.
        type(repair, R.id.editRepair, "   ");
        repair.findViewById(R.id.rePairsubmit).performClick();
        // Lets any queued request run, so an empty table really means nothing was sent.
        settle();
        assertEquals("请填写保修内容或建议", ShadowToast.getTextOfLatestToast());
        assertFalse(repair.isFinishing());
        assertTrue(AppServer.table("repairs").isEmpty());
    }

    /** A logged-in user who is not a member gets no project services but 金服; the server refuses the property data too. */
    @Test
    public void notAMemberGetsNoPropertyServices() {
        MainActivity main = homeAtProject(NOT_MEMBER);
        // Each refused service must show the toast and start no screen; getNextStartedActivity
        // also takes from the queue, so every pass starts from an empty queue.
        for (String service : Arrays.asList("物业", "食堂", "绿地商会")) {
            clickService(main, service);
            assertEquals("您还不是会员", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        clickService(main, "金服");
        // 金服 stays open to a logged-in non-member and starts JinFuActivity directly.
        assertEquals(JinFuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the property screen opened anyway (e.g. from an old task) closes on the server's "member not bound"
        Intent intent = new Intent(main, PropertyIndexActivity.class).putExtra("projectId", "1");
        // Launched directly with project 1, the screen's own load gets the server's refusal and
        // the screen closes itself.
        PropertyIndexActivity property = Robolectric.buildActivity(PropertyIndexActivity.class, intent).setup().get();
        waitFor(property::isFinishing);
        assertEquals("会员没有绑定", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Treats the last adapter position as the camera cell and reads it as the child at that index,
     * which holds only while the whole grid is laid out starting at child 0. The camera intent is
     * answered with a 64x48 bitmap filled with the given colour in the data extra.
     */
    private static void takePhoto(RepairActivity repair, int color) {
        GridView photos = repair.findViewById(R.id.rePairGridViews);
        layOut(photos);
        int camera = photos.getAdapter().getCount() - 1;
        photos.getChildAt(camera).findViewById(R.id.grid_icons).performClick();
        ShadowActivity.IntentForResult request = shadowOf(repair).getNextStartedActivityForResult();
        // The cell must launch the system image capture action.
        assertEquals("android.media.action.IMAGE_CAPTURE", request.intent.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(color);
        shadowOf(repair).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
    }
}
