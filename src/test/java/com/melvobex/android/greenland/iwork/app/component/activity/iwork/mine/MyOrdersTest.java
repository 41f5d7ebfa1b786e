/*
 * Drives the Mine tab's order list against the test server. Setup books two rooms for the member
 * and marks one of them paid by the provider, so every test starts with one unpaid order and one
 * paid order. Rows are found by those order ids. ordersByStatusAndDate switches the status and
 * date filters and checks the row counts and header labels. payUnpaidOrderFromDetail opens each
 * order's detail, pays the unpaid one through the UnionPay stub, and then reads the order's status
 * back from the server.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static com.melvobex.android.greenland.iwork.app.component.activity.iwork.BookingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.book.OrderSuccessActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My orders by status and by date, paying an unpaid order from its detail; Mine tab → 我的订单. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class MyOrdersTest {

    /**
     * Id of the order that stays unpaid; rows and server records are looked up by it.
     */
    private String unpaid;
    private String paid;
    private MyOrderActivity orders;

    @Before
    public void setUp() throws Exception {
        resetServer();
        String token = TestSupport.login(MEMBER, PASSWORD).getLoginToken();
        unpaid = bookRoom(token, "805", 3);
        // Both bookings are made before the screen opens, so the first load already lists two
        // orders.
        paid = bookRoom(token, "806", 3);
        // Only this order is paid, which gives each status filter exactly one row.
        providerPaid(paid);

        orders = openMineItem(startMain(MEMBER), 0, MyOrderActivity.class).setup().get();
        assertEquals("我的订单", navTitle(orders));
    }

    /**
     * Settles pending work, then waits until the list holds exactly rows entries. The same
     * ListView is returned each time, refilled by whichever filter was chosen.
     */
    private ListView list(int rows) {
        settle();
        ListView list = orders.findViewById(R.id.orders_content_view);
        waitFor(() -> count(list) == rows);
        return list;
    }

    /** All orders, then 未支付 and 已支付 by status, then the last week by date. */
    @Test
    public void ordersByStatusAndDate() {
        ListView all = list(2);
        assertEquals("未支付", text(row(all, unpaid), R.id.orderStatus));
        // Only the unpaid row shows a pay button; on the paid row it is gone.
        assertEquals(View.VISIBLE, row(all, unpaid).findViewById(R.id.orderPay).getVisibility());
        assertEquals("已付款未使用", text(row(all, paid), R.id.orderStatus));
        assertEquals(View.GONE, row(all, paid).findViewById(R.id.orderPay).getVisibility());
        assertEquals("分类名称：会议室", text(row(all, paid), R.id.productName));

        // The status control opens the filter choices, and these can only be clicked after settle.
        orders.findViewById(R.id.orderStatus).performClick();
        settle();
        orders.findViewById(R.id.unPay).performClick();
        ListView unpaidOnly = list(1);
        assertTrue(shows(unpaidOnly.getChildAt(0), unpaid));
        assertEquals("未支付", text(orders, R.id.selectOrder));

        orders.findViewById(R.id.orderStatus).performClick();
        settle();
        orders.findViewById(R.id.paid).performClick();
        ListView paidOnly = list(1);
        assertTrue(shows(paidOnly.getChildAt(0), paid));
        assertEquals("已支付", text(orders, R.id.selectOrder));

        orders.findViewById(R.id.orderDate).performClick();
        settle();
        // Opening the date filter resets the status header to all orders. That is why the last
        // week lists both orders again, since both were booked in setup.
        assertEquals("全部订单", text(orders, R.id.selectOrder));
        orders.findViewById(R.id.lastWeek).performClick();
        list(2);
        assertEquals("最近一周", text(orders, R.id.selectDate));
    }

    /** The unpaid order's 支付 opens its detail; paying with UnionPay answering paid shows success and pays it on the server. */
    @Test
    public void payUnpaidOrderFromDetail() {
        ListView all = list(2);
        // A paid order's detail hides the pay box, so only the unpaid order can be paid from a
        // detail screen.
        row(all, paid).findViewById(R.id.orderListItemLayout).performClick();
        OrderDetailActivity paidDetail = follow(orders, OrderDetailActivity.class).setup().get();
        assertEquals(View.GONE, paidDetail.findViewById(R.id.orderDetailPayBox).getVisibility());

        row(all, unpaid).findViewById(R.id.orderPay).performClick();
        OrderDetailActivity detail = follow(orders, OrderDetailActivity.class).setup().get();
        assertEquals("订单详情", navTitle(detail));
        assertEquals("805", text(detail, R.id.orderDetailRoom));
        assertEquals("A座", text(detail, R.id.orderDetailBuilding));
        assertEquals("1.0小时", text(detail, R.id.orderDetailTotalTime));
        assertEquals("100.0元", text(detail, R.id.orderDetailPrice));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.orderDetailPayBox).getVisibility());

        detail.findViewById(R.id.orderDetailPay).performClick();
        // Paying with no method chosen only shows a toast and starts nothing.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        // The stub answers the next payment as paid. The server then moves the order to 已付款未使用,
        // the same status the provider-paid order showed.
        UPPayAssistEx.setNextResult("success");
        detail.findViewById(R.id.orderDetailYinlian).performClick();
        detail.findViewById(R.id.orderDetailPay).performClick();
        OrderSuccessActivity done = awaitStart(detail, OrderSuccessActivity.class).setup().get();
        assertEquals("预订成功", navTitle(done));
        assertEquals("已付款未使用", order(unpaid).get("status"));
    }
}
