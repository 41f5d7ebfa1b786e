/*
 * Drives the booking screens from a logged-in MainActivity and checks two things: what each screen
 * shows, and the rows AppServer's tables hold afterwards. Each test starts from setUp's fresh
 * server and member login. From there it reaches a category detail through openDetail, picks a
 * room with pay and fills the form with confirm, so those helpers are always used in that order.
 * Payment outcomes are set through UPPayAssistEx.setNextResult before the pay button is pressed.
 * Invoice titles and favourites go through their own list screens, and the assertions find table
 * rows by column value to tell one order or title from another.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.book;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static com.melvobex.android.greenland.iwork.app.component.activity.iwork.BookingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.CityProjectActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.index.HotProductCategoryActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.MyCollectionActivity;
import com.melvobex.android.greenland.iwork.app.component.fragment.iwork.index.IndexFragment;
import com.melvobex.android.greenland.iwork.app.dto.iwork.CityDto;
import com.melvobex.android.greenland.iwork.app.dto.iwork.ProjectDto;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.AppServer;

/** Book and pay, invoice titles, favourites, and the checks they rest on, from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class BookingJobsTest {

    /**
     * The home screen each test begins on; openDetail and the favourites test navigate out of it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The reset comes before the login so each test sees the same tables, with no orders,
        // titles or favourites left by an earlier test. Counts such as one order or two titles
        // depend on it.
        resetServer();
        main = startMain(MEMBER);
    }

    /** Detail → pay → confirm. The served Alipay SDK answers not paid: the order stays unpaid. UnionPay made to answer paid: success, paid on the server. */
    @Test
    public void bookRoomAndPay() throws Exception {
        ProductCategoryDetailActivity detail = openDetail("会议室");
        // The detail fills in asynchronously, so the floor and the nav title are awaited together
        // before any field is read.
        waitFor(() -> "8".equals(text(detail, R.id.floorTextView)) && "会议室".equals(navTitle(detail)));
        assertEquals("A座", text(detail, R.id.buildingTextView));

        // Chains the helpers: room 805 on the floor map, then the pay form with the 投影仪 service
        // ticked and the title 周会.
        ProductPayConfirmActivity confirm = confirm(pay(detail, "805"), "投影仪", "周会");
        assertEquals("A座", text(confirm, R.id.orderDetailBuilding));
        assertEquals("上海市闵行区申长路688号", text(confirm, R.id.orderDetailAddress));
        assertEquals("8层-小型会议室", text(confirm, R.id.floorTextView));
        assertEquals("805", text(confirm, R.id.roomNumTextView));
        assertEquals("(30,30)平方米", text(confirm, R.id.payOrderArea)); // the areas of the product's rooms
        assertEquals("投影仪", text(confirm, R.id.servicesTextView));
        assertEquals("周会", text(confirm, R.id.titleTextView));
        // The test sets no duration, so the order comes out at 0.5 hour; at the 100.00 per hour
        // that pay checks on the detail, that is 50.00.
        assertEquals("0.5小时", text(confirm, R.id.orderDetailTotalTime));
        assertEquals("未支付", text(confirm, R.id.orderDetailStatus));

        confirm.findViewById(R.id.orderDetailZhifubao).performClick();
        confirm.findViewById(R.id.payBtn).performClick();
        OrderSuccessActivity failed = awaitStart(confirm, OrderSuccessActivity.class).setup().get();
        assertEquals("预订失败", navTitle(failed));
        assertEquals("预定失败", text(failed, R.id.orderDescription));
        List<Map<String, Object>> orders = AppServer.table("orders");
        assertEquals(1, orders.size());
        assertEquals("未付款", orders.get(0).get("status"));
        assertEquals("805", orders.get(0).get("rooms"));
        assertEquals("投影仪", orders.get(0).get("service"));
        // The stored total 5000 is 50.00 in hundredths (0.5 hour at 100.00). Exactly one row shows
        // that the failed payment still left its order behind.
        assertEquals(5000L, ((Number) orders.get(0).get("total")).longValue());

        // the other room, paid with UnionPay answering paid
        ProductPayConfirmActivity second = confirm(pay(detail, "806"), null, "周会");
        // Placed ahead of the pay button so the paid answer is ready when the UnionPay payment
        // runs.
        UPPayAssistEx.setNextResult("success");
        second.findViewById(R.id.orderDetailYinlian).performClick();
        second.findViewById(R.id.payBtn).performClick();
        OrderSuccessActivity done = awaitStart(second, OrderSuccessActivity.class).setup().get();
        assertEquals("预订成功", navTitle(done));
        // Two orders exist now, so the new one is found by its room rather than by position. The
        // 805 order must still be unpaid after this second payment.
        String orderId = String.valueOf(rows("orders", "rooms", "806").get(0).get("orderId"));
        assertEquals("已付款未使用", order(orderId).get("status"));
        assertEquals("未付款", rows("orders", "rooms", "805").get(0).get("status"));

        // Finishing goes home through a CLEAR_TOP start of MainActivity, which clears the booking
        // screens stacked above an existing home instance.
        done.findViewById(R.id.orderSuccessBtn).performClick();
        assertTrue(done.isFinishing());
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** What stops a booking: no room chosen, no payment method, the payment cancelled (order unpaid), the room then taken. */
    @Test
    public void bookingRefusals() throws Exception {
        ProductCategoryDetailActivity detail = openDetail("会议室");
        // Waits for the floor map to load, so okBtn is pressed with the map ready but no room
        // picked.
        waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        detail.findViewById(R.id.okBtn).performClick();
        assertEquals("请选择房间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // No service and an empty title still reach the confirm screen, so the title is not
        // required at this step.
        ProductPayConfirmActivity confirm = confirm(pay(detail, "805"), null, "");
        confirm.findViewById(R.id.payBtn).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // settle lets any pending request finish; the empty table then shows the missing method
        // stopped the order before anything was sent.
        settle();
        assertTrue(AppServer.table("orders").isEmpty());

        // UnionPay with no result set; the result screen and tables then show a cancelled payment:
        // the order 未付款 and its trade row 待支付.
        confirm.findViewById(R.id.orderDetailYinlian).performClick();
        confirm.findViewById(R.id.payBtn).performClick();
        OrderSuccessActivity cancelled = awaitStart(confirm, OrderSuccessActivity.class).setup().get();
        assertEquals("预订失败", navTitle(cancelled));
        assertEquals("未付款", AppServer.table("orders").get(0).get("status"));
        assertEquals("待支付", AppServer.table("trades").get(0).get("status"));

        // Pressing pay again for the same room, which the first order now holds, is refused with a
        // toast and adds no second order row.
        confirm.findViewById(R.id.payBtn).performClick();
        waitFor(() -> "房间已被预订,请重新选择.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, AppServer.table("orders").size());
    }

    /** The pay form's invoice bar: add two titles (an empty one is refused), delete one, choose the other. */
    @Test
    public void chooseAddAndDeleteInvoiceTitle() throws Exception {
        ProductPayActivity pay = pay(openDetail("会议室"), "805");
        pay.findViewById(R.id.invoiceItemBar).performClick();
        // The invoice bar starts the chooser for a result; the recorded intent is reused below
        // both to build the chooser and to hand its result back to pay.
        ShadowActivity.IntentForResult forResult = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(InvoiceChooseActivity.class.getName(), forResult.intent.getComponent().getClassName());
        ActivityController<InvoiceChooseActivity> chooseScreen = Robolectric.buildActivity(InvoiceChooseActivity.class, forResult.intent).setup();
        InvoiceChooseActivity choose = chooseScreen.get();
        ListView list = choose.findViewById(R.id.listView);
        // Starts with no titles, so the only child after the rows is the footer that opens the add
        // screen.
        waitFor(() -> count(list) == 0);

        // The empty name comes first: it must be refused and leave the add screen open, while each
        // real name closes it once saved.
        for (String name : new String[] {"", "绿地科技有限公司", "星河传媒有限公司"}) {
            // The footer is the list's last child, however many rows sit above it.
            list.getChildAt(list.getChildCount() - 1).performClick(); // the footer
            InvoiceAddActivity add = follow(choose, InvoiceAddActivity.class).setup().get();
            ((EditText) add.findViewById(R.id.companyNameTextView)).setText(name);
            add.findViewById(R.id.saveBtn).performClick();
            if (name.isEmpty()) {
                assertEquals("公司名不能为空", ShadowToast.getTextOfLatestToast());
                assertFalse(add.isFinishing());
            } else {
                waitFor(add::isFinishing);
            }
            // The chooser is paused and resumed after each add, as coming back from the add screen
            // would; the wait for two rows below runs after these cycles.
            chooseScreen.pause().resume();
        }
        waitFor(() -> count(list) == 2);
        // Only two rows, because the empty name never reached the server; both belong to userId 1.
        assertEquals(2, rows("invoiceTitles", "userId", 1).size());

        // Deleting from the row goes to the server, and the list drops to one row once the 删除成功
        // toast appears.
        row(list, "星河传媒有限公司").findViewById(R.id.delete_button).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && count(list) == 1);
        assertTrue(rows("invoiceTitles", "companyName", "星河传媒有限公司").isEmpty());

        CheckBox title = (CheckBox) row(list, "绿地科技有限公司").findViewById(R.id.checkbox);
        // Ticking a title's checkbox chooses it and closes the chooser with RESULT_OK straight
        // away; there is no separate confirm step.
        title.performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chooser was built by hand, so its result is handed to pay here, together with the
        // original request intent.
        shadowOf(pay).receiveResult(forResult.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("绿地科技有限公司", text(pay, R.id.companyNameTextView));
        // The chosen title carries through the pay form to the confirm screen's invoice field.
        assertEquals("绿地科技有限公司", text(confirm(pay, null, "周会"), R.id.invoiceTextView));
    }

    /** A row the list reuses for another title shows that title, and choosing it returns that title. */
    @Test
    public void aReusedInvoiceRowShowsItsOwnTitle() throws Exception {
        String token = main.getLoginUser().getLoginToken();
        for (String name : new String[] {"绿地科技有限公司", "星河传媒有限公司"}) {
            // Titles are posted straight to the API with the member's token, skipping the add
            // screen.
            post("/iwork/api/v2/invoiceTitle/secure/add.do", "loginToken", token, "companyName", name);
        }
        InvoiceChooseActivity choose = Robolectric.buildActivity(InvoiceChooseActivity.class).setup().get();
        ListView list = choose.findViewById(R.id.listView);
        waitFor(() -> count(list) == 2);
        // Row 0's view is built first and passed as convertView for row 1, the way a ListView
        // recycles rows. The assertions then check that the recycled view shows and returns row
        // 1's title, not row 0's.
        View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        CheckBox title = (CheckBox) reused.findViewById(R.id.checkbox);
        assertEquals("星河传媒有限公司", title.getText().toString());
        title.performClick();
        assertEquals("星河传媒有限公司", shadowOf(choose).getResultIntent().getStringExtra("companyName"));
    }

    /** The detail's star adds the category to favourites; My favourites lists it, books it, and cancels it. */
    @Test
    public void favouriteRoomCategory() throws Exception {
        ProductCategoryDetailActivity detail = openDetail("会议室");
        View star = detail.findViewById(R.id.navScan);
        // The favourite star uses the nav bar's scan slot and is awaited until visible before the
        // click.
        waitFor(() -> star.getVisibility() == View.VISIBLE);
        star.performClick();
        waitFor(() -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The 会议室 category is stored as categoryId 2; booking from favourites passes the same id
        // back as the string extra "2".
        assertEquals(1, rows("collections", "categoryId", 2).size());

        // Index 8 of the Mine menu opens the favourites list.
        MyCollectionActivity favourites = openMineItem(main, 8, MyCollectionActivity.class).setup().get();
        assertEquals("我的收藏夹", navTitle(favourites));
        ListView list = favourites.findViewById(R.id.MyCollectionListView);
        waitFor(() -> count(list) == 1);
        View row = row(list, "会议室");
        row.findViewById(R.id.conllection_reserve).performClick();
        assertEquals("2", follow(favourites, ProductCategoryDetailActivity.class).getIntent().getStringExtra("categoryId"));

        row.findViewById(R.id.conllection_collect).performClick();
        // Cancelling a favourite asks for confirmation; the positive button of the latest dialog
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row disappears from the list and the collections table empties.
        assertEquals(0, count(list));
        assertTrue(AppServer.table("collections").isEmpty());
    }

    /** The hot categories of a project (a screen nothing starts) open their detail by categoryId. */
    @Test
    public void hotCategoryOpensDetail() throws Exception {
        // The screen is started by hand with a ProjectDto extra; only its id 1 and title are set.
        ProjectDto project = new ProjectDto();
        project.setId(1L);
        project.setTitle("上海虹桥世界中心");
        HotProductCategoryActivity hot = Robolectric.buildActivity(HotProductCategoryActivity.class,
                new Intent(main, HotProductCategoryActivity.class).putExtra("projectDto", project)).setup().get();
        // The login is made on this screen's context, then settle lets its requests finish before
        // the first page's list is read.
        TestSupport.loginAs(hot, MEMBER, PASSWORD);
        settle();
        ListView list = pageList(hot, R.id.hotProjectViewPager, 0, R.id.listView);
        waitFor(() -> count(list) == 2);
        // The second of the two hot categories is the one that leads to 会议室.
        clickItem(list, 1);
        ProductCategoryDetailActivity detail = follow(hot, ProductCategoryDetailActivity.class).setup().get();
        waitFor(() -> "会议室".equals(navTitle(detail)));
    }

    // ---------------------------------------------------------------- the way to the screens

    /** MainActivity's hot city 上海 → its page → the page's link of the category of 上海虹桥世界中心. */
    private ProductCategoryDetailActivity openDetail(String category) throws Exception {
        // The index fragment's grid of hot cities; the wait covers their asynchronous load.
        GridView cities = fragment(main, IndexFragment.class).getView().findViewById(R.id.indexGridView);
        waitFor(() -> count(cities) > 0);
        // The loop does not stop at a match, so every cell named 上海 is clicked.
        for (int i = 0; i < cities.getCount(); i++) {
            if ("上海".equals(((CityDto) cities.getItemAtPosition(i)).getChName())) {
                clickItem(cities, i);
            }
        }
        CityProjectActivity city = follow(main, CityProjectActivity.class).setup().get();
        WebView web = city.findViewById(R.id.webView);
        // Fires the page's clickRoom link with the category name; pay uses the same hook with a
        // room number.
        clickJsLink(web, page(web), "clickRoom", category);
        settle();
        return follow(city, ProductCategoryDetailActivity.class).setup().get();
    }

    /** Picks a room on the detail's floor map (as the map page's link does) and goes on to the pay form. */
    private static ProductPayActivity pay(ProductCategoryDetailActivity detail, String room) throws Exception {
        WebView map = detail.findViewById(R.id.webView);
        waitFor(() -> shadowOf(map).getLastLoadedUrl() != null);
        clickJsLink(map, page(map), "clickRoom", room);
        settle();
        // Picking a room retitles the detail as the room type with the number in brackets and
        // shows the hourly price. Both are checked before going on.
        assertEquals("小型会议室 (" + room + ")", text(detail, R.id.titleTextView));
        assertEquals("单价：100.00元/小时", text(detail, R.id.priceTextView));
        detail.findViewById(R.id.okBtn).performClick();
        ProductPayActivity pay = follow(detail, ProductPayActivity.class).setup().get();
        // The pay form loads the product and its two services asynchronously, and confirm ticks a
        // service by its label, so both are awaited here.
        waitFor(() -> ("小型会议室 (" + room + ")").equals(text(pay, R.id.productTitle)) && count((GridView) pay.findViewById(R.id.serviceItemBar)) == 2);
        return pay;
    }

    /** Fills the pay form (a service to tick, the title) and goes on to the confirm screen. */
    private static ProductPayConfirmActivity confirm(ProductPayActivity pay, String service, String title) {
        // settle first so the service grid has laid out its cells; a GridView's getChildCount only
        // counts laid-out children.
        settle();
        if (service != null) {
            GridView services = pay.findViewById(R.id.serviceItemBar);
            for (int i = 0; i < services.getChildCount(); i++) {
                // Each grid cell is a ViewGroup whose first child is the service's CheckBox; a
                // label that matches no box ticks nothing.
                CheckBox box = (CheckBox) ((ViewGroup) services.getChildAt(i)).getChildAt(0);
                if (service.equals(box.getText().toString())) {
                    box.performClick();
                }
            }
        }
        ((EditText) pay.findViewById(R.id.titleEditText)).setText(title);
        // The title is set even when it is empty; okBtn then starts the confirm screen.
        pay.findViewById(R.id.okBtn).performClick();
        return follow(pay, ProductPayConfirmActivity.class).setup().get();
    }
}
