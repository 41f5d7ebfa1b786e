// Stand-in for the app's backend server: the coffee shop (menu, cart, delivery addresses, orders and
// their payment) and its two web pages (index.do, info.do).
package server;

import static server.AppServer.*;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CoffeeApi {

    private static final String COFFEE = "/IbuildingCoffee/api/v2";
    private static final String ADDRESS = "/iwork/api/v2/address/secure";

    private CoffeeApi() {}

    static void register() {
        get(COFFEE + "/merchant/getProductType.do", r -> {
            r.user();
            return rows("coffeeTypes").stream().map(t -> m("id", t.get("id"), "name", t.get("name"))).toList();
        });
        get(COFFEE + "/product/query.do", CoffeeApi::products);
        get(COFFEE + "/shop/query.do", r -> {
            Object cart = r.user().get("cart");
            return cart == null ? null : m("productJson", cart);
        });
        post(COFFEE + "/shop/edit.do", r -> {
            Map<String, Object> u = r.user();
            u.put("cart", r.str("shopCartInfo") == null ? "" : r.str("shopCartInfo"));
            return true;
        });

        get(ADDRESS + "/query.do", r -> where("addresses", "userId", r.user().get("id")).stream().map(CoffeeApi::addressDto).toList());
        post(ADDRESS + "/edit.do", CoffeeApi::editAddress);
        post(ADDRESS + "/del.do", CoffeeApi::deleteAddress);

        post(COFFEE + "/order/create.do", CoffeeApi::createOrder);
        get(COFFEE + "/order/query.do", CoffeeApi::orders);
        post(COFFEE + "/order/quitOrder.do", r -> {
            Map<String, Object> o = order(r);
            if (!"未付款".equals(o.get("status"))) throw Reply.invalid("orderId", "只能退订未付款的订单");
            o.put("status", "已退订");
            return true;
        });
        post(COFFEE + "/order/goToPay.do", r -> {
            Map<String, Object> o = order(r);
            if (!"未付款".equals(o.get("status"))) throw Reply.invalid("orderId", "订单不是未付款状态");
            Map<String, Object> dto = orderDto(o);
            dto.put("payInfo", payInfo("coffee", o.get("orderId"), o.get("userId"), payType(r, "payType"), num(o.get("total")) * 100, "咖啡订单"));
            return dto;
        });
        onPaid("coffee", t -> {
            Map<String, Object> o = find("coffeeOrders", "orderId", t.get("orderKey"));
            if ("未付款".equals(o.get("status"))) o.put("status", "已支付");
            message(o.get("userId"), (String) o.get("orderId"), "咖啡订单已支付", "订单" + o.get("orderId") + "已支付，正在准备。");
        });

        page(COFFEE + "/index.do", CoffeeApi::indexPage);
        page(COFFEE + "/info.do", CoffeeApi::infoPage);
    }

    static Map<String, Object> coffeeDto(Map<String, Object> p) {
        Map<String, Object> type = find("coffeeTypes", "id", p.get("typeId"));
        return m("id", p.get("id"), "name", p.get("name"), "description", p.get("description"), "price", p.get("price"),
                "typeName", type.get("name"), "productPictureDtos", p.get("pictures"));
    }

    /** findAllCofeeList: searchParams {"typeId":N}, productQuery {"page","pageSize"}. */
    private static Object products(Req r) {
        r.user();
        int[] pq = pageQuery(r, "productQuery");
        String typeId = searchValue(r.str("searchParams"), "typeId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : rows("coffees")) if (typeId == null || eq(p.get("typeId"), typeId)) list.add(coffeeDto(p));
        return pageOf(list, pq[0], pq[1]);
    }

    private static Map<String, Object> addressDto(Map<String, Object> a) {
        return m("id", a.get("id"), "name", a.get("name"), "phone", a.get("phone"), "address", a.get("address"),
                "isDefault", Boolean.TRUE.equals(a.get("isDefault")));
    }

    /** addAddress: addrEdit {"id"?,"name","address","phone","isDefault"}; adds, or changes the user's address with that id. */
    private static Object editAddress(Req r) {
        Map<String, Object> u = r.user();
        JsonNode e = r.json("addrEdit");
        String name = e.path("name").asText("").trim(), phone = e.path("phone").asText("").trim(), address = e.path("address").asText("").trim();
        if (name.isEmpty()) throw Reply.invalid("name", "请输入收货人");
        if (!phone.matches("1[3-9]\\d{9}")) throw Reply.invalid("phone", "手机号格式不正确");
        if (address.isEmpty()) throw Reply.invalid("address", "请输入收货地址");
        List<Map<String, Object>> mine = where("addresses", "userId", u.get("id"));
        Map<String, Object> a;
        if (e.hasNonNull("id") && !e.path("id").asText().isEmpty()) {
            a = mine.stream().filter(x -> eq(x.get("id"), e.path("id").asText())).findFirst()
                    .orElseThrow(() -> Reply.invalid("id", "没有这个地址"));
        } else {
            a = insert("addresses", m("userId", u.get("id")));
        }
        boolean isDefault = e.path("isDefault").asBoolean(false) || mine.isEmpty();
        if (isDefault) for (Map<String, Object> x : mine) x.put("isDefault", false);
        a.put("name", name);
        a.put("phone", phone);
        a.put("address", address);
        a.put("isDefault", isDefault || Boolean.TRUE.equals(a.get("isDefault")));
        return true;
    }

    private static Object deleteAddress(Req r) {
        Map<String, Object> u = r.user();
        long id = r.lng("addrId");
        Map<String, Object> a = where("addresses", "userId", u.get("id")).stream().filter(x -> eq(x.get("id"), id)).findFirst()
                .orElseThrow(() -> Reply.invalid("addrId", "没有这个地址"));
        rows("addresses").remove(a);
        List<Map<String, Object>> rest = where("addresses", "userId", u.get("id"));
        if (Boolean.TRUE.equals(a.get("isDefault")) && !rest.isEmpty()) rest.get(0).put("isDefault", true);
        return true;
    }

    /** createCoffeeOrder: orderInfoList {addrId, message, total (yuan), payType (支付宝|微信|银联), productJsonDtoList[{productId, productCount}]}. */
    private static Object createOrder(Req r) {
        Map<String, Object> u = r.user();
        JsonNode info = r.json("orderInfoList");
        Map<String, Object> address = where("addresses", "userId", u.get("id")).stream()
                .filter(a -> eq(a.get("id"), info.path("addrId").asText())).findFirst()
                .orElseThrow(() -> Reply.invalid("addrId", "请选择收货地址"));
        List<Map<String, Object>> items = new ArrayList<>();
        long total = 0;
        for (JsonNode line : info.path("productJsonDtoList")) {
            Map<String, Object> p = find("coffees", "id", line.path("productId").asText());
            int count = line.path("productCount").asInt(0);
            if (p == null) throw Reply.invalid("productId", "没有这个商品");
            if (count < 1) throw Reply.invalid("productCount", "数量不正确");
            Map<String, Object> item = coffeeDto(p);
            item.put("productCount", count);
            items.add(item);
            total += num(p.get("price")) * count;
        }
        if (items.isEmpty()) throw Reply.invalid("productJsonDtoList", "购物车是空的");
        if (Math.abs(info.path("total").asDouble(-1) - total) > 0.001) throw Reply.invalid("total", "订单金额不符，请刷新");
        String payTypeName = info.path("payType").asText("");
        int payType = switch (payTypeName) {
            case "支付宝" -> 0;
            case "微信" -> 1;
            case "银联" -> 2;
            default -> throw Reply.invalid("payType", "请选择支付方式");
        };
        Map<String, Object> o = insert("coffeeOrders", m("orderId", serial(), "userId", u.get("id"), "items", items, "total", total,
                "addressId", address.get("id"), "message", info.path("message").asText(""), "status", "未付款", "createTime", now()));
        u.put("cart", "");
        message(u.get("id"), (String) o.get("orderId"), "咖啡订单已创建", "共" + total + "元，待支付。");
        Map<String, Object> dto = orderDto(o);
        dto.put("payInfo", payInfo("coffee", o.get("orderId"), u.get("id"), payType, total * 100, "咖啡订单"));
        return dto;
    }

    private static Map<String, Object> order(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> o = find("coffeeOrders", "orderId", r.need("orderId", "缺少订单号"));
        if (o == null || !eq(o.get("userId"), u.get("id"))) throw Reply.invalid("orderId", "没有这个订单");
        return o;
    }

    private static Map<String, Object> orderDto(Map<String, Object> o) {
        return m("orderId", o.get("orderId"), "createTime", o.get("createTime"), "orderStatus", o.get("status"), "productDtoList", o.get("items"));
    }

    /** findAllCoffeeOrderList: searchParams "" or [{"fieldName":"orderStatus","value":..}], orderQuery {"page","pageSize"}. */
    private static Object orders(Req r) {
        Map<String, Object> u = r.user();
        int[] pq = pageQuery(r, "orderQuery");
        String status = searchValue(r.str("searchParams"), "orderStatus");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : where("coffeeOrders", "userId", u.get("id"))) {
            if (status == null || status.equals(o.get("status"))) list.add(orderDto(o));
        }
        list.sort(Comparator.comparingLong((Map<String, Object> o) -> num(o.get("createTime"))).reversed());
        return pageOf(list, pq[0], pq[1]);
    }

    /** index.do?loginToken=&projectId=: the menu; a product calls AndroidJsObject.goToProductDetail(id), "更多" loadMore(). */
    private static Object indexPage(Req r) throws Exception {
        if (userByToken(r.str("loginToken")) == null) return html("G-Coffee", "<p>请先登录</p>");
        Map<String, Object> project = r.str("projectId") == null ? null : find("projects", "id", r.str("projectId"));
        StringBuilder b = new StringBuilder("<h1>G-Coffee</h1><p>" + (project == null ? "" : esc(project.get("title"))) + "</p>");
        for (Map<String, Object> t : rows("coffeeTypes")) {
            b.append("<h2>").append(esc(t.get("name"))).append("</h2><ul>");
            for (Map<String, Object> p : where("coffees", "typeId", t.get("id"))) {
                b.append("<li><a href=\"#\" onclick=\"AndroidJsObject.goToProductDetail(").append(esc("'" + p.get("id") + "'"))
                        .append(");return false;\">").append(esc(p.get("name"))).append(" ￥").append(esc(p.get("price"))).append("</a></li>");
            }
            b.append("</ul>");
        }
        b.append("<p><a href=\"#\" onclick=\"AndroidJsObject.loadMore();return false;\">更多</a></p>");
        return html("G-Coffee", b.toString());
    }

    /** info.do?productId=&loginToken=: one product; "加入购物车" calls AndroidJsObject.send('{"name","price","id"}'). */
    private static Object infoPage(Req r) throws Exception {
        if (userByToken(r.str("loginToken")) == null) return html("G-Coffee", "<p>请先登录</p>");
        Map<String, Object> p = r.str("productId") == null ? null : find("coffees", "id", r.str("productId"));
        if (p == null) return html("G-Coffee", "<p>没有这个商品</p>");
        String add = jsArg(m("name", p.get("name"), "price", String.valueOf(p.get("price")), "id", String.valueOf(p.get("id"))));
        return html(String.valueOf(p.get("name")), "<h1>" + esc(p.get("name")) + "</h1><p>" + esc(p.get("description")) + "</p><p>￥"
                + esc(p.get("price")) + "</p><button onclick=\"AndroidJsObject.send(" + add + ")\">加入购物车</button>");
    }
}
