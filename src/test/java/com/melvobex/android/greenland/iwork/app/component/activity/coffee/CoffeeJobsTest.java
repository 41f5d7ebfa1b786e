package com.melvobex.android.greenland.iwork.app.component.activity.coffee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AppServer;

/** The coffee jobs J29-J32, driven through the real screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class CoffeeJobsTest {

    private static final String MOBILE = "13800000001";
    private static final String PASSWORD = "123456";

    @Before
    public void setUp() {
        TestSupport.startServer();
        AppServer.reset();
    }

    /** J29: browse by type, open a product, add two products, change a quantity, remove one. */
    @Test
    public void browseMenuAndManageCart() throws Exception {
        CoffeeIndexActivity index = openCoffeeIndex();
        WebView indexWeb = index.findViewById(R.id.webView);
        String indexPage = fetch(shadowOf(indexWeb).getLastLoadedUrl());
        Object indexBridge = shadowOf(indexWeb).getJavascriptInterface("AndroidJsObject");

        // the page's link of 拿铁 opens the product
        Matcher latte = Pattern.compile("goToProductDetail\\(&#39;(\\d+)&#39;\\);return false;\">拿铁 ").matcher(indexPage);
        assertTrue(latte.find());
        callJs(indexBridge, "goToProductDetail", latte.group(1));
        CoffeeInfoActivity info = follow(index, CoffeeInfoActivity.class).setup().get();
        WebView infoWeb = info.findViewById(R.id.webView);
        String infoPage = fetch(shadowOf(infoWeb).getLastLoadedUrl());
        assertTrue(infoPage.contains("<h1>拿铁</h1>"));

        // "加入购物车" on the product page
        callJs(shadowOf(infoWeb).getJavascriptInterface("AndroidJsObject"), "send", jsArgument(infoPage, "send"));
        waitFor(() -> "1".equals(text(info, R.id.circleTextview)));
        assertEquals("25元", text(info, R.id.totalPrice));
        clickNavBack(info);
        waitFor(() -> serverCart().equals("2x1"));

        // the menu by type; the cart comes back from the server
        callJs(indexBridge, "loadMore");
        MyCoffeeActivity menu = follow(index, MyCoffeeActivity.class).setup().get();
        waitFor(() -> "1".equals(text(menu, R.id.circleTextview)));
        PagerSlidingTabStrip tabs = menu.findViewById(R.id.tabs);
        ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
        waitFor(() -> tabStrip.getChildCount() == 3);
        assertEquals("茶饮", ((TextView) tabStrip.getChildAt(1)).getText().toString());
        tabStrip.getChildAt(1).performClick();
        ListView teas = pageList(menu, R.id.coffeeViewPager, 1, R.id.coffee_list_view);
        waitFor(() -> count(teas) == 2);
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.coffeeViewPager)).getCurrentItem());
        row(teas, "柠檬红茶").findViewById(R.id.givecup).performClick();
        assertEquals("2", text(menu, R.id.circleTextview));
        assertEquals("43元", text(menu, R.id.totalPrice));

        // the cart: one more 拿铁, 柠檬红茶 down to none
        menu.findViewById(R.id.shoppingCar).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cart).getVisibility());
        ListView cart = menu.findViewById(R.id.cartListView);
        row(cart, "拿铁").findViewById(R.id.add).performClick();
        row(cart, "柠檬红茶").findViewById(R.id.reduce).performClick();
        settle();
        assertEquals(1, count(cart));
        assertEquals("2", text(row(cart, "拿铁"), R.id.coffeenum));
        assertEquals("2", text(menu, R.id.circleTextview));
        assertEquals("50元", text(menu, R.id.totalPrice));

        clickNavBack(menu);
        assertTrue(menu.isFinishing());
        waitFor(() -> serverCart().equals("2x2"));
    }

    /** J30: submit the order and pay: unpaid with the stand-in's default answer, paid when it answers paid. */
    @Test
    public void submitOrderAndPay() throws Exception {
        CoffeeIndexActivity index = openCoffeeIndex();
        MyCoffeeActivity menu = openMenu(index);
        ListView coffees = pageList(menu, R.id.coffeeViewPager, 0, R.id.coffee_list_view);
        waitFor(() -> count(coffees) == 3);
        row(coffees, "美式咖啡").findViewById(R.id.givecup).performClick();
        row(coffees, "美式咖啡").findViewById(R.id.givecup).performClick();
        row(coffees, "拿铁").findViewById(R.id.givecup).performClick();

        SubmitCoffeeOrderActicity submit = checkout(menu);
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
        MyCoffeeActivity menu2 = menu;
        waitFor(() -> "0".equals(text(menu2, R.id.circleTextview)));
        ListView coffees2 = pageList(menu, R.id.coffeeViewPager, 0, R.id.coffee_list_view);
        waitFor(() -> count(coffees2) == 3);
        row(coffees2, "拿铁").findViewById(R.id.givecup).performClick();
        SubmitCoffeeOrderActicity submit2 = checkout(menu);
        waitFor(() -> !"".equals(text(submit2, R.id.perAddress)));

        result = payWithUnionPay(submit2, "success");
        assertEquals("success", result.getStringExtra("result"));
        CoffeePaySucceedActivity paid = Robolectric.buildActivity(CoffeePaySucceedActivity.class, result).setup().get();
        assertEquals("您的订单支付成功", text(paid, R.id.orderDescription));
        waitFor(() -> "已支付".equals(AppServer.table("coffeeOrders").get(1).get("status")));
        assertEquals("未付款", AppServer.table("coffeeOrders").get(0).get("status"));
    }

    /** J31: add, edit, set default and delete delivery addresses; the order goes to the address picked. */
    @Test
    public void manageAddressesAndPickOne() throws Exception {
        CoffeeIndexActivity index = openCoffeeIndex();
        MyCoffeeActivity menu = openMenu(index);
        ListView coffees = pageList(menu, R.id.coffeeViewPager, 0, R.id.coffee_list_view);
        waitFor(() -> count(coffees) == 3);
        row(coffees, "拿铁").findViewById(R.id.givecup).performClick();
        ActivityController<SubmitCoffeeOrderActicity> submitController = follow(menuCheckout(menu), SubmitCoffeeOrderActicity.class).setup();
        SubmitCoffeeOrderActicity submit = submitController.get();
        waitFor(() -> "张伟".equals(text(submit, R.id.pername)));

        submit.findViewById(R.id.goodsaddress).performClick();
        ActivityController<CoffeeAddressListActivity> listController = follow(submit, CoffeeAddressListActivity.class).setup();
        CoffeeAddressListActivity list = listController.get();
        ListView addresses = list.findViewById(R.id.coffeeAddressListView);
        waitFor(() -> count(addresses) == 1);

        // add
        list.findViewById(R.id.addAddress).performClick();
        listController.pause();
        CoffeeAddAddressActivity add = follow(list, CoffeeAddAddressActivity.class).setup().get();
        fillAddress(add, "李娜", "13900000002", "世纪大道100号");
        add.findViewById(R.id.okcoffeeaddress).performClick();
        waitFor(add::isFinishing);
        assertEquals("地址新增成功", ShadowToast.getTextOfLatestToast());
        listController.resume();
        waitFor(() -> count(addresses) == 2);
        long liId = ((Number) address("李娜").get("id")).longValue();

        // edit
        row(addresses, "李娜").findViewById(R.id.editAddress).performClick();
        listController.pause();
        CoffeeAddAddressActivity edit = follow(list, CoffeeAddAddressActivity.class).setup().get();
        assertEquals("13900000002", ((EditText) edit.findViewById(R.id.address_phone)).getText().toString());
        ((EditText) edit.findViewById(R.id.address_address)).setText("世纪大道200号");
        edit.findViewById(R.id.okcoffeeaddress).performClick();
        waitFor(edit::isFinishing);
        assertEquals("地址编辑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("世纪大道200号", address("李娜").get("address"));
        listController.resume();
        waitFor(() -> "世纪大道200号".equals(text(row(addresses, "李娜"), R.id.coffeeAddressList)));

        // set default
        row(addresses, "李娜").findViewById(R.id.defaults).performClick();
        waitFor(() -> Boolean.TRUE.equals(address("李娜").get("isDefault")));
        assertEquals(Boolean.FALSE, address("张伟").get("isDefault"));
        settle();
        assertEquals(R.drawable.checkthe, drawableId(row(addresses, "李娜").findViewById(R.id.notchecked)));
        assertEquals(R.drawable.notchecked, drawableId(row(addresses, "张伟").findViewById(R.id.notchecked)));

        // delete the old one (the order screen still holds its id as the default it loaded)
        row(addresses, "张伟").findViewById(R.id.deleteAddress).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(addresses) == 1);
        assertEquals("地址删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(address("张伟"));

        // pick: the order screen (singleTask) gets the address through onNewIntent
        settle();
        row(addresses, "李娜").findViewById(R.id.changeAddress).performClick();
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
        assertEquals(liId, toPay.getLongExtra("addressId", -1));
        payWithUnionPay(toPay, null);
        List<Map<String, Object>> orders = AppServer.table("coffeeOrders");
        assertEquals(1, orders.size());
        assertEquals(liId, ((Number) orders.get(0).get("addressId")).longValue());
    }

    /** J32: my coffee orders by status; pay an unpaid one; cancel one. */
    @Test
    public void myOrdersByStatusPayAndCancel() throws Exception {
        CoffeeIndexActivity index = openCoffeeIndex();
        String token = index.getLoginUser().getLoginToken();
        String toPay = createOrder(token, 2, 1);
        String toCancel = createOrder(token, 4, 2);
        String paid = createOrder(token, 6, 1);
        post("/pay/notify.do", "tradeNo", (String) trade(paid).get("tradeNo"), "status", "success");

        index.findViewById(R.id.navScan).performClick();
        CoffeeOrderActivity orders = follow(index, CoffeeOrderActivity.class).setup().get();
        ViewGroup tabStrip = (ViewGroup) ((PagerSlidingTabStrip) orders.findViewById(R.id.tabs)).getChildAt(0);
        ListView all = pageList(orders, R.id.coffeeOrderViewPager, 0, R.id.coffee_order_list_view);
        waitFor(() -> count(all) == 3);

        tabStrip.getChildAt(1).performClick();
        ListView paidList = pageList(orders, R.id.coffeeOrderViewPager, 1, R.id.coffee_order_list_view);
        waitFor(() -> count(paidList) == 1);
        View paidRow = row(paidList, paid);
        assertEquals(View.VISIBLE, paidRow.findViewById(R.id.paySucceed).getVisibility());
        assertEquals(View.GONE, paidRow.findViewById(R.id.payBtn).getVisibility());
        assertEquals("￥28", text(paidRow, R.id.productsum));

        tabStrip.getChildAt(2).performClick();
        ListView unpaid = pageList(orders, R.id.coffeeOrderViewPager, 2, R.id.coffee_order_list_view);
        waitFor(() -> count(unpaid) == 2);
        assertEquals("共2件商品", text(row(unpaid, toCancel), R.id.productNum));

        // pay one
        row(unpaid, toPay).findViewById(R.id.payBtn).performClick();
        Intent payIntent = shadowOf(orders).getNextStartedActivity();
        assertEquals(toPay, payIntent.getStringExtra("orderId"));
        CoffeePayOrderActivity pay = Robolectric.buildActivity(CoffeePayOrderActivity.class, payIntent).setup().get();
        assertEquals("￥25", text(pay, R.id.allmeony));
        UPPayAssistEx.setNextResult("success");
        pay.findViewById(R.id.clickyinlian).performClick();
        pay.findViewById(R.id.confirmzhifu).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(CoffeePaySucceedActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("success", result.getStringExtra("result"));
        waitFor(() -> "已支付".equals(order(toPay).get("status")));

        // cancel one
        row(unpaid, toCancel).findViewById(R.id.unsubscribed).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已退订".equals(order(toCancel).get("status")));
        waitFor(() -> "订单已退订".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(1, count(unpaid));
    }

    /** The cart refuses to check out when it is empty. */
    @Test
    public void emptyCartCannotCheckOut() throws Exception {
        MyCoffeeActivity menu = openMenu(openCoffeeIndex());
        settle();
        assertEquals("0", text(menu, R.id.circleTextview));
        menu.findViewById(R.id.gopay).performClick();
        assertEquals("您的购物车还没有商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /** The address form refuses an empty field and an invalid mobile, and sends nothing then. */
    @Test
    public void addressFormRefusesEmptyFieldsAndInvalidMobile() {
        ActivityController<CoffeeAddAddressActivity> controller = Robolectric.buildActivity(CoffeeAddAddressActivity.class);
        TestSupport.loginAs(controller.get(), MOBILE, PASSWORD);
        CoffeeAddAddressActivity add = controller.setup().get();
        View ok = add.findViewById(R.id.okcoffeeaddress);

        fillAddress(add, "", "13900000002", "世纪大道100号");
        ok.performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        fillAddress(add, "李娜", "", "世纪大道100号");
        ok.performClick();
        assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
        fillAddress(add, "李娜", "1390000", "世纪大道100号");
        ok.performClick();
        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        fillAddress(add, "李娜", "13900000002", "");
        ok.performClick();
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());

        settle();
        assertFalse(add.isFinishing());
        assertEquals(1, AppServer.table("addresses").size());
    }

    // ---------------------------------------------------------------- the screens

    /** MainActivity, logged in, Mine → 我的咖啡. */
    private CoffeeIndexActivity openCoffeeIndex() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.loginAs(main, MOBILE, PASSWORD);
        main.findViewById(R.id.mineBtn).performClick();
        ListView mineMenu = main.findViewById(R.id.mineListView);
        assertEquals("我的咖啡", ((MineListViewItem) mineMenu.getAdapter().getItem(5)).getName());
        mineMenu.performItemClick(null, 5, 5);
        CoffeeIndexActivity index = follow(main, CoffeeIndexActivity.class).setup().get();
        assertEquals("1", index.getIntent().getStringExtra("projectId"));
        return index;
    }

    /** The index page's "更多" link. */
    private MyCoffeeActivity openMenu(CoffeeIndexActivity index) throws Exception {
        callJs(shadowOf((WebView) index.findViewById(R.id.webView)).getJavascriptInterface("AndroidJsObject"), "loadMore");
        return follow(index, MyCoffeeActivity.class).setup().get();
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
        int before = AppServer.table("coffeeOrders").size();
        if (answer != null) {
            UPPayAssistEx.setNextResult(answer);
        }
        pay.findViewById(R.id.confirmzhifu).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.clickyinlian).performClick();
        pay.findViewById(R.id.confirmzhifu).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(before + 1, AppServer.table("coffeeOrders").size());
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(CoffeePaySucceedActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    private static void fillAddress(Activity add, String name, String phone, String address) {
        ((EditText) add.findViewById(R.id.address_name)).setText(name);
        ((EditText) add.findViewById(R.id.address_phone)).setText(phone);
        ((EditText) add.findViewById(R.id.address_address)).setText(address);
    }

    private static void clickNavBack(Activity activity) {
        activity.findViewById(R.id.navBarLeftBtn).performClick();
    }

    /** The next activity the given one started, checked to be of the class, ready to build. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next);
    }

    /** The list view of page `position` of a pager of fragments. */
    private static ListView pageList(Activity activity, int pagerId, int position, int listId) {
        ViewPager pager = activity.findViewById(pagerId);
        waitFor(() -> pager.getAdapter() != null && ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView() != null);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(listId);
    }

    /** The laid-out row of a list that shows the text. */
    private static View row(ListView list, String text) {
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        fail("no row showing " + text);
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The rows of a list's own adapter (without a load-more footer); -1 before it has one. */
    private static int count(ListView list) {
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
        }
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int drawableId(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    // ---------------------------------------------------------------- waiting

    /** Runs the main looper for a while with the clock moving, so posted work, delays and layout passes happen. */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    // ---------------------------------------------------------------- the web pages and their JS bridge

    /** The page a WebView was given, from the server stand-in (which speaks plain HTTP). */
    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url.replaceFirst("^https:", "http:")).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Calls a bridge method by name, as the page's JavaScript does; only @JavascriptInterface methods are reachable. */
    private static void callJs(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                assertNotNull(name + " is not exposed to JavaScript", m.getAnnotation(JavascriptInterface.class));
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        fail("no bridge method " + name);
    }

    /** The string literal a page's onclick passes to AndroidJsObject.<method>('...'). */
    private static String jsArgument(String page, String method) {
        Matcher m = Pattern.compile("AndroidJsObject\\." + method + "\\(&#39;(.*?)&#39;\\)").matcher(page);
        assertTrue(m.find());
        String js = m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        return js.replace("\\'", "'").replace("\\\\", "\\");
    }

    // ---------------------------------------------------------------- the server stand-in

    /** The user's saved cart as "productIdxcount,..." ("" when empty). */
    private static String serverCart() {
        for (Map<String, Object> u : AppServer.table("users")) {
            if (MOBILE.equals(u.get("mobile"))) {
                Object cart = u.get("cart");
                if (cart == null || "".equals(cart)) {
                    return "";
                }
                List<String> lines = new ArrayList<>();
                Matcher m = Pattern.compile("\"productId\":(\\d+)[^}]*\"productCount\":(\\d+)").matcher((String) cart);
                while (m.find()) {
                    lines.add(m.group(1) + "x" + m.group(2));
                }
                return String.join(",", lines);
            }
        }
        return null;
    }

    private static Map<String, Object> address(String name) {
        for (Map<String, Object> a : AppServer.table("addresses")) {
            if (name.equals(a.get("name"))) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> order(String orderId) {
        for (Map<String, Object> o : AppServer.table("coffeeOrders")) {
            if (orderId.equals(o.get("orderId"))) {
                return o;
            }
        }
        return null;
    }

    private static Map<String, Object> trade(String orderId) {
        for (Map<String, Object> t : AppServer.table("trades")) {
            if (orderId.equals(t.get("orderKey"))) {
                return t;
            }
        }
        return null;
    }

    /** An unpaid UnionPay order of `count` of one product to the default address, made as the app's createCoffeeOrder does. */
    private static String createOrder(String token, int productId, int count) throws Exception {
        Map<String, Object> product = null;
        for (Map<String, Object> p : AppServer.table("coffees")) {
            if (((Number) p.get("id")).intValue() == productId) {
                product = p;
            }
        }
        int price = ((Number) product.get("price")).intValue();
        String info = "{\"addrId\":\"1\",\"message\":\"\",\"total\":\"" + price * count + "\",\"payType\":\"银联\",\"productJsonDtoList\":"
                + "[{\"productCount\":" + count + ",\"productId\":" + productId + ",\"proPrice\":\"" + price + "\",\"productName\":\""
                + product.get("name") + "\"}]}";
        String reply = post("/IbuildingCoffee/api/v2/order/create.do", "loginToken", token, "orderInfoList", info);
        Matcher m = Pattern.compile("\"orderId\":\"(\\d+)\"").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    private static String post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.sample-host.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(reply);
        }
        return reply.toString("UTF-8");
    }
}
