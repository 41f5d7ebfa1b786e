/*
 * Drives the coffee screens end to end under Robolectric at SDK 35 on a 360×640 dp screen, logged
 * in as the seeded member. Web screens are worked by fetching their page and calling the
 * JavaScript bridge, native screens by clicking their views. Each step waits on what the screen
 * shows or on AppServer's tables. The helpers at the end open the coffee index from the Mine menu,
 * add cups, check out and pay with 银联; UPPayAssistEx.setNextResult decides the payment's answer.
 * The saved cart is read back from the users table as "productIdxcount" strings.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.coffee;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.adapter.iwork.mine.MineListViewItem;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AppServer;

/** The coffee jobs, driven through the real screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class CoffeeJobsTest {

    @Before
    public void setUp() {
        // Every test starts from the same seed data.
        resetServer();
    }

    /** Browse by type, open a product, add two products, change a quantity, remove one. */
    @Test
    public void browseMenuAndManageCart() throws Exception {
        CoffeeIndexActivity index = openCoffeeIndex();
        WebView indexWeb = index.findViewById(R.id.webView);
        String indexPage = page(indexWeb);

        // the page's link of 拿铁 opens the product
        Matcher latte = Pattern.compile("goToProductDetail\\(&#39;(\\d+)&#39;\\);return false;\">拿铁 ").matcher(indexPage);
        assertTrue(latte.find());
        callJs(indexWeb, "goToProductDetail", latte.group(1));
        CoffeeInfoActivity info = follow(index, CoffeeInfoActivity.class).setup().get();
        WebView infoWeb = info.findViewById(R.id.webView);
        String infoPage = page(infoWeb);
        assertTrue(infoPage.contains("<h1>拿铁</h1>"));

        // "加入购物车" on the product page
        clickJsLink(infoWeb, infoPage, "send", "加入购物车");
        // The badge counts cups in the cart, so it reads 1 after the add; 25元 is one 拿铁.
        waitFor(() -> "1".equals(text(info, R.id.circleTextview)));
        assertEquals("25元", text(info, R.id.totalPrice));
        clickNavBack(info);
        // Leaving the product screen saves the cart on the server: product 2, one cup.
        waitFor(() -> serverCart().equals("2x1"));

        // the menu by type; the cart comes back from the server
        callJs(indexWeb, "loadMore");
        MyCoffeeActivity menu = follow(index, MyCoffeeActivity.class).setup().get();
        // The menu starts from the cart the server saved, so the badge shows 1 before anything is
        // added here.
        waitFor(() -> "1".equals(text(menu, R.id.circleTextview)));
        PagerSlidingTabStrip tabs = menu.findViewById(R.id.tabs);
        // The tab strip's first child holds one view per tab; three views mean the types have
        // loaded.
        ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
        waitFor(() -> tabStrip.getChildCount() == 3);
        assertEquals("茶饮", ((TextView) tabStrip.getChildAt(1)).getText().toString());
        tabStrip.getChildAt(1).performClick();
        // Page 1 is the tea page; it lists two products once loaded.
        ListView teas = pageList(menu, R.id.coffeeViewPager, 1, R.id.coffee_list_view);
        waitFor(() -> count(teas) == 2);
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.coffeeViewPager)).getCurrentItem());
        addCup(teas, "柠檬红茶");
        assertEquals("2", text(menu, R.id.circleTextview));
        // 43元 is 25 for the 拿铁 plus the tea, so the tea costs 18.
        assertEquals("43元", text(menu, R.id.totalPrice));

        // the cart: one more 拿铁, 柠檬红茶 down to none
        menu.findViewById(R.id.shoppingCar).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cart).getVisibility());
        ListView cart = menu.findViewById(R.id.cartListView);
        rowShowingExactly(cart, "拿铁").findViewById(R.id.add).performClick();
        rowShowingExactly(cart, "柠檬红茶").findViewById(R.id.reduce).performClick();
        settle();
        // Reducing the tea's only cup removes its row; the 拿铁 row now holds 2 cups, 2 × 25 = 50元.
        assertEquals(1, count(cart));
        assertEquals("2", text(rowShowingExactly(cart, "拿铁"), R.id.coffeenum));
        assertEquals("2", text(menu, R.id.circleTextview));
        assertEquals("50元", text(menu, R.id.totalPrice));

        clickNavBack(menu);
        assertTrue(menu.isFinishing());
        // Finishing the menu saves the cart again: product 2, two cups.
        waitFor(() -> serverCart().equals("2x2"));
    }

    /** Submit the order and pay: unpaid with the stand-in's default answer, paid when it answers paid. */
    @Test
    public void submitOrderAndPay() throws Exception {
        CoffeeIndexActivity index = openCoffeeIndex();
        MyCoffeeActivity menu = openMenu(index);
        ListView coffees = coffeeList(menu);
        addCup(coffees, "美式咖啡");
        // Two 美式咖啡 and one 拿铁 make three cups on two cart lines; at ￥65 in all, with the 拿铁 at 25,
        // each 美式咖啡 costs 20.
        addCup(coffees, "美式咖啡");
        addCup(coffees, "拿铁");

        SubmitCoffeeOrderActicity submit = checkout(menu);
        // The delivery fields fill once the default address has loaded.
        waitFor(() -> "虹桥世界中心A座801".equals(text(submit, R.id.perAddress)));
        assertEquals("张伟", text(submit, R.id.pername));
        assertEquals("3", text(submit, R.id.coffeAllCount));
        assertEquals("￥65", text(submit, R.id.allFree));
        assertEquals(2, ((ListView) submit.findViewById(R.id.submitOrder)).getAdapter().getCount());

        // UnionPay with the stand-in's default answer: the order stays unpaid
        Intent result = payWithUnionPay(submit, null);
        assertEquals("fail", result.getStringExtra("result"));
        CoffeePaySucceedActivity failed = Robolectric.buildActivity(CoffeePaySucceedActivity.class, result).setup().get();
        assertEquals("您的订单支付失败", text(failed, R.id.orderDescription));
        // Submitting stored the order even though payment failed. It stays unpaid at 65 for
        // address 1, and the server's cart is emptied.
        List<Map<String, Object>> orders = AppServer.table("coffeeOrders");
        assertEquals(1, orders.size());
        assertEquals("未付款", orders.get(0).get("status"));
        assertEquals(65, ((Number) orders.get(0).get("total")).intValue());
        assertEquals(1, ((Number) orders.get(0).get("addressId")).intValue());
        assertEquals("", serverCart());

        // back to the coffee index, a new cart, and UnionPay answering paid
        failed.findViewById(R.id.orderSuccessBtn).performClick();
        Intent back = shadowOf(failed).getNextStartedActivity();
        assertEquals(CoffeeIndexActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        index = Robolectric.buildActivity(CoffeeIndexActivity.class, back).setup().get();
        menu = openMenu(index);
        // The lambda below needs an effectively final variable.
        MyCoffeeActivity menu2 = menu;
        // The badge reads 0 because the first order took the cart.
        waitFor(() -> "0".equals(text(menu2, R.id.circleTextview)));
        ListView coffees2 = coffeeList(menu);
        addCup(coffees2, "拿铁");
        SubmitCoffeeOrderActicity submit2 = checkout(menu);
        waitFor(() -> !"".equals(text(submit2, R.id.perAddress)));

        result = payWithUnionPay(submit2, "success");
        assertEquals("success", result.getStringExtra("result"));
        CoffeePaySucceedActivity paid = Robolectric.buildActivity(CoffeePaySucceedActivity.class, result).setup().get();
        assertEquals("您的订单支付成功", text(paid, R.id.orderDescription));
        // Row 1 is the second order; the failed first order stays unpaid.
        waitFor(() -> "已支付".equals(AppServer.table("coffeeOrders").get(1).get("status")));
        assertEquals("未付款", AppServer.table("coffeeOrders").get(0).get("status"));
    }

    /** Add, edit, set default and delete delivery addresses; the order goes to the address picked. */
    @Test
    public void manageAddressesAndPickOne() throws Exception {
        CoffeeIndexActivity index = openCoffeeIndex();
        MyCoffeeActivity menu = openMenu(index);
        ListView coffees = coffeeList(menu);
        addCup(coffees, "拿铁");
        // The controller is kept, so the address picked later can reach this screen through
        // newIntent.
        ActivityController<SubmitCoffeeOrderActicity> submitController = follow(menuCheckout(menu), SubmitCoffeeOrderActicity.class).setup();
        SubmitCoffeeOrderActicity submit = submitController.get();
        waitFor(() -> "张伟".equals(text(submit, R.id.pername)));

        submit.findViewById(R.id.goodsaddress).performClick();
        ActivityController<CoffeeAddressListActivity> listController = follow(submit, CoffeeAddressListActivity.class).setup();
        CoffeeAddressListActivity list = listController.get();
        ListView addresses = list.findViewById(R.id.coffeeAddressListView);
        // The seed data has one address, the default.
        waitFor(() -> count(addresses) == 1);

        // add
        list.findViewById(R.id.addAddress).performClick();
        // The list is paused while the add screen is on top and resumed after that screen
        // finishes, as on a device, before its rows are counted again.
        listController.pause();
        CoffeeAddAddressActivity add = follow(list, CoffeeAddAddressActivity.class).setup().get();
        fillAddress(add, "李娜", "13900000002", "世纪大道100号");
        add.findViewById(R.id.okcoffeeaddress).performClick();
        waitFor(add::isFinishing);
        assertEquals("地址新增成功", ShadowToast.getTextOfLatestToast());
        listController.resume();
        waitFor(() -> count(addresses) == 2);
        // The new address's id is kept to check where the order goes.
        long liId = ((Number) address("李娜").get("id")).longValue();

        // edit
        rowShowingExactly(addresses, "李娜").findViewById(R.id.editAddress).performClick();
        listController.pause();
        CoffeeAddAddressActivity edit = follow(list, CoffeeAddAddressActivity.class).setup().get();
        assertEquals("13900000002", text(edit, R.id.address_phone));
        type(edit, R.id.address_address, "世纪大道200号");
        edit.findViewById(R.id.okcoffeeaddress).performClick();
        waitFor(edit::isFinishing);
        assertEquals("地址编辑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("世纪大道200号", address("李娜").get("address"));
        listController.resume();
        waitFor(() -> "世纪大道200号".equals(text(rowShowingExactly(addresses, "李娜"), R.id.coffeeAddressList)));

        // set default
        rowShowingExactly(addresses, "李娜").findViewById(R.id.defaults).performClick();
        // Only one address is default: setting the new one clears the seeded one.
        waitFor(() -> Boolean.TRUE.equals(address("李娜").get("isDefault")));
        assertEquals(Boolean.FALSE, address("张伟").get("isDefault"));
        settle();
        // The checked drawable moves to the new default's row.
        assertEquals(R.drawable.checkthe, drawableId(rowShowingExactly(addresses, "李娜").findViewById(R.id.notchecked)));
        assertEquals(R.drawable.notchecked, drawableId(rowShowingExactly(addresses, "张伟").findViewById(R.id.notchecked)));

        // delete the old one (the order screen still holds its id as the default it loaded)
        rowShowingExactly(addresses, "张伟").findViewById(R.id.deleteAddress).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(addresses) == 1);
        assertEquals("地址删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows("addresses", "name", "张伟").isEmpty());

        // pick: the order screen (singleTask) gets the address through onNewIntent
        settle();
        rowShowingExactly(addresses, "李娜").findViewById(R.id.changeAddress).performClick();
        // Picking an address starts the order screen and finishes the list. The test hands the
        // intent to the running order screen with newIntent, as a singleTask screen receives it.
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(SubmitCoffeeOrderActicity.class.getName(), pick.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                list.getPackageManager().getActivityInfo(pick.getComponent(), 0).launchMode);
        assertTrue(list.isFinishing());
        submitController.newIntent(pick);
        assertEquals("李娜", text(submit, R.id.pername));
        assertEquals("13900000002", text(submit, R.id.perphone));
        assertEquals("世纪大道200号", text(submit, R.id.perAddress));

        Intent toPay = payIntent(submit);
        // -1 would show the extra missing; the payment screen must carry the picked id.
        assertEquals(liId, toPay.getLongExtra("addressId", -1));
        payWithUnionPay(toPay, null);
        List<Map<String, Object>> orders = AppServer.table("coffeeOrders");
        assertEquals(1, orders.size());
        assertEquals(liId, ((Number) orders.get(0).get("addressId")).longValue());
    }

    /** My coffee orders by status; pay an unpaid one; cancel one. */
    @Test
    public void myOrdersByStatusPayAndCancel() throws Exception {
        CoffeeIndexActivity index = openCoffeeIndex();
        // The logged-in user's token lets createOrder post orders as that user.
        String token = index.getLoginUser().getLoginToken();
        // Orders are product 2 × 1, product 4 × 2 and product 6 × 1; only the last is reported
        // paid.
        String toPay = createOrder(token, 2, 1);
        String toCancel = createOrder(token, 4, 2);
        String paid = createOrder(token, 6, 1);
        providerPaid(paid);

        // navScan on the index opens the order list.
        index.findViewById(R.id.navScan).performClick();
        CoffeeOrderActivity orders = follow(index, CoffeeOrderActivity.class).setup().get();
        ViewGroup tabStrip = (ViewGroup) ((PagerSlidingTabStrip) orders.findViewById(R.id.tabs)).getChildAt(0);
        ListView all = pageList(orders, R.id.coffeeOrderViewPager, 0, R.id.coffee_order_list_view);
        // Tab 0 lists all three orders.
        waitFor(() -> count(all) == 3);

        tabStrip.getChildAt(1).performClick();
        ListView paidList = pageList(orders, R.id.coffeeOrderViewPager, 1, R.id.coffee_order_list_view);
        waitFor(() -> count(paidList) == 1);
        View paidRow = rowShowingExactly(paidList, paid);
        assertEquals(View.VISIBLE, paidRow.findViewById(R.id.paySucceed).getVisibility());
        assertEquals(View.GONE, paidRow.findViewById(R.id.payBtn).getVisibility());
        // ￥28 is product 6's price, ordered once.
        assertEquals("￥28", text(paidRow, R.id.productsum));

        tabStrip.getChildAt(2).performClick();
        ListView unpaid = pageList(orders, R.id.coffeeOrderViewPager, 2, R.id.coffee_order_list_view);
        waitFor(() -> count(unpaid) == 2);
        // The order to cancel holds two cups of product 4.
        assertEquals("共2件商品", text(rowShowingExactly(unpaid, toCancel), R.id.productNum));

        // pay one
        rowShowingExactly(unpaid, toPay).findViewById(R.id.payBtn).performClick();
        // The pay button starts the payment screen for that order id, which is built from the same
        // intent.
        Intent payIntent = shadowOf(orders).getNextStartedActivity();
        assertEquals(toPay, payIntent.getStringExtra("orderId"));
        CoffeePayOrderActivity pay = Robolectric.buildActivity(CoffeePayOrderActivity.class, payIntent).setup().get();
        // ￥25 is one of product 2.
        assertEquals("￥25", text(pay, R.id.allmeony));
        // The answer is set before confirming, so it applies to this payment.
        UPPayAssistEx.setNextResult("success");
        pay.findViewById(R.id.clickyinlian).performClick();
        pay.findViewById(R.id.confirmzhifu).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(CoffeePaySucceedActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("success", result.getStringExtra("result"));
        waitFor(() -> "已支付".equals(order(toPay).get("status")));

        // cancel one
        rowShowingExactly(unpaid, toCancel).findViewById(R.id.unsubscribed).performClick();
        // Cancelling asks for confirmation first; the server marks the order 已退订 and a toast
        // follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已退订".equals(order(toCancel).get("status")));
        waitFor(() -> "订单已退订".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // After settling, one order is left on the unpaid page.
        assertEquals(1, count(unpaid));
    }

    /** The cart refuses to check out when it is empty. */
    @Test
    public void emptyCartCannotCheckOut() throws Exception {
        MyCoffeeActivity menu = openMenu(openCoffeeIndex());
        // Settling lets the saved cart load, so the badge reads 0 from the server, not from a
        // screen that has not loaded yet.
        settle();
        assertEquals("0", text(menu, R.id.circleTextview));
        menu.findViewById(R.id.gopay).performClick();
        assertEquals("您的购物车还没有商品", ShadowToast.getTextOfLatestToast());
        // The empty cart starts nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /** The address form refuses an empty field and an invalid mobile, and sends nothing then. */
    @Test
    public void addressFormRefusesEmptyFieldsAndInvalidMobile() {
        ActivityController<CoffeeAddAddressActivity> controller = Robolectric.buildActivity(CoffeeAddAddressActivity.class);
        // The user is saved on the activity before setup, so the screen has it when it is created.
        TestSupport.loginAs(controller.get(), MEMBER, PASSWORD);
        CoffeeAddAddressActivity add = controller.setup().get();
        View ok = add.findViewById(R.id.okcoffeeaddress);

        // Each fill sets all three fields, so each click meets just one fault.
        fillAddress(add, "", "13900000002", "世纪大道100号");
        ok.performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        fillAddress(add, "李娜", "", "世纪大道100号");
        ok.performClick();
        assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
        // Seven digits fail the mobile format check, which runs after the empty checks.
        fillAddress(add, "李娜", "1390000", "世纪大道100号");
        ok.performClick();
        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        fillAddress(add, "李娜", "13900000002", "");
        ok.performClick();
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());

        settle();
        assertFalse(add.isFinishing());
        // Only the seeded address is stored: none of the refused forms reached the server.
        assertEquals(1, AppServer.table("addresses").size());
    }

    // ---------------------------------------------------------------- the screens

    /** MainActivity, logged in, Mine → 我的咖啡. */
    private CoffeeIndexActivity openCoffeeIndex() {
        MainActivity main = startMain(MEMBER);
        // Item 5 of the Mine menu is opened, and the next line checks that it is 我的咖啡.
        CoffeeIndexActivity index = openMineItem(main, 5, CoffeeIndexActivity.class).setup().get();
        ListView mineMenu = main.findViewById(R.id.mineListView);
        assertEquals("我的咖啡", ((MineListViewItem) mineMenu.getAdapter().getItem(5)).getName());
        // The index gets the member's project as a string extra.
        assertEquals("1", index.getIntent().getStringExtra("projectId"));
        return index;
    }

    /** The index page's "更多" link. */
    private MyCoffeeActivity openMenu(CoffeeIndexActivity index) throws Exception {
        callJs(index.findViewById(R.id.webView), "loadMore");
        return follow(index, MyCoffeeActivity.class).setup().get();
    }

    /** The menu's first page, its coffees, once the three are listed. */
    private static ListView coffeeList(MyCoffeeActivity menu) {
        ListView coffees = pageList(menu, R.id.coffeeViewPager, 0, R.id.coffee_list_view);
        // The coffee page is ready once its three products are listed.
        waitFor(() -> count(coffees) == 3);
        return coffees;
    }

    /** A product's add button (givecup) on a menu page: one more of it in the cart. */
    private static void addCup(ListView products, String name) {
        // Each click adds one cup of that product.
        rowShowingExactly(products, name).findViewById(R.id.givecup).performClick();
    }

    /** The cart's "去结算". */
    private Activity menuCheckout(MyCoffeeActivity menu) {
        menu.findViewById(R.id.gopay).performClick();
        return menu;
    }

    private SubmitCoffeeOrderActicity checkout(MyCoffeeActivity menu) {
        return follow(menuCheckout(menu), SubmitCoffeeOrderActicity.class).setup().get();
    }

    /** "提交订单": the intent to the payment screen. */
    private Intent payIntent(SubmitCoffeeOrderActicity submit) {
        submit.findViewById(R.id.subminCoffeeOrder).performClick();
        // Submitting starts the payment screen; the intent is taken off the list and checked.
        Intent toPay = shadowOf(submit).getNextStartedActivity();
        assertEquals(CoffeePayActivity.class.getName(), toPay.getComponent().getClassName());
        return toPay;
    }

    private Intent payWithUnionPay(SubmitCoffeeOrderActicity submit, String answer) {
        return payWithUnionPay(payIntent(submit), answer);
    }

    /** Pays on CoffeePayActivity with 银联; returns the intent of the result screen. */
    private Intent payWithUnionPay(Intent toPay, String answer) {
        CoffeePayActivity pay = Robolectric.buildActivity(CoffeePayActivity.class, toPay).setup().get();
        // The order count before paying lets the check below confirm that exactly one order was
        // stored.
        int before = AppServer.table("coffeeOrders").size();
        // With no answer set, UPPayAssistEx keeps its default, which fails the payment in
        // submitOrderAndPay.
        if (answer != null) {
            UPPayAssistEx.setNextResult(answer);
        }
        // Confirming before a payment method is chosen only shows a toast and starts nothing.
        pay.findViewById(R.id.confirmzhifu).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.clickyinlian).performClick();
        pay.findViewById(R.id.confirmzhifu).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // The order exists by the time the result screen is started, whatever the answer.
        assertEquals(before + 1, AppServer.table("coffeeOrders").size());
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(CoffeePaySucceedActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    /**
     * All three fields are set every time, so no earlier value is left behind.
     */
    private static void fillAddress(Activity add, String name, String phone, String address) {
        type(add, R.id.address_name, name);
        type(add, R.id.address_phone, phone);
        type(add, R.id.address_address, address);
    }

    private static void clickNavBack(Activity activity) {
        activity.findViewById(R.id.navBarLeftBtn).performClick();
    }

    // ---------------------------------------------------------------- the server stand-in

    /** The user's saved cart as "productIdxcount,..." ("" when empty). */
    private static String serverCart() {
        Object cart = record("users", "mobile", MEMBER).get("cart");
        // A missing cart and an empty one both read as "".
        if (cart == null || "".equals(cart)) {
            return "";
        }
        List<String> lines = new ArrayList<>();
        // productId must come before productCount within one object, with no "}" between:
        // [{"productId":2,"productCount":1}] gives "2x1".
        Matcher m = Pattern.compile("\"productId\":(\\d+)[^}]*\"productCount\":(\\d+)").matcher((String) cart);
        while (m.find()) {
            lines.add(m.group(1) + "x" + m.group(2));
        }
        return String.join(",", lines);
    }

    private static Map<String, Object> address(String name) {
        return record("addresses", "name", name);
    }

    private static Map<String, Object> order(String orderId) {
        return record("coffeeOrders", "orderId", orderId);
    }

    /** An unpaid UnionPay order of `count` of one product to the default address, made as the app's createCoffeeOrder does. */
    private static String createOrder(String token, int productId, int count) throws Exception {
        Map<String, Object> product = record("coffees", "id", productId);
        int price = ((Number) product.get("price")).intValue();
        // The total is price × count as text: product 2 at 25, one cup, gives "25". addrId 1 is
        // the seeded default address.
        String info = "{\"addrId\":\"1\",\"message\":\"\",\"total\":\"" + price * count + "\",\"payType\":\"银联\",\"productJsonDtoList\":"
                + "[{\"productCount\":" + count + ",\"productId\":" + productId + ",\"proPrice\":\"" + price + "\",\"productName\":\""
                + product.get("name") + "\"}]}";
        String reply = post("/IbuildingCoffee/api/v2/order/create.do", "loginToken", token, "orderInfoList", info);
        Matcher m = Pattern.compile("\"orderId\":\"(\\d+)\"").matcher(reply);
        // The order id is read from quoted digits in the reply; the reply itself becomes the
        // failure message if none is found.
        assertTrue(reply, m.find());
        return m.group(1);
    }
}
