// Stand-in for the app's backend server: visitor invitations, smart storage cabinets (put in, take out,
// pay, history) and the printer quota (buy, release a job).
package server;

import static server.AppServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ServiceApi {

    private static final String V2 = "/iwork/api/v2";
    private static final String[] VISIT_STATUS = {"全部", "已取卡", "已访问", "已过期", "未到期"};
    private static final String[] VISIT_TYPES = {null, "会议", "面试", "商务", "其他"};
    private static final long DAY = 86_400_000L;

    private ServiceApi() {}

    static void register() {
        post(V2 + "/visitRecord/secure/create.do", ServiceApi::createVisit);
        post(V2 + "/visitRecord/secure/findPagination.do", ServiceApi::visits);

        post(V2 + "/cabinet/secure/getCabinetCategory.do", ServiceApi::cabinetCategories);
        post(V2 + "/cabinet/secure/openByCategory.do", ServiceApi::openByCategory);
        post(V2 + "/cabinet/secure/createOrder.do", ServiceApi::createCabinetOrder);
        post(V2 + "/cabinet/secure/queryOrder.do", r -> cabinetOrders(r.user(), true));
        post(V2 + "/cabinet/secure/queryAll.do", r -> pageOf(cabinetOrders(r.user(), false), r.integer("page", 1), r.integer("rows", 7)));
        post(V2 + "/cabinet/secure/openByCellNo.do", ServiceApi::openByCellNo);
        post(V2 + "/cabinet/secure/updateOrderAfterPay.do", ServiceApi::takeOut);
        post(V2 + "/cabinet/secure/pay.do", ServiceApi::payCabinet);
        onPaid("cabinet", t -> {
            Map<String, Object> o = find("cabinetOrders", "orderCabinetId", t.get("orderKey"));
            if ("未取".equals(o.get("status"))) close(o, num(t.get("amount")));
        });

        post(V2 + "/print/secure/getPageCount.do", ServiceApi::printQuota);
        post(V2 + "/print/secure/createPrinter.do", ServiceApi::buyPrintQuota);
        post(V2 + "/print/secure/notityQrcode.do", ServiceApi::releasePrint);
        onPaid("print", t -> {
            Map<String, Object> o = find("printOrders", "orderId", t.get("orderKey"));
            o.put("status", "已支付");
            Map<String, Object> quota = quota(find("users", "id", o.get("userId")));
            quota.put("totalOrdinary", num(quota.get("totalOrdinary")) + num(o.get("ordinaryIncrement")));
            quota.put("totalColor", num(quota.get("totalColor")) + num(o.get("colorIncrement")));
            message(o.get("userId"), (String) o.get("orderId"), "打印额度已到账", "已增加" + o.get("ordinaryIncrement") + "张黑白打印额度。");
        });
    }

    // ---------------------------------------------------------------- visitors

    private static long today() { return parseTime(format(now(), "yyyy-MM-dd"), "yyyy-MM-dd", "time"); }

    /** createVisitorRecord: visitorName = the host, name = the visitor, time yyyy-MM-dd, visitTypeId 1..4. */
    private static Object createVisit(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> mem = r.member();
        String visitor = r.need("name", "请输入访客姓名");
        String phone = r.need("visitorPhone", "请输入访客手机号").replaceAll("[\\s-]", "").replaceFirst("^\\+?86", "");
        if (!phone.matches("1[3-9]\\d{9}")) throw Reply.invalid("visitorPhone", "访客手机号格式不正确");
        long visitTime = parseTime(r.need("time", "请选择来访日期"), "yyyy-MM-dd", "time");
        if (visitTime < today()) throw Reply.invalid("time", "来访日期不能早于今天");
        int people = r.integer("peopleCount", 1);
        if (people < 1 || people > 50) throw Reply.invalid("peopleCount", "来访人数应为1-50");
        int type = r.integer("visitTypeId", 0);
        if (type < 1 || type >= VISIT_TYPES.length) throw Reply.invalid("visitTypeId", "请选择来访事由");
        String code;
        do {
            code = digits(6);
        } while (find("visitRecords", "invitationCode", code) != null);
        Map<String, Object> v = insert("visitRecords", m("userId", u.get("id"), "projectId", mem.get("projectId"), "name", visitor,
                "visitorName", r.str("visitorName") != null ? r.str("visitorName") : mem.get("name"), "visitorPhone", phone,
                "visitTime", visitTime, "number", people, "visitTypeId", type, "notify", "true".equals(r.str("notify")),
                "invitationCode", code, "createTime", now()));
        return visitDto(v);
    }

    /** 已过期 once the visit day is over, 未到期 until then (取卡/访问 are recorded by the door terminals). */
    private static int visitStatus(Map<String, Object> v) {
        if (v.get("visitStatus") != null) return (int) num(v.get("visitStatus"));
        return num(v.get("visitTime")) + DAY <= now() ? 3 : 4;
    }

    private static Map<String, Object> visitDto(Map<String, Object> v) {
        int status = visitStatus(v);
        return m("id", v.get("id"), "name", v.get("name"), "visitorName", v.get("visitorName"), "visitorPhone", v.get("visitorPhone"),
                "visitTime", v.get("visitTime"), "visitStatus", status, "visitStatusStr", VISIT_STATUS[status], "number", v.get("number"),
                "visitTypeStr", VISIT_TYPES[(int) num(v.get("visitTypeId"))], "invitationCode", v.get("invitationCode"));
    }

    private static Object visits(Req r) {
        Map<String, Object> u = r.user();
        r.member();
        int status = r.integer("visitStatusValue", 0);
        if (status < 0 || status >= VISIT_STATUS.length) throw Reply.invalid("visitStatusValue", "没有这个访客状态");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> v : where("visitRecords", "userId", u.get("id"))) {
            if (status == 0 || visitStatus(v) == status) list.add(visitDto(v));
        }
        list.sort(Comparator.comparingLong((Map<String, Object> v) -> num(v.get("id"))).reversed());
        return pageOf(list, r.integer("page", 1), r.integer("rows", 7));
    }

    // ---------------------------------------------------------------- storage cabinets

    private static Map<String, Object> station(Req r) {
        Map<String, Object> s = find("stations", "stationNo", r.need("stationNo", "缺少柜号"));
        if (s == null) throw Reply.invalid("stationNo", "没有这个储物柜");
        return s;
    }

    private static long free(Map<String, Object> station, Object flag) {
        return list(station.get("cells")).stream().filter(c -> eq(c.get("flag"), flag) && c.get("holder") == null).count();
    }

    /** getCabinetCategory: the station's cell categories with their free counts and prices (yuan per day). */
    private static Object cabinetCategories(Req r) {
        r.user();
        Map<String, Object> s = station(r);
        Map<Object, Map<String, Object>> categories = new LinkedHashMap<>();
        for (Map<String, Object> c : list(s.get("cells"))) {
            categories.computeIfAbsent(c.get("flag"), f -> m("cellCategory", c.get("cellCategory"), "cellCategoryFlag", f,
                    "cellNumber", free(s, f), "cellSize", c.get("size"), "price", dbl(c.get("price"))));
        }
        return m("station", s.get("station"), "cellList", new ArrayList<>(categories.values()));
    }

    /** openByCategory: opens a free cell of the category for the user and answers its number (null when none is free). */
    private static Object openByCategory(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> s = station(r);
        String flag = r.need("category", "请选择箱型");
        for (Map<String, Object> c : list(s.get("cells"))) {
            if (eq(c.get("flag"), flag) && c.get("holder") == null) {
                c.put("holder", u.get("id"));
                c.put("opened", true);
                return c.get("cellNo");
            }
        }
        return null;
    }

    /** createCabinet: the order for the cell that openByCategory opened for this user. */
    private static Object createCabinetOrder(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> s = station(r);
        String cellNo = r.need("cellNo", "缺少箱号");
        Map<String, Object> cell = list(s.get("cells")).stream().filter(c -> eq(c.get("cellNo"), cellNo)).findFirst().orElse(null);
        if (cell == null || !eq(cell.get("holder"), u.get("id")) || !Boolean.TRUE.equals(cell.get("opened"))) {
            throw Reply.invalid("cellNo", "该箱没有为您打开");
        }
        cell.remove("opened");
        Map<String, Object> o = insert("cabinetOrders", m("orderCabinetId", serial(), "userId", u.get("id"), "stationNo", s.get("stationNo"),
                "projectName", s.get("station"), "cellNo", cellNo, "category", cell.get("cellCategory"), "cabinetSize", cell.get("size"),
                "price", num(cell.get("price")), "putInTime", now(), "status", "未取"));
        message(u.get("id"), (String) o.get("orderCabinetId"), "储物箱已存件", s.get("station") + " " + cell.get("cellCategory") + "型 " + cellNo + "号");
        return cabinetDto(o);
    }

    private static Map<String, Object> cabinetDto(Map<String, Object> o) {
        Map<String, Object> s = find("stations", "stationNo", o.get("stationNo"));
        Object flag = list(s.get("cells")).stream().filter(c -> eq(c.get("cellNo"), o.get("cellNo"))).findFirst().orElseThrow().get("flag");
        return m("id", o.get("id"), "orderCabinetId", o.get("orderCabinetId"), "projectName", o.get("projectName"),
                "putInTime", o.get("putInTime"), "takeOutTime", o.get("takeOutTime"), "category", o.get("category"),
                "cabinetNumber", o.get("cellNo"), "cabinetSize", o.get("cabinetSize"), "cabinetUniqueNumber", o.get("stationNo"),
                "emptyNumber", String.valueOf(free(s, flag)), "price", o.get("price"), "unit", 86400, "total", o.get("total"),
                "status", o.get("status"));
    }

    /** The user's items still in a cabinet (untaken), or else the finished orders (the usage history). */
    private static List<Map<String, Object>> cabinetOrders(Map<String, Object> u, boolean untaken) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : where("cabinetOrders", "userId", u.get("id"))) {
            if (untaken == "未取".equals(o.get("status"))) list.add(cabinetDto(o));
        }
        list.sort(Comparator.comparingLong((Map<String, Object> o) -> num(o.get("putInTime"))).reversed());
        return list;
    }

    private static Map<String, Object> untaken(Req r, Map<String, Object> u, String field, Object value) {
        Map<String, Object> o = find("cabinetOrders", field, value);
        if (o == null || !eq(o.get("userId"), u.get("id"))) throw Reply.invalid(field, "没有这个存件订单");
        if (!"未取".equals(o.get("status"))) throw Reply.invalid(field, "已经取件");
        return o;
    }

    /** The fee in fen: the price per day for every started day. */
    private static long due(Map<String, Object> o) {
        long days = Math.max(1, (now() - num(o.get("putInTime")) + DAY - 1) / DAY);
        return num(o.get("price")) * 100 * days;
    }

    /** openByCellNo: opens the user's own cell (stationNo, cellNo); null when the user has nothing in it. */
    private static Object openByCellNo(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> s = station(r);
        String cellNo = r.need("cellNo", "缺少箱号");
        for (Map<String, Object> o : where("cabinetOrders", "userId", u.get("id"))) {
            if (eq(o.get("stationNo"), s.get("stationNo")) && eq(o.get("cellNo"), cellNo) && "未取".equals(o.get("status"))) return cellNo;
        }
        return null;
    }

    /** updateOrderAfterPay: id, total (fen): the item is taken out; the fee must be covered (free cells, or a paid trade). */
    private static Object takeOut(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> o = untaken(r, u, "id", r.lng("id"));
        long total = r.lng("total");
        boolean paid = where("trades", "orderKey", o.get("orderCabinetId")).stream().anyMatch(t -> "已支付".equals(t.get("status")));
        if (!paid && total < due(o)) throw Reply.invalid("total", "费用未支付");
        close(o, total);
        return true;
    }

    private static void close(Map<String, Object> o, long total) {
        o.put("status", "已取");
        o.put("takeOutTime", now());
        o.put("total", total);
        Map<String, Object> s = find("stations", "stationNo", o.get("stationNo"));
        for (Map<String, Object> c : list(s.get("cells"))) if (eq(c.get("cellNo"), o.get("cellNo"))) c.remove("holder");
        message(o.get("userId"), (String) o.get("orderCabinetId"), "储物箱已取件", o.get("projectName") + " " + o.get("cellNo") + "号");
    }

    /** pay: cabinetId = orderCabinetId, payType 0/1/2, total (fen) → payInfo; the notify takes the item out. */
    private static Object payCabinet(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> o = untaken(r, u, "orderCabinetId", r.need("cabinetId", "缺少订单号"));
        long total = r.lng("total");
        if (total < due(o)) throw Reply.invalid("total", "支付金额不足");
        return payInfo("cabinet", o.get("orderCabinetId"), u.get("id"), payType(r, "payType"), total, "储物箱费用");
    }

    // ---------------------------------------------------------------- printer

    private static Map<String, Object> quota(Map<String, Object> u) {
        return map(u.computeIfAbsent("printQuota", k -> m("totalColor", 0, "totalOrdinary", 0)));
    }

    private static Object printQuota(Req r) throws Exception {
        Map<String, Object> u = r.user();
        r.member();
        Map<String, Object> q = quota(u);
        return m("totalColor", num(q.get("totalColor")), "totalOrdinary", num(q.get("totalOrdinary")),
                "price", JSON.writeValueAsString(m("price", num(state().get("printPrice")))));
    }

    /** createPrinter: ordinaryIncrement pages at price (fen per page), totalPrice (fen), payType 0/1/2 → OrderPrintDto{payInfo}. */
    private static Object buyPrintQuota(Req r) {
        Map<String, Object> u = r.user();
        r.member();
        long price = num(state().get("printPrice"));
        int pages = r.integer("ordinaryIncrement", 0), color = r.integer("colorIncrement", 0);
        if (pages < 1 || color < 0) throw Reply.invalid("ordinaryIncrement", "请输入打印张数");
        if (r.lng("price") != price) throw Reply.invalid("price", "单价已变更，请刷新");
        long total = r.lng("totalPrice");
        if (Math.abs(total - (pages + color) * price) > 1) throw Reply.invalid("totalPrice", "金额不符");
        int payType = payType(r, "payType");
        Map<String, Object> o = insert("printOrders", m("orderId", serial(), "userId", u.get("id"), "ordinaryIncrement", pages,
                "colorIncrement", color, "totalPrice", total, "status", "未支付", "createTime", now()));
        return m("orderId", o.get("orderId"), "payInfo", payInfo("print", o.get("orderId"), u.get("id"), payType, total, "打印额度"));
    }

    /** notityQrcode: username, mfpip (the printer scanned): releases the user's print jobs on that printer. */
    private static Object releasePrint(Req r) {
        Map<String, Object> u = r.user();
        r.member();
        Map<String, Object> printer = find("printers", "ip", r.need("mfpip", "缺少打印机地址"));
        if (printer == null) throw Reply.invalid("mfpip", "没有这台打印机");
        Map<String, Object> q = quota(u);
        if (num(q.get("totalOrdinary")) + num(q.get("totalColor")) <= 0) throw Reply.invalid("mfpip", "打印额度不足");
        insert("printReleases", m("userId", u.get("id"), "username", r.str("username"), "printerIp", printer.get("ip"), "time", now()));
        return true;
    }
}
