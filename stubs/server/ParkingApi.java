// Stand-in for the app's backend server: the parking lot of the member's project (spaces, cars parked
// now and their fees), licence plates, and parking orders with their payment.
package server;

import static server.AppServer.*;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ParkingApi {

    private static final String P = "/IbuildingCoffee/api/v2/parking";
    private static final String PLATE = "[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}";

    private ParkingApi() {}

    static void register() {
        get(P + "/parkingInfo/query.do", ParkingApi::lotInfo);
        get(P + "/parkingInfo/getDefaultLicenseNumParkingInfo.do", ParkingApi::defaultPlate);
        get(P + "/parkingInfo/getBatchParkingTime.do", r -> {
            Map<String, Object> lot = lot(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : where("plates", "userId", r.user().get("id"))) {
                Map<String, Object> fee = fee(lot, (String) p.get("licenseNum"));
                if (fee != null) list.add(fee);
            }
            return list;
        });
        post(P + "/parkingInfo/addPayLicenseNum.do", r -> {
            String plate = r.need("licenseNum", "请输入车牌号").toUpperCase();
            Map<String, Object> fee = fee(lot(r), plate);
            return fee != null ? fee : m("licenseNum", null);
        });
        get(P + "/licenseNum/query.do", r -> where("plates", "userId", r.user().get("id")).stream()
                .map(p -> m("id", p.get("id"), "licenseNum", p.get("licenseNum"), "isDefault", Boolean.TRUE.equals(p.get("isDefault")))).toList());
        post(P + "/licenseNum/edit.do", ParkingApi::editPlate);
        post(P + "/licenseNum/del.do", r -> {
            Object userId = r.user().get("id");
            long id = r.lng("licenseNumId");
            if (!rows("plates").removeIf(p -> eq(p.get("id"), id) && eq(p.get("userId"), userId))) throw Reply.invalid("licenseNumId", "没有这个车牌");
            return true;
        });
        post(P + "/order/create.do", ParkingApi::createOrder);
        get(P + "/order/query.do", ParkingApi::orders);
        post(P + "/order/goToPay.do", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> o = find("parkingOrders", "orderId", r.need("orderId", "缺少订单号"));
            if (o == null || !eq(o.get("userId"), u.get("id"))) throw Reply.invalid("orderId", "没有这个订单");
            if (!"未付款".equals(o.get("status"))) throw Reply.invalid("orderId", "订单不是未付款状态");
            Map<String, Object> dto = orderDto(o);
            dto.put("payInfo", payInfo("parking", o.get("orderId"), u.get("id"), payType(r, "payType"), Math.round(dbl(o.get("total")) * 100), "停车费"));
            return dto;
        });
        onPaid("parking", t -> {
            Map<String, Object> o = find("parkingOrders", "orderId", t.get("orderKey"));
            if ("未付款".equals(o.get("status"))) o.put("status", "已支付");
            for (Map<String, Object> line : list(o.get("cars"))) {
                for (Map<String, Object> lot : rows("parkingLots")) {
                    for (Map<String, Object> car : list(lot.get("cars"))) {
                        if (eq(car.get("licenseNum"), line.get("licenseNum"))) car.put("paidUntil", line.get("endTime"));
                    }
                }
            }
            message(o.get("userId"), (String) o.get("orderId"), "停车费已支付", "共" + o.get("carCount") + "辆车，" + o.get("total") + "元。");
        });
    }

    /** The parking lot of the user's project (members and not yet activated members alike; code 4 without a project). */
    private static Map<String, Object> lot(Req r) {
        Map<String, Object> mem = map(r.user().get("member"));
        Object projectId = mem == null ? null : mem.get("projectId");
        if (projectId == null) throw new Reply(4, null, "会员没有绑定");
        Map<String, Object> lot = find("parkingLots", "projectId", projectId);
        if (lot == null) throw Reply.invalid("projectId", "该项目没有停车场");
        return lot;
    }

    /** ParkingInfoDto; data = the lot's rules plus floorSpaceLeft [{floorName, leftNum}] counted from the cars parked now. */
    private static Object lotInfo(Req r) throws Exception {
        Map<String, Object> lot = lot(r);
        Map<String, Object> data = new LinkedHashMap<>(map(lot.get("rules")));
        List<Map<String, Object>> left = new ArrayList<>();
        long all = 0;
        for (Map<String, Object> f : list(lot.get("floors"))) {
            long parked = list(lot.get("cars")).stream().filter(c -> eq(c.get("floor"), f.get("floorName"))).count();
            left.add(m("floorName", f.get("floorName"), "leftNum", num(f.get("capacity")) - parked));
            all += num(f.get("capacity"));
        }
        data.put("floorSpaceLeft", left);
        return m("id", lot.get("id"), "parkingId", lot.get("parkingId"), "projectId", lot.get("projectId"), "allParkingNum", all,
                "chargePicUrl", lot.get("chargePicUrl"), "data", JSON.writeValueAsString(data));
    }

    /** ParkingOrderInfoDto of a car parked in the lot now (null when it is not there): time and fee since entry or the last payment. */
    private static Map<String, Object> fee(Map<String, Object> lot, String plate) {
        Map<String, Object> car = list(lot.get("cars")).stream().filter(c -> eq(c.get("licenseNum"), plate)).findFirst().orElse(null);
        if (car == null) return null;
        long entered = car.containsKey("entryTime") ? num(car.get("entryTime")) : now() - num(car.get("minutes")) * 60_000;
        car.putIfAbsent("entryTime", entered);
        long from = Math.max(entered, num(car.get("paidUntil")));
        long minutes = Math.max(0, (now() - from) / 60_000);
        long hours = (minutes + 59) / 60;
        long days = hours / 24, rest = hours % 24;
        double total = days * dbl(lot.get("dailyCap")) + Math.min(rest * dbl(lot.get("hourlyFee")), dbl(lot.get("dailyCap")));
        return m("licenseNum", plate, "parkingTime", (minutes / 60) + "小时" + (minutes % 60) + "分钟", "total", total,
                "startTime", from, "endTime", now(), "hikVisionOrderId", "HV" + lot.get("parkingId") + "-" + entered);
    }

    private static Object defaultPlate(Req r) {
        Map<String, Object> lot = lot(r);
        Map<String, Object> plate = where("plates", "userId", r.user().get("id")).stream()
                .filter(p -> Boolean.TRUE.equals(p.get("isDefault"))).findFirst()
                .orElseThrow(() -> Reply.invalid("licenseNum", "暂无默认车牌"));
        Map<String, Object> fee = fee(lot, (String) plate.get("licenseNum"));
        return fee != null ? fee : m("licenseNum", plate.get("licenseNum"), "parkingTime", null, "total", 0.0, "hikVisionOrderId", null);
    }

    /** editlicenseNumInfo: licenseNumEdit {"id"?,"licenseNum","isDefault"}: adds a plate, or changes the user's plate with that id. */
    private static Object editPlate(Req r) {
        Map<String, Object> u = r.user();
        JsonNode e = r.json("licenseNumEdit");
        String plate = e.path("licenseNum").asText("").trim().toUpperCase();
        if (!plate.matches(PLATE)) throw Reply.invalid("licenseNum", "车牌号格式不正确");
        List<Map<String, Object>> mine = where("plates", "userId", u.get("id"));
        String id = e.hasNonNull("id") ? e.path("id").asText() : null;
        if (mine.stream().anyMatch(p -> plate.equals(p.get("licenseNum")) && !eq(p.get("id"), id))) throw Reply.invalid("licenseNum", "车牌已存在");
        Map<String, Object> p = id == null || id.isEmpty() ? insert("plates", m("userId", u.get("id")))
                : mine.stream().filter(x -> eq(x.get("id"), id)).findFirst().orElseThrow(() -> Reply.invalid("id", "没有这个车牌"));
        boolean isDefault = e.path("isDefault").asBoolean(false);
        if (isDefault) for (Map<String, Object> x : mine) x.put("isDefault", false);
        p.put("licenseNum", plate);
        p.put("isDefault", isDefault);
        return true;
    }

    /** createParkingOrder: orderdetailList {parkingOrderId?, carCount, total, payType (支付宝|微信|银联), orderInfoList[{licenseNum,...}]}. */
    private static Object createOrder(Req r) {
        Map<String, Object> u = r.user();
        Map<String, Object> lot = lot(r);
        JsonNode d = r.json("orderdetailList");
        int payType = switch (d.path("payType").asText("")) {
            case "支付宝" -> 0;
            case "微信" -> 1;
            case "银联" -> 2;
            default -> throw Reply.invalid("payType", "请选择支付方式");
        };
        String existing = d.hasNonNull("parkingOrderId") ? d.path("parkingOrderId").asText() : null;
        Map<String, Object> o;
        if (existing != null && !existing.isEmpty()) {
            o = find("parkingOrders", "orderId", existing);
            if (o == null || !eq(o.get("userId"), u.get("id"))) throw Reply.invalid("parkingOrderId", "没有这个订单");
            if (!"未付款".equals(o.get("status"))) throw Reply.invalid("parkingOrderId", "订单不是未付款状态");
        } else {
            List<Map<String, Object>> cars = new ArrayList<>();
            double total = 0;
            for (JsonNode line : d.path("orderInfoList")) {
                Map<String, Object> fee = fee(lot, line.path("licenseNum").asText());
                if (fee == null) throw Reply.invalid("licenseNum", "停车场暂无此车牌 " + line.path("licenseNum").asText());
                cars.add(fee);
                total += dbl(fee.get("total"));
            }
            if (cars.isEmpty()) throw Reply.invalid("orderInfoList", "请选择车辆");
            if (total <= 0) throw Reply.invalid("orderInfoList", "无需缴费");
            if (Math.abs(d.path("total").asDouble(-1) - total) > 0.005) throw Reply.invalid("total", "金额不符，请刷新");
            o = insert("parkingOrders", m("orderId", serial(), "userId", u.get("id"), "cars", cars, "carCount", cars.size(),
                    "total", total, "status", "未付款", "createTime", now()));
            message(u.get("id"), (String) o.get("orderId"), "停车订单已创建", "共" + cars.size() + "辆车，" + total + "元，待支付。");
        }
        Map<String, Object> dto = orderDto(o);
        dto.put("payInfo", payInfo("parking", o.get("orderId"), u.get("id"), payType, Math.round(dbl(o.get("total")) * 100), "停车费"));
        return dto;
    }

    private static Map<String, Object> orderDto(Map<String, Object> o) {
        return m("orderId", o.get("orderId"), "createTime", o.get("createTime"), "carCount", o.get("carCount"), "total", dbl(o.get("total")),
                "orderStatus", o.get("status"), "orderInfoDtoList", o.get("cars"));
    }

    /** queryParkingOrder: searchParams [{"fieldName":"orderStatus","value":"已支付|未付款"}], orderQuery {"page","pageSize"}. */
    private static Object orders(Req r) {
        Map<String, Object> u = r.user();
        int[] pq = pageQuery(r, "orderQuery");
        String status = searchValue(r.str("searchParams"), "orderStatus");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : where("parkingOrders", "userId", u.get("id"))) {
            if (status == null || status.equals(o.get("status"))) list.add(orderDto(o));
        }
        list.sort(Comparator.comparingLong((Map<String, Object> o) -> num(o.get("createTime"))).reversed());
        return pageOf(list, pq[0], pq[1]);
    }
}
