/*
 * Covers the member's cabinet items and express box from the Mine tab against the test server.
 * putIn places items at station ST001 by calling the cabinet API directly and returns the new
 * order's id. field pulls single values out of the JSON replies, and cabinetOrder reads an order
 * back from the server's table. takeItemsOut takes a free item and a fee-due item through scanning
 * the station code, the detail screen and the result screen. cabinetHistory settles orders through
 * the API and reads the history list. expressBox reads the server's one parcel.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.qrcode.Scans;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Take an item out of a cabinet, the cabinet history, the express box; Mine tab → 我的储物箱 / 我的快递箱. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class StorageJobsTest {

    /**
     * Scanned text for station ST001. The take-out flow only continues when the code names the
     * item's own station.
     */
    private static final String STATION_QR = "baoqingBox@{\"StationNo\":\"ST001\"}";

    private MainActivity main;
    private String token;

    @Before
    public void setUp() {
        resetServer();
        main = startMain(MEMBER);
        // The token comes from the signed-in main screen, so API calls here act as the same member
        // the screens show.
        token = main.getLoginUser().getLoginToken();
    }

    /** An item put into a free cell of that size at ST001, as the cabinet's scan-and-choose does; the order's id. */
    private String putIn(String sizeFlag) throws Exception {
        // openByCategory returns the cell number in returnObject. That cell is then passed to
        // createOrder with a zero price and blank display fields.
        String cellNo = field(post("/iwork/api/v2/cabinet/secure/openByCategory.do", "loginToken", token, "stationNo", "ST001",
                "category", sizeFlag), "returnObject");
        String order = post("/iwork/api/v2/cabinet/secure/createOrder.do", "loginToken", token, "stationNo", "ST001", "cellNo", cellNo,
                "price", "0", "cellCategory", sizeFlag, "projectName", "", "cellNumber", "", "cellSize", "");
        // createOrder's reply carries orderCabinetId, which field reads whether or not the value
        // is quoted.
        return field(order, "orderCabinetId");
    }

    private static String field(String json, String name) {
        // Captures the value after "name": with an optional opening quote, up to the next quote,
        // comma or closing brace. For example, {"cellNo":"05"} gives 05 and {"id":12} gives 12. A
        // value containing one of those characters ends there.
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]+)").matcher(json);
        // A missing field fails the test, with the whole reply as the message.
        assertTrue(json, m.find());
        return m.group(1);
    }

    private static Map<String, Object> cabinetOrder(String orderCabinetId) {
        return record("cabinetOrders", "orderCabinetId", orderCabinetId);
    }

    /** A free item and a paid one taken out: scan the cabinet from its row, pay if due (cancelled first), the cell opens. */
    @Test
    public void takeItemsOut() throws Exception {
        String free = putIn("S");
        String paid = putIn("L");
        // Opens row 2 of the Mine list. The controller is kept so the activity can be driven
        // through its lifecycle later.
        ActivityController<MyStorageActivity> storage = openMineItem(main, 2, MyStorageActivity.class).setup();
        ListView items = storage.get().findViewById(R.id.myStorageListView);
        waitFor(() -> count(items) == 2);
        // Rows are found by size word: size S shows as 小型 in cell 05, and L as 大型 in cell 01.
        assertEquals("储存箱号: 小型储存箱 05号", text(row(items, "小型"), R.id.storageType));
        assertEquals("虹桥A座大堂储物柜", text(row(items, "小型"), R.id.myStorageAddress));

        // another station's QR, then a text that is not the app's: nothing opens
        row(items, "小型").findViewById(R.id.storageTake).performClick();
        ShadowActivity.IntentForResult scan = Scans.request(storage.get());
        Scans.answer(storage.get(), scan, "baoqingBox@{\"StationNo\":\"ST002\"}");
        // Another station's code starts no screen.
        assertNull(shadowOf(storage.get()).getNextStartedActivity());
        row(items, "小型").findViewById(R.id.storageTake).performClick();
        scan = Scans.request(storage.get());
        Scans.answer(storage.get(), scan, "hello");
        // A text the app does not know is only echoed in a toast.
        assertEquals("扫描结果:hello", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(storage.get()).getNextStartedActivity());

        // the free cell opens at once
        row(items, "小型").findViewById(R.id.storageTake).performClick();
        scan = Scans.request(storage.get());
        Scans.answer(storage.get(), scan, STATION_QR);
        StorageDetailActivity detail = follow(storage.get(), StorageDetailActivity.class).setup().get();
        assertEquals("小型储存箱 05号", text(detail, R.id.detailCategroy));
        // With nothing due, the totals block is hidden and the button reads 开箱 instead of asking
        // for payment.
        assertEquals(View.GONE, detail.findViewById(R.id.detailTotalInfo).getVisibility());
        assertEquals("开箱", text(detail, R.id.storageDetailPay));
        detail.findViewById(R.id.storageDetailPay).performClick();
        StorageTakeResultActivity opened = awaitStart(detail, StorageTakeResultActivity.class).setup().get();
        assertEquals("开箱成功", text(opened, R.id.openResult));
        assertEquals("05号", text(opened, R.id.cellNo));
        // The server marks the free order as taken once its cell opens.
        assertEquals("已取", cabinetOrder(free).get("status"));

        // back on My storage only the paid one is left
        opened.findViewById(R.id.navBarLeftBtn).performClick();
        // The result screen's back button starts My storage again. Robolectric only records that
        // intent, so it is replayed on the controller below.
        Intent back = shadowOf(opened).getNextStartedActivity();
        assertEquals(MyStorageActivity.class.getName(), back.getComponent().getClassName());
        storage.pause().stop().restart().newIntent(back).resume(); // it comes to the top again
        // The same ListView object is waited on; after the restart it reloads without the item
        // that was taken.
        waitFor(() -> count(items) == 1);
        assertEquals("储存箱号: 大型储存箱 01号", text(row(items, "大型"), R.id.storageType));

        // a fee is due: no payment method, then UnionPay cancelled (unpaid), then UnionPay paid
        row(items, "大型").findViewById(R.id.storageTake).performClick();
        scan = Scans.request(storage.get());
        Scans.answer(storage.get(), scan, STATION_QR);
        detail = follow(storage.get(), StorageDetailActivity.class).setup().get();
        // L costs 5元/天, and a stay under a day counts as a full day, so the total is ￥5.00.
        assertEquals("￥5.00", text(detail, R.id.detailTotal));
        assertEquals("5元/天 不足24小时按24小时计算", text(detail, R.id.detailFeeScale));
        detail.findViewById(R.id.storageDetailPay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.storageDetailYinlian).performClick();
        // UnionPay is chosen but no result is set, so the stub answers not paid. The result screen
        // shows failure and the order stays 未取.
        detail.findViewById(R.id.storageDetailPay).performClick();
        StorageTakeResultActivity refused = awaitStart(detail, StorageTakeResultActivity.class).setup().get();
        assertEquals("开箱失败", text(refused, R.id.openResult));
        assertEquals("未取", cabinetOrder(paid).get("status"));

        UPPayAssistEx.setNextResult("success");
        // The same detail screen is paid again, and this time the stub answers paid.
        detail.findViewById(R.id.storageDetailPay).performClick();
        StorageTakeResultActivity payed = awaitStart(detail, StorageTakeResultActivity.class).setup().get();
        assertEquals("开箱成功", text(payed, R.id.openResult));
        assertEquals("已经成功支付", text(payed, R.id.openStatus));
        assertEquals("5.00元", text(payed, R.id.payTotal));
        assertEquals("已取", cabinetOrder(paid).get("status"));
        // The total is stored in hundredths: ￥5.00 is 500.
        assertEquals(500L, ((Number) cabinetOrder(paid).get("total")).longValue());
    }

    /** The history lists the items taken out, with what each cost; the one still in its cabinet is not history yet. */
    @Test
    public void cabinetHistory() throws Exception {
        String free = putIn("S");
        String paid = putIn("M");
        putIn("L");
        // The free order is settled with a zero total through the API, without opening a screen.
        post("/iwork/api/v2/cabinet/secure/updateOrderAfterPay.do", "loginToken", token,
                "id", String.valueOf(cabinetOrder(free).get("id")), "total", "0");
        // The M order is paid 300 hundredths (3.0元) with payType 2 and then confirmed by the
        // provider, so both settled orders show as 取件成功.
        post("/iwork/api/v2/cabinet/secure/pay.do", "loginToken", token, "cabinetId", paid, "payType", "2", "total", "300");
        providerPaid(paid);

        MyStorageActivity storage = openMineItem(main, 2, MyStorageActivity.class).setup().get();
        storage.findViewById(R.id.text_history).performClick();
        StorageHistoryActivity history = follow(storage, StorageHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.StorageHistoryListView);
        // Two rows, not three: the L item was never settled, so it stays out of the history.
        waitFor(() -> count(list) == 2);
        View small = row(list, "小型");
        assertEquals("小型储存箱 05号", text(small, R.id.storageType));
        assertEquals("取件成功", text(small, R.id.StorageResultText));
        assertEquals("0.0元", text(small, R.id.storageMoney));
        View middle = row(list, "中型");
        assertEquals("取件成功", text(middle, R.id.StorageResultText));
        assertEquals("3.0元", text(middle, R.id.storageMoney));
        // Because rows are present, the empty-history message is hidden.
        assertEquals(View.GONE, history.findViewById(R.id.noneCollections).getVisibility());
    }

    /** The express box shows the parcel its code holds, under 未取. */
    @Test
    public void expressBox() {
        MyExpressActivity express = openMineItem(main, 3, MyExpressActivity.class).setup().get();
        assertEquals("我的快递箱", navTitle(express));
        settle();
        ListView parcels = express.findViewById(R.id.express_list_view);
        // The server's starting data holds one parcel for the member, and its row is found by the
        // code 831924.
        waitFor(() -> count(parcels) == 1);
        View parcel = row(parcels, "831924");
        assertEquals("上海虹桥中心 001 号箱内", text(parcel, R.id.cellNo));
        assertEquals("快递单号：00000001", text(parcel, R.id.expressNo));
    }
}
