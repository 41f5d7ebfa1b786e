// Stand-in for the app's backend server: room categories, buildings, floors, products and services,
// the floor map page, favourites, invoice titles, and booking orders with their payment.
package server;

import static server.AppServer.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class BookingApi {

    private static final String V2 = "/iwork/api/v2";
    /** OrderStatus constants by their value (the app filters with the value, shows the name). */
    private static final String[] ORDER_STATUS = {"全部", "已付款未使用", "已退订", "使用中", "已完成", "未付款"};
    private static final String MINUTE = "yyyy-MM-dd HH:mm";

    private BookingApi() {}

    static void register() {
        post(V2 + "/findLevelOneProductCategoryByProjectId.do", r -> categories(r, false));
        post(V2 + "/findHotProductCategoryByProjectId.do", r -> categories(r, true));
        post(V2 + "/findProductCategoryById.do", r -> categoryDto(category(r, "categoryId")));
        post(V2 + "/findBuildingByCategoryId.do", BookingApi::buildings);
        post(V2 + "/findFloorByProductCategoryIdAndBuildingId.do", BookingApi::floors);
        post(V2 + "/findProductByProductId.do", BookingApi::product);
        post(V2 + "/findServicesByProductCategoryId.do", r -> {
            Object categoryId = category(r, "productCategoryId").get("id");
            return rows("services").stream().filter(s -> ((List<?>) s.get("categoryIds")).stream().anyMatch(c -> eq(c, categoryId)))
                    .map(s -> m("id", num(s.get("id")), "name", s.get("name"))).toList();
        });
        page(V2 + "/map.do", BookingApi::mapPage);

        post(V2 + "/customerCollection/secure/queryExist.do", r -> collection(r) != null);
        post(V2 + "/customerCollection/secure/add.do", r -> {
            if (collection(r) == null) insert("collections", m("userId", r.user().get("id"), "categoryId", category(r, "productCategoryId").get("id")));
            return true;
        });
        post(V2 + "/customerCollection/secure/cancel.do", r -> rows("collections").remove(collection(r)));
        post(V2 + "/customerCollection/secure/queryAll.do", r -> where("collections", "userId", r.user().get("id")).stream()
                .map(c -> m("productCategory", categoryDto(find("productCategories", "id", c.get("categoryId"))))).toList());

        post(V2 + "/invoiceTitle/secure/queryAll.do", r -> where("invoiceTitles", "userId", r.user().get("id")).stream()
                .map(t -> m("id", t.get("id"), "companyName", t.get("companyName"))).toList());
        post(V2 + "/invoiceTitle/secure/add.do", r -> {
            Object userId = r.user().get("id");
            String name = r.need("companyName", "请输入发票抬头");
            if (where("invoiceTitles", "userId", userId).stream().anyMatch(t -> name.equals(t.get("companyName")))) {
                throw Reply.invalid("companyName", "该发票抬头已存在");
            }
            insert("invoiceTitles", m("userId", userId, "companyName", name));
            return true;
        });
        post(V2 + "/invoiceTitle/secure/cancel.do", r -> {
            Object userId = r.user().get("id");
            long id = r.lng("billId");
            return rows("invoiceTitles").removeIf(t -> eq(t.get("id"), id) && eq(t.get("userId"), userId));
        });

        post(V2 + "/order/secure/create.do", BookingApi::createOrder);
        post(V2 + "/order/secure/findPagination.do", BookingApi::findOrders);
        post(V2 + "/order/secure/pay.do", BookingApi::payOrder);
        onPaid("booking", t -> {
            Map<String, Object> o = find("orders", "orderId", t.get("orderKey"));
            if ("未付款".equals(o.get("status"))) o.put("status", "已付款未使用");
            message(o.get("userId"), (String) o.get("orderId"), "预订支付成功", "订单" + o.get("orderId") + "已支付，请按时使用。");
        });
    }

    static Map<String, Object> category(Req r, String param) {
        Map<String, Object> c = find("productCategories", "id", r.lng(param));
        if (c == null) throw Reply.invalid(param, "没有这个产品类别");
        return c;
    }

    static Map<String, Object> categoryDto(Map<String, Object> c) {
        return m("id", c.get("id"), "title", c.get("title"), "description", c.get("description"), "pic", c.get("pic"));
    }

    private static Object categories(Req r, boolean hotOnly) {
        Object projectId = IndexApi.project(r, "projectId").get("id");
        return where("productCategories", "projectId", projectId).stream()
                .filter(c -> !hotOnly || Boolean.TRUE.equals(c.get("hot"))).map(BookingApi::categoryDto).toList();
    }

    private static Map<String, Object> collection(Req r) {
        Object userId = r.user().get("id");
        long categoryId = r.lng("productCategoryId");
        for (Map<String, Object> c : where("collections", "userId", userId)) if (eq(c.get("categoryId"), categoryId)) return c;
        return null;
    }

    private static Map<String, Object> floorOf(Map<String, Object> product) { return find("floors", "id", product.get("floorId")); }

    private static Object buildings(Req r) {
        Object categoryId = category(r, "categoryId").get("id");
        Set<Object> ids = new LinkedHashSet<>();
        for (Map<String, Object> p : where("products", "categoryId", categoryId)) ids.add(num(floorOf(p).get("buildingId")));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> b = find("buildings", "id", id);
            Map<String, Object> project = find("projects", "id", b.get("projectId"));
            list.add(m("id", b.get("id"), "name", b.get("name"), "project", IndexApi.projectDto(project)));
        }
        return list;
    }

    private static Object floors(Req r) {
        Object categoryId = category(r, "productCategoryId").get("id");
        long buildingId = r.lng("buildingId");
        Set<Object> ids = new LinkedHashSet<>();
        for (Map<String, Object> p : where("products", "categoryId", categoryId)) {
            if (eq(floorOf(p).get("buildingId"), buildingId)) ids.add(num(p.get("floorId")));
        }
        return ids.stream().map(id -> find("floors", "id", id)).sorted(Comparator.comparingLong(f -> num(f.get("number"))))
                .map(f -> m("id", f.get("id"), "number", f.get("number"))).toList();
    }

    private static Map<String, Object> product(Req r, String param) {
        Map<String, Object> p = find("products", "id", r.lng(param));
        if (p == null) throw Reply.invalid(param, "没有这个产品");
        return p;
    }

    /** findProductByProductId: productIds = one product id; description lists its rooms' areas. */
    private static Object product(Req r) {
        Map<String, Object> p = product(r, "productIds");
        return m("id", p.get("id"), "title", p.get("title"),
                "description", list(p.get("rooms")).stream().map(x -> String.valueOf(x.get("area"))).collect(Collectors.joining(",")),
                "productImages", ((List<?>) p.get("images")).stream().map(i -> m("pic", i)).toList());
    }

    /** Orders that hold a room of the product during [start, end). */
    private static boolean taken(Object productId, String room, long start, long end) {
        for (Map<String, Object> o : where("orders", "productId", productId)) {
            if ("已退订".equals(o.get("status"))) continue;
            if (!Arrays.asList(String.valueOf(o.get("rooms")).split(",")).contains(room)) continue;
            if (num(o.get("startTime")) < end && start < num(o.get("endTime"))) return true;
        }
        return false;
    }

    /** map.do?buildingFloorId=&productCategoryId=[&startTime=&endTime=]: the floor's rooms; a free room calls AndroidJsObject.clickRoom. */
    private static Object mapPage(Req r) throws Exception {
        Map<String, Object> floor = find("floors", "id", r.lng("buildingFloorId"));
        Object categoryId = category(r, "productCategoryId").get("id");
        if (floor == null) return html("楼层", "<p>没有这个楼层</p>");
        Map<String, Object> building = find("buildings", "id", floor.get("buildingId"));
        boolean timed = r.str("startTime") != null && r.str("endTime") != null;
        long start = timed ? parseTime(r.str("startTime"), MINUTE, "startTime") : 0, end = timed ? parseTime(r.str("endTime"), MINUTE, "endTime") : 0;
        StringBuilder b = new StringBuilder("<h1>" + esc(building.get("name")) + " " + esc(floor.get("number")) + "层</h1>");
        b.append("<p><a href=\"#\" onclick=\"AndroidJsObject.clickRoom(")
                .append(jsArg(m("productId", "", "roomNumber", "", "price", "", "area", "", "title", ""))).append(");return false;\">清除选择</a></p><ul>");
        for (Map<String, Object> p : where("products", "floorId", floor.get("id"))) {
            if (!eq(p.get("categoryId"), categoryId)) continue;
            for (Map<String, Object> room : list(p.get("rooms"))) {
                String number = String.valueOf(room.get("number"));
                String label = esc(p.get("title")) + " " + esc(number) + "（" + esc(room.get("area")) + "平方米，" + esc(num(p.get("price")) / 100.0) + "元/小时）";
                if (timed && taken(p.get("id"), number, start, end)) {
                    b.append("<li class=\"taken\">").append(label).append(" 已预订</li>");
                } else {
                    b.append("<li><a href=\"#\" onclick=\"AndroidJsObject.clickRoom(")
                            .append(jsArg(m("productId", String.valueOf(p.get("id")), "roomNumber", number, "price", String.valueOf(p.get("price")),
                                    "area", String.valueOf(room.get("area")), "title", p.get("title"))))
                            .append(");return false;\">").append(label).append("</a></li>");
                }
            }
        }
        return html("楼层", b.append("</ul>").toString());
    }

    /** createOrder: books rooms of one product for [startTime, endTime) ("yyyy-MM-dd HH:mm") and answers the order with its payInfo. */
    private static Object createOrder(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> category = category(r, "productCategoryId");
        Map<String, Object> p = product(r, "productIds");
        Map<String, Object> floor = floorOf(p);
        if (!eq(p.get("categoryId"), category.get("id"))) throw Reply.invalid("productIds", "产品不属于该类别");
        if (!eq(floor.get("id"), r.lng("buildingFloorId")) || !eq(floor.get("buildingId"), r.lng("buildingId"))) {
            throw Reply.invalid("buildingFloorId", "产品不在该楼层");
        }
        List<String> roomNumbers = list(p.get("rooms")).stream().map(x -> String.valueOf(x.get("number"))).toList();
        List<String> rooms = Arrays.stream(r.need("room", "请选择房间").split(",")).map(String::trim).distinct().toList();
        for (String room : rooms) if (!roomNumbers.contains(room)) throw Reply.invalid("room", "没有房间 " + room);
        long start = parseTime(r.need("startTime", "请选择开始时间"), MINUTE, "startTime");
        long end = parseTime(r.need("endTime", "请选择结束时间"), MINUTE, "endTime");
        if (end <= start) throw Reply.invalid("endTime", "结束时间必须晚于开始时间");
        if (start < now() - 60_000) throw Reply.invalid("startTime", "开始时间已过");
        int payType = payType(r, "payType");
        for (String room : rooms) if (taken(p.get("id"), room, start, end)) throw Reply.fail(""); // the app reads an empty message as "房间已被预订"

        List<String> serviceNames = new ArrayList<>();
        String serviceIds = r.str("serviceIds");
        if (serviceIds != null) {
            for (String id : serviceIds.split(",")) {
                Map<String, Object> s = find("services", "id", id.trim());
                if (s == null) throw Reply.invalid("serviceIds", "没有服务 " + id);
                serviceNames.add((String) s.get("name"));
            }
        }
        long total = Math.round(num(p.get("price")) * rooms.size() * (end - start) / 3_600_000.0);
        List<String> areas = rooms.stream().map(n -> String.valueOf(list(p.get("rooms")).stream()
                .filter(x -> eq(x.get("number"), n)).findFirst().orElseThrow().get("area"))).toList();
        Map<String, Object> o = insert("orders", m("orderId", serial(), "userId", u.get("id"), "categoryId", category.get("id"),
                "productId", p.get("id"), "buildingId", floor.get("buildingId"), "floorId", floor.get("id"),
                "rooms", String.join(",", rooms), "areas", String.join(",", areas), "service", String.join(",", serviceNames),
                "bill", r.str("bill"), "title", r.str("title"), "memo", r.str("memo"), "startTime", start, "endTime", end,
                "total", total, "status", "未付款", "createTime", now()));
        message(u.get("id"), (String) o.get("orderId"), "预订订单已创建", category.get("title") + " " + o.get("rooms") + "，待支付。");
        Map<String, Object> dto = orderDto(o);
        dto.put("payInfo", payInfo("booking", o.get("orderId"), u.get("id"), payType, total, String.valueOf(category.get("title"))));
        return dto;
    }

    /** The status the order shows now: a paid order is 使用中 during its time and 已完成 after it. */
    private static String status(Map<String, Object> o) {
        String s = (String) o.get("status");
        if (!"已付款未使用".equals(s)) return s;
        if (now() >= num(o.get("endTime"))) return "已完成";
        return now() >= num(o.get("startTime")) ? "使用中" : s;
    }

    private static Map<String, Object> orderDto(Map<String, Object> o) {
        Map<String, Object> category = find("productCategories", "id", o.get("categoryId"));
        Map<String, Object> building = find("buildings", "id", o.get("buildingId"));
        Map<String, Object> project = find("projects", "id", building.get("projectId"));
        long start = num(o.get("startTime")), end = num(o.get("endTime"));
        return m("orderId", o.get("orderId"), "orderStatusStr", status(o), "createTime", o.get("createTime"),
                "usingTime", format(start, MINUTE) + "至" + format(end, format(start, "yyyyMMdd").equals(format(end, "yyyyMMdd")) ? "HH:mm" : MINUTE),
                "productCategoryName", category.get("title"), "address", project.get("address"), "buildingName", building.get("name"),
                "productRoomNumber", o.get("rooms"), "productArea", o.get("areas"), "startTime", start, "endTime", end,
                "title", o.get("title"), "bill", o.get("bill"), "service", o.get("service"), "memo", o.get("memo"), "total", o.get("total"));
    }

    /** findOrders: page, rows, startTime (ms; orders created since), orderStatusValue (OrderStatus value, 0 = all). */
    private static Object findOrders(Req r) {
        Map<String, Object> u = r.user();
        long since = r.str("startTime") == null ? 0 : r.lng("startTime");
        int statusValue = r.integer("orderStatusValue", 0);
        if (statusValue < 0 || statusValue >= ORDER_STATUS.length) throw Reply.invalid("orderStatusValue", "没有这个订单状态");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : where("orders", "userId", u.get("id"))) {
            if (num(o.get("createTime")) < since) continue;
            if (statusValue != 0 && !ORDER_STATUS[statusValue].equals(status(o))) continue;
            list.add(orderDto(o));
        }
        list.sort(Comparator.comparingLong((Map<String, Object> o) -> num(o.get("createTime"))).reversed());
        return pageOf(list, r.integer("page", 1), r.integer("rows", 5));
    }

    /** orderPay: orderId, payType 0/1/2 → payInfo of an unpaid order. */
    private static Object payOrder(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> o = find("orders", "orderId", r.need("orderId", "缺少订单号"));
        if (o == null || !eq(o.get("userId"), u.get("id"))) throw Reply.invalid("orderId", "没有这个订单");
        if (!"未付款".equals(o.get("status"))) throw Reply.invalid("orderId", "订单不是待支付状态");
        Map<String, Object> category = find("productCategories", "id", o.get("categoryId"));
        return payInfo("booking", o.get("orderId"), u.get("id"), payType(r, "payType"), num(o.get("total")), String.valueOf(category.get("title")));
    }
}
