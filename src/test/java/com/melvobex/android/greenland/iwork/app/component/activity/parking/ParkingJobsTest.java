/*
 * Drives the parking screens reached from the Mine menu's 我的停车 item: the lot summary, plate
 * management, the fee list and its payment, and the order lists with their details. Each is
 * checked against AppServer's plates and parkingOrders tables. Every test begins from setUp's
 * reset server, where the member has two plates, 沪A12345 as the default and 沪B54321, and 沪C88888
 * is parked under another user. openPlates and the fee list wait for exactly those two rows. The
 * lot screen is singleTask, so returning to it is tested by handing the started intent to the same
 * controller through newIntent; payment outcomes are set with UPPayAssistEx.setNextResult before
 * the pay button is pressed.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.parking;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine.MineListViewItem;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import server.AppServer;

/** The parking jobs, driven through the real screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class ParkingJobsTest {

    /**
     * The home screen; openParking opens the lot from its Mine menu.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The reset restores the two starting plates and empties parkingOrders, which the counts
        // in every test rely on.
        resetServer();
        main = startMain(MEMBER);
    }

    /** The lot's spaces, rules, the default plate and its charge; the map opens. */
    @Test
    public void myParkingLot() {
        MineParkingActivity parking = openParking().get();
        // The plate and the space total arrive in separate loads, so both are awaited, then the
        // project title.
        waitFor(() -> "沪A12345".equals(text(parking, R.id.licenseNum)) && "300".equals(text(parking, R.id.totalParking)));
        waitFor(() -> "上海虹桥世界中心".equals(text(parking, R.id.parkingTitle)));
        assertEquals("我的停车场", navTitle(parking));
        // free spaces per floor: B1 holds 沪A12345 and 沪C88888, B2 沪B54321
        assertEquals("B1", text(parking, R.id.floor));
        assertEquals("118", text(parking, R.id.floorValue));
        // The views named b1 and b2 hold the B2 and B3 rows; floor holds B1.
        assertEquals("B2", text(parking, R.id.b1));
        assertEquals("99", text(parking, R.id.b1Value));
        assertEquals("B3", text(parking, R.id.b2));
        assertEquals("80", text(parking, R.id.b2Value));
        // the three rules, two to a row
        TableLayout rules = parking.findViewById(R.id.tableLayout);
        // Three rules laid out two to a row make two TableRows, the second with one empty cell.
        assertEquals(2, rules.getChildCount());
        assertEquals("收费标准: 5元/小时", cell(rules, 0, 0));
        assertEquals("每日封顶: 50元", cell(rules, 0, 1));
        assertEquals("开放时间: 全天24小时", cell(rules, 1, 0));
        assertEquals("", cell(rules, 1, 1));
        // parked 185 minutes: 4 started hours at 5 yuan
        assertTrue(text(parking, R.id.parkingTime).startsWith("3小时"));
        assertEquals("20.0元", text(parking, R.id.total));

        // The nav bar's scan button opens the lot map.
        parking.findViewById(R.id.navScan).performClick();
        ParkingMapActivity map = follow(parking, ParkingMapActivity.class).setup().get();
        assertEquals("停车场地图", navTitle(map));
    }

    /** Add two plates, make one the default, delete one; back on the lot the new default shows. */
    @Test
    public void managePlates() {
        // The controller is kept so the lot can later be handed a new intent, as a singleTask
        // start would do.
        ActivityController<MineParkingActivity> parkingController = openParking();
        MineParkingActivity parking = parkingController.get();
        waitFor(() -> "沪A12345".equals(text(parking, R.id.licenseNum)));
        ManagerCarLicActivity plates = openPlates(parking);
        ListView list = plates.findViewById(R.id.carLicListView);

        addPlate(plates, "沪D11111");
        // Each added plate comes back from the server into the list: 2 rows become 3, then 4.
        waitFor(() -> count(list) == 3);
        assertEquals("车牌提交成功", ShadowToast.getTextOfLatestToast());
        addPlate(plates, "沪E22222");
        waitFor(() -> count(list) == 4);
        // The check icon marks the default plate; it stays on 沪A12345 after the adds.
        assertEquals(R.drawable.checkthe, drawableId(rowShowingExactly(list, "沪A12345").findViewById(R.id.licNumCheck)));

        // Setting a default is awaited on the server. The old default flips to false there, and
        // the icons follow.
        rowShowingExactly(list, "沪D11111").findViewById(R.id.selectedDefalut).performClick();
        waitFor(() -> Boolean.TRUE.equals(plate("沪D11111").get("isDefault")));
        assertEquals(Boolean.FALSE, plate("沪A12345").get("isDefault"));
        assertEquals(R.drawable.checkthe, drawableId(rowShowingExactly(list, "沪D11111").findViewById(R.id.licNumCheck)));
        assertEquals(R.drawable.notchecked, drawableId(rowShowingExactly(list, "沪A12345").findViewById(R.id.licNumCheck)));

        rowShowingExactly(list, "沪E22222").findViewById(R.id.deleteLic).performClick();
        // Deleting asks for confirmation; the latest dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(list) == 3);
        assertTrue(rows("plates", "licenseNum", "沪E22222").isEmpty());
        // Three rows remain: the two starting plates and 沪D11111.
        assertEquals(3, AppServer.table("plates").size());

        // Back starts the lot again without its projectId: the singleTask lot gets it as a new intent
        Intent back = backFrom(plates);
        assertEquals(MineParkingActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.hasExtra("projectId"));
        // Delivers Back's intent to the running lot. Its stored intent keeps projectId "1" from
        // the first start, as the last assertion shows.
        parkingController.newIntent(back);
        waitFor(() -> "沪D11111".equals(text(parking, R.id.licenseNum)));
        // 沪D11111 is not parked, so there is no time and a charge of 0.
        assertEquals("暂无", text(parking, R.id.parkingTime)); // 沪D11111 is not in the lot
        assertEquals("0", text(parking, R.id.total));
        assertEquals("1", parking.getIntent().getStringExtra("projectId"));
    }

    /** Rules: an empty, a malformed and an existing plate are refused before anything is sent; losing the default plate. */
    @Test
    public void plateRefusals() throws Exception {
        // Reads the lot's manifest entry to confirm singleTask, which the newIntent calls in these
        // tests depend on.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MineParkingActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        ActivityController<MineParkingActivity> parkingController = openParking();
        MineParkingActivity parking = parkingController.get();
        ManagerCarLicActivity plates = openPlates(parking);
        ListView list = plates.findViewById(R.id.carLicListView);

        // An empty plate gets its own message, separate from the format check.
        addPlate(plates, "");
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        // Refused forms: no Chinese prefix, one character short, a hyphen, and an extra leading
        // character. The plate tried is the failure message.
        for (String bad : new String[] {"ABC1234", "沪A1234", "沪A12-45", "X沪A12345"}) {
            addPlate(plates, bad);
            assertEquals(bad, "您输入的车牌号有误", ShadowToast.getTextOfLatestToast());
        }
        // A plate the member already has is refused as well; settle, then the counts of two in
        // both list and table show nothing was added.
        addPlate(plates, "沪B54321");
        assertEquals("您提交的车牌已存在", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(2, count(list));
        assertEquals(2, AppServer.table("plates").size());

        // deleting the default plate leaves the lot without one
        rowShowingExactly(list, "沪A12345").findViewById(R.id.deleteLic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(list) == 1);
        // Back from plates makes the lot reload with no default plate, which it reports with a
        // toast and shows as 暂无 and 0.
        parkingController.newIntent(backFrom(plates));
        waitFor(() -> "暂无默认车牌".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("暂无", text(parking, R.id.licenseNum));
        assertEquals("0", text(parking, R.id.total));
    }

    /** Fees of the chosen plates; unpaid when the payment is not made, paid when UnionPay answers paid. */
    @Test
    public void queryFeesAndPay() {
        ActivityController<MineParkingActivity> parkingController = openParking();
        MineParkingActivity parking = parkingController.get();
        // Waits for the lot's charge so the fees are loaded before the fee list opens.
        waitFor(() -> "20.0元".equals(text(parking, R.id.total)));
        parking.findViewById(R.id.mypayfree).performClick();
        MyCarPayFreeActivity fees = follow(parking, MyCarPayFreeActivity.class).setup().get();
        ListView list = fees.findViewById(R.id.listviewParkingPay);
        waitFor(() -> count(list) == 2);
        // The default plate's 20.0 matches the lot screen; 沪B54321 owes 5.0.
        assertEquals("20.0", text(rowShowingExactly(list, "沪A12345"), R.id.carMypayFreeMoney));
        assertEquals("5.0", text(rowShowingExactly(list, "沪B54321"), R.id.carMypayFreeMoney));

        // a plate that is not the user's, parked 10 hours: the daily cap
        addFeePlate(fees, "沪C88888");
        waitFor(() -> count(list) == 3);
        // Ten hours at 5 per hour is 50, the same as the daily cap of 50.
        assertEquals("50.0", text(rowShowingExactly(list, "沪C88888"), R.id.carMypayFreeMoney));
        assertTrue(text(rowShowingExactly(list, "沪C88888"), R.id.carMypayFreeTime).startsWith("10小时"));

        // With no plate chosen, 去支付 is refused and nothing is started.
        fees.findViewById(R.id.quzhifu).performClick();
        assertEquals("请选择付费的车牌", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fees).getNextStartedActivity());

        // Tapping rows toggles them: all three give 20.0 + 50.0 + 5.0 = 75.0, and tapping 沪C88888
        // again takes it off, 75.0 − 50.0 = 25.0.
        choose(list, "沪A12345");
        choose(list, "沪C88888");
        choose(list, "沪B54321");
        assertEquals("75.0", text(fees, R.id.total));
        choose(list, "沪C88888");
        assertEquals("25.0", text(fees, R.id.total));
        // The row icon follows the choice: checkthe on a chosen plate, notchecked on one tapped
        // off.
        assertEquals(R.drawable.checkthe, drawableId(rowShowingExactly(list, "沪A12345").findViewById(R.id.notchecked)));
        assertEquals(R.drawable.notchecked, drawableId(rowShowingExactly(list, "沪C88888").findViewById(R.id.notchecked)));

        // Alipay (the served SDK) does not pay: the order stays unpaid
        CarPayFreeActivity pay = toPayment(fees);
        ListView cars = pay.findViewById(R.id.carPayFreeListView);
        // The payment screen lists only the two chosen plates, with their 25.0 total.
        assertEquals(2, count(cars));
        assertEquals("25.0元", text(pay, R.id.payAllParking));
        assertEquals("5.0元", text(rowShowingExactly(cars, "沪B54321"), R.id.carPayfree));
        pay.findViewById(R.id.zhifubaoParking).performClick();
        pay.findViewById(R.id.confirmpay).performClick();
        ParkingPayResultActivity failed = awaitStart(pay, ParkingPayResultActivity.class).setup().get();
        assertEquals("支付失败", navTitle(failed));
        assertEquals("您的订单支付失败", text(failed, R.id.orderDescription));
        List<Map<String, Object>> orders = AppServer.table("parkingOrders");
        assertEquals(1, orders.size());
        assertEquals("未付款", orders.get(0).get("status"));
        // The order keeps the chosen total and car count even though the payment failed.
        assertEquals(25.0, ((Number) orders.get(0).get("total")).doubleValue(), 0.001);
        assertEquals(2, ((Number) orders.get(0).get("carCount")).intValue());

        // again, UnionPay answering paid
        CarPayFreeActivity again = toPayment(fees);
        UPPayAssistEx.setNextResult("success");
        again.findViewById(R.id.yinlianParking).performClick();
        again.findViewById(R.id.confirmpay).performClick();
        ActivityController<ParkingPayResultActivity> result = awaitStart(again, ParkingPayResultActivity.class);
        // The payment screen is finishing once it starts the result screen; this is checked before
        // the result screen is set up.
        assertTrue(again.isFinishing());
        ParkingPayResultActivity paid = result.setup().get();
        assertEquals("支付成功", navTitle(paid));
        assertEquals("您的订单支付成功", text(paid, R.id.orderDescription));
        orders = AppServer.table("parkingOrders");
        assertEquals(2, orders.size());
        assertEquals("已支付", orders.get(1).get("status"));
        assertEquals("未付款", orders.get(0).get("status"));

        // back on the lot: the default plate is paid up to now
        paid.findViewById(R.id.orderSuccessBtn).performClick();
        assertTrue(paid.isFinishing());
        Intent back = shadowOf(paid).getNextStartedActivity();
        assertEquals(MineParkingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        parkingController.newIntent(back);
        waitFor(() -> "0.0元".equals(text(parking, R.id.total)));
    }

    /** Rules: the add-plate popup refuses an empty and an unknown plate; no payment method, no order. */
    @Test
    public void feeRefusals() {
        MineParkingActivity parking = openParking().get();
        parking.findViewById(R.id.mypayfree).performClick();
        MyCarPayFreeActivity fees = follow(parking, MyCarPayFreeActivity.class).setup().get();
        ListView list = fees.findViewById(R.id.listviewParkingPay);
        waitFor(() -> count(list) == 2);

        // The empty plate is refused inside the popup, which still closes, as addFeePlate asserts.
        addFeePlate(fees, "");
        assertEquals("请输入付费车牌号", ShadowToast.getTextOfLatestToast());
        // An unknown plate is refused by the server, so the toast is awaited and the list keeps
        // its two rows.
        addFeePlate(fees, "沪Z99999");
        waitFor(() -> "停车场暂无此车牌".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, count(list));

        choose(list, "沪B54321");
        // One plate chosen; pay without a method is refused, and after settle no order exists.
        CarPayFreeActivity pay = toPayment(fees);
        pay.findViewById(R.id.confirmpay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(AppServer.table("parkingOrders").isEmpty());

        // UnionPay cancelled: the result screen says so and the order stays unpaid
        pay.findViewById(R.id.yinliannotchecked).performClick();
        pay.findViewById(R.id.confirmpay).performClick();
        ParkingPayResultActivity cancelled = awaitStart(pay, ParkingPayResultActivity.class).setup().get();
        assertEquals("您的订单支付失败", text(cancelled, R.id.orderDescription));
        assertEquals("未付款", AppServer.table("parkingOrders").get(0).get("status"));
    }

    /** List the orders by status, open one, pay the unpaid one. */
    @Test
    public void parkingOrders() throws Exception {
        // Orders are made through the API before any screen opens: one left unpaid, one marked
        // paid through providerPaid.
        String token = main.getLoginUser().getLoginToken();
        String unpaid = createOrder(token, "沪A12345");
        String paid = createOrder(token, "沪B54321");
        providerPaid(paid);

        MineParkingActivity parking = openParking().get();
        MyParkingOrderActivity orders = openOrders(parking);
        ViewGroup tabStrip = (ViewGroup) ((PagerSlidingTabStrip) orders.findViewById(R.id.parkingtabs)).getChildAt(0);
        // The tab strip's first child holds the tabs. 已支付 is at index 0 and 未支付 at index 1, the
        // same positions orderList uses.
        assertEquals("已支付", ((TextView) tabStrip.getChildAt(0)).getText().toString());
        assertEquals("未支付", ((TextView) tabStrip.getChildAt(1)).getText().toString());
        ListView paidList = orderList(orders, 0);
        waitFor(() -> count(paidList) == 1);
        View paidRow = rowShowingExactly(paidList, paid);
        // A paid row hides its pay button as INVISIBLE, and a paid detail hides the bottom pay bar
        // as GONE.
        assertEquals(View.INVISIBLE, paidRow.findViewById(R.id.gopay).getVisibility());
        assertEquals("1", text(paidRow, R.id.carTotal));
        assertEquals("￥5.0", text(paidRow, R.id.total));

        paidRow.findViewById(R.id.toParkingDetal).performClick();
        ParkingOrderDetailActivity paidDetail = follow(orders, ParkingOrderDetailActivity.class).setup().get();
        assertEquals("已支付", text(paidDetail, R.id.payStatus));
        assertEquals(View.GONE, paidDetail.findViewById(R.id.carbottomFragment).getVisibility());

        // Switches to the unpaid tab by clicking it in the strip.
        tabStrip.getChildAt(1).performClick();
        ListView unpaidList = orderList(orders, 1);
        waitFor(() -> count(unpaidList) == 1);
        View unpaidRow = rowShowingExactly(unpaidList, unpaid);
        assertEquals(View.VISIBLE, unpaidRow.findViewById(R.id.gopay).getVisibility());

        unpaidRow.findViewById(R.id.toParkingDetal).performClick();
        ParkingOrderDetailActivity detail = follow(orders, ParkingOrderDetailActivity.class).setup().get();
        assertEquals("未付款", text(detail, R.id.payStatus));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.carbottomFragment).getVisibility());
        // One plate at its current fee of 20.0 makes up the whole order.
        assertEquals("合计：￥20.0", text(detail, R.id.parkingTotal));
        ListView lines = detail.findViewById(R.id.orderInfos);
        assertEquals(1, count(lines));
        assertEquals("合计费用：20.0", text(rowShowingExactly(lines, "沪A12345"), R.id.total));
        // The order's cars entry is a list of maps. Its first line's start and end times,
        // formatted to the minute, must form the row's 至 range.
        Map<String, Object> line = ((List<Map<String, Object>>) order(unpaid).get("cars")).get(0);
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(minute.format(line.get("startTime")) + "至" + minute.format(line.get("endTime")),
                text(rowShowingExactly(lines, "沪A12345"), R.id.parkingDate));

        // Paying from the detail opens CarPayOrderFreeActivity with the order's 20.0. Paid through
        // UnionPay, the same order turns 已支付 and no order is added, leaving two.
        detail.findViewById(R.id.gopays).performClick();
        CarPayOrderFreeActivity pay = follow(detail, CarPayOrderFreeActivity.class).setup().get();
        assertEquals("20.0元", text(pay, R.id.payAllParking));
        UPPayAssistEx.setNextResult("success");
        pay.findViewById(R.id.yinlianParking).performClick();
        pay.findViewById(R.id.confirmpay).performClick();
        ParkingPayResultActivity result = awaitStart(pay, ParkingPayResultActivity.class).setup().get();
        assertEquals("您的订单支付成功", text(result, R.id.orderDescription));
        assertEquals("已支付", order(unpaid).get("status"));
        assertEquals(2, AppServer.table("parkingOrders").size());
    }

    /** Rules: no orders shows the empty notice; paying from the list row with Alipay unpaid keeps the order unpaid. */
    @Test
    public void orderRefusals() throws Exception {
        MineParkingActivity parking = openParking().get();
        MyParkingOrderActivity empty = openOrders(parking);
        ViewPager pager = empty.findViewById(R.id.parkingOrderViewPager);
        // pageView is tested for null first so findViewById is never called before the pager has
        // built page 0.
        waitFor(() -> pageView(pager, 0) != null
                && pageView(pager, 0).findViewById(R.id.noneParkingOrder).getVisibility() == View.VISIBLE);
        assertEquals(-1, count(pageView(pager, 0).findViewById(R.id.parkingOrder_list_view)));

        // An order is then created and the orders screen opened again, so the new list loads it.
        String unpaid = createOrder(main.getLoginUser().getLoginToken(), "沪B54321");
        MyParkingOrderActivity orders = openOrders(parking);
        ((ViewPager) orders.findViewById(R.id.parkingOrderViewPager)).setCurrentItem(1);
        ListView unpaidList = orderList(orders, 1);
        waitFor(() -> count(unpaidList) == 1);
        // The row's btn_parking_order_detail goes straight to payment, carrying the orderId.
        rowShowingExactly(unpaidList, unpaid).findViewById(R.id.btn_parking_order_detail).performClick();
        CarPayOrderFreeActivity pay = follow(orders, CarPayOrderFreeActivity.class).setup().get();
        assertEquals(unpaid, pay.getIntent().getStringExtra("orderId"));
        pay.findViewById(R.id.confirmpay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // zfbnotchecked picks Alipay; the failed payment leaves the order 未付款.
        pay.findViewById(R.id.zfbnotchecked).performClick();
        pay.findViewById(R.id.confirmpay).performClick();
        ParkingPayResultActivity failed = awaitStart(pay, ParkingPayResultActivity.class).setup().get();
        assertEquals("支付失败", navTitle(failed));
        assertEquals("未付款", order(unpaid).get("status"));
    }

    // ---------------------------------------------------------------- the screens

    /** Mine → 我的停车. */
    private ActivityController<MineParkingActivity> openParking() {
        // Opens Mine menu item 6 and checks, after setup, that it is 我的停车 and that the lot was
        // started with projectId "1".
        ActivityController<MineParkingActivity> parking = openMineItem(main, 6, MineParkingActivity.class).setup();
        ListView mineMenu = main.findViewById(R.id.mineListView);
        assertEquals("我的停车", ((MineListViewItem) mineMenu.getAdapter().getItem(6)).getName());
        assertEquals("1", parking.get().getIntent().getStringExtra("projectId"));
        return parking;
    }

    private static ManagerCarLicActivity openPlates(MineParkingActivity parking) {
        parking.findViewById(R.id.carlicmanager).performClick();
        ManagerCarLicActivity plates = follow(parking, ManagerCarLicActivity.class).setup().get();
        // Waits for the member's two starting plates, the count the plate tests build on.
        waitFor(() -> count(plates.findViewById(R.id.carLicListView)) == 2);
        return plates;
    }

    private static MyParkingOrderActivity openOrders(MineParkingActivity parking) {
        parking.findViewById(R.id.myparkingorder).performClick();
        return follow(parking, MyParkingOrderActivity.class).setup().get();
    }

    private static void addPlate(ManagerCarLicActivity plates, String plate) {
        type(plates, R.id.addLicNum, plate);
        plates.findViewById(R.id.submitLicNum).performClick();
    }

    /** The Back key; returns the intent it started. */
    private static Intent backFrom(Activity activity) {
        // onKeyDown is called directly with a Back down event. The activity must finish, and the
        // intent it started, or null if none, is returned.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** "添加缴费车牌": the popup's plate field and its button. */
    private static void addFeePlate(MyCarPayFreeActivity fees, String plate) {
        fees.findViewById(R.id.addfreecarlic).performClick();
        // The popup is taken from the application's shadow, not the activity's. It must be showing
        // before typing and gone after the button is pressed, whether the plate is refused or not.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        type(popup.getContentView(), R.id.inPutLic, plate);
        popup.getContentView().findViewById(R.id.addParkingLic).performClick();
        assertFalse(popup.isShowing());
    }

    /** Taps a plate's row of the fee list. */
    private static void choose(ListView list, String plate) {
        View row = rowShowingExactly(list, plate);
        int position = list.getPositionForView(row);
        // performItemClick with the row's position and id runs the list's item click listener
        // rather than a click on the row view.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** "去支付" on the fee list. */
    private static CarPayFreeActivity toPayment(MyCarPayFreeActivity fees) {
        fees.findViewById(R.id.quzhifu).performClick();
        return follow(fees, CarPayFreeActivity.class).setup().get();
    }

    // ---------------------------------------------------------------- views

    /** The order list of the tab at `position`. */
    private static ListView orderList(MyParkingOrderActivity orders, int position) {
        return pageList(orders, R.id.parkingOrderViewPager, position, R.id.parkingOrder_list_view);
    }

    private static String cell(TableLayout table, int row, int column) {
        // Row and column both count from 0; each cell is a TextView inside a TableRow.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    // ---------------------------------------------------------------- the server

    private static Map<String, Object> plate(String licenseNum) {
        // Looks up a single row of the plates table by its licenseNum through record.
        return record("plates", "licenseNum", licenseNum);
    }

    private static Map<String, Object> order(String orderId) {
        // Looks up a single row of parkingOrders by its orderId through record.
        return record("parkingOrders", "orderId", orderId);
    }

    /** An unpaid parking order of one parked plate at its current fee, as the fee screen creates it; its orderId. */
    private static String createOrder(String token, String licenseNum) throws Exception {
        // The table size before the post marks the index where the new order lands.
        int before = AppServer.table("parkingOrders").size();
        String total = null;
        // Reads the member's current fees with a GET and keeps the total of the row whose
        // licenseNum matches. With several matches the last one wins; no match fails the assert
        // below.
        for (JsonNode fee : new ObjectMapper().readTree(get("/IbuildingCoffee/api/v2/parking/parkingInfo/getBatchParkingTime.do",
                "loginToken", token)).path("returnObject")) {
            if (licenseNum.equals(fee.path("licenseNum").asText())) {
                total = fee.path("total").asText();
            }
        }
        assertNotNull(total);
        // The total is inserted as a bare JSON number; for 沪A12345 at 20.0 this gives "total":20.0
        // and a single orderInfoList entry.
        String body = "{\"carCount\":1,\"total\":" + total + ",\"payType\":\"银联\",\"orderInfoList\":[{\"licenseNum\":\"" + licenseNum + "\"}]}";
        post("/IbuildingCoffee/api/v2/parking/order/create.do", "loginToken", token, "orderdetailList", body);
        List<Map<String, Object>> orders = AppServer.table("parkingOrders");
        assertEquals(before + 1, orders.size());
        // The new order is appended after the earlier ones, so the row at index before is the one
        // just created.
        return (String) orders.get(before).get("orderId");
    }
}
