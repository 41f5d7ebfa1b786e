/*
 * Buys print pages from the Mine tab's printer screen against the test server. The screen shows
 * the member's ordinary page balance and a price of ￥0.50 per page, and typing a page count
 * reprices it. Each payment creates a print order on the server. Only a payment the UnionPay stub
 * answers as paid adds the pages to the member's quota, but either way the app returns to home.
 * ordinaryPages reads that quota straight from the users table.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.AppServer;

/** Buying print pages and paying for them; Mine tab → 打印机. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class PrinterJobsTest {

    private MainActivity main;

    @Before
    public void setUp() {
        resetServer();
        main = startMain(MEMBER);
    }

    private PrinterActivity openPrinter() {
        // Opens row 7 of the Mine list. The wait ends once the balance has loaded into totalPaper,
        // so callers can read it directly.
        PrinterActivity printer = openMineItem(main, 7, PrinterActivity.class).setup().get();
        waitFor(() -> !text(printer, R.id.totalPaper).isEmpty());
        return printer;
    }

    private static long ordinaryPages() {
        // Reads printQuota.totalOrdinary from the member's record. It is taken as any Number and
        // compared as a long.
        return ((Number) ((Map<?, ?>) record("users", "mobile", MEMBER).get("printQuota")).get("totalOrdinary")).longValue();
    }

    /** 40 pages at ￥0.50; no payment method chosen, then UnionPay cancelled (no pages), then UnionPay paid (the pages arrive). */
    @Test
    public void buyPrintPagesAndPay() {
        PrinterActivity printer = openPrinter();
        assertEquals("打印机", navTitle(printer));
        assertEquals("30", text(printer, R.id.totalPaper));
        assertEquals(View.GONE, printer.findViewById(R.id.show).getVisibility());
        assertEquals("￥0.50", text(printer, R.id.totalPrice));
        ((EditText) printer.findViewById(R.id.usefulPaper)).setText("40");
        // 40 pages × ￥0.50 gives ￥20.00.
        assertEquals("￥20.00", text(printer, R.id.totalPrice));

        printer.findViewById(R.id.payBtn).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        printer.findViewById(R.id.orderDetailYinlian).performClick();
        printer.findViewById(R.id.payBtn).performClick();
        // With no result set, the stub answers not paid. The app still goes home, with CLEAR_TOP
        // so the screens above home are cleared.
        Intent home = awaitStart(printer, MainActivity.class).getIntent();
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> orders = AppServer.table("printOrders");
        assertEquals(1, orders.size());
        assertEquals("未支付", orders.get(0).get("status"));
        // The price is stored in hundredths of a yuan: 40 × 50 = 2000, which is ￥20.00.
        assertEquals(2000L, ((Number) orders.get(0).get("totalPrice")).longValue());
        // The unpaid order added nothing, so the balance stays at 30.
        assertEquals(30L, ordinaryPages());

        // The screen is opened again because the first payment left the app on home.
        printer = openPrinter();
        ((EditText) printer.findViewById(R.id.usefulPaper)).setText("40");
        printer.findViewById(R.id.orderDetailYinlian).performClick();
        UPPayAssistEx.setNextResult("success");
        printer.findViewById(R.id.payBtn).performClick();
        awaitStart(printer, MainActivity.class);
        // The second order sits at index 1. Once it is paid the balance is 30 + 40 = 70, and the
        // reopened screen shows the same.
        assertEquals("已支付", AppServer.table("printOrders").get(1).get("status"));
        assertEquals(70L, ordinaryPages());
        assertEquals("70", text(openPrinter(), R.id.totalPaper));
    }

    /** With the page count left empty the price shown is one page's, and paying orders one page. */
    @Test
    public void anEmptyPageCountOrdersOnePage() {
        PrinterActivity printer = openPrinter();
        printer.findViewById(R.id.orderDetailYinlian).performClick();
        printer.findViewById(R.id.payBtn).performClick();
        awaitStart(printer, MainActivity.class);
        Map<String, Object> order = AppServer.table("printOrders").get(0);
        // An empty count is taken as 1 page, costing 50 hundredths, which is ￥0.50.
        assertEquals(1L, ((Number) order.get("ordinaryIncrement")).longValue());
        assertEquals(50L, ((Number) order.get("totalPrice")).longValue());
    }
}
