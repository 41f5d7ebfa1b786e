// Stand-in for the app's backend server: the property company of a project, its notices, the member
// company's bills, repair requests with photos, and the canteen's weekly menu.
package server;

import static server.AppServer.*;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class PropertyApi {

    private static final String P = "/IbuildingCoffee/api/v2/property";

    private PropertyApi() {}

    static void register() {
        get(P + "/property/query.do", PropertyApi::company);
        get(P + "/propertyNotice/query.do", PropertyApi::notices);
        get(P + "/propertyNotice/queryDetail.do", r -> {
            Map<String, Object> mem = r.member();
            Map<String, Object> n = find("notices", "id", r.lng("id"));
            if (n == null || !eq(n.get("projectId"), mem.get("projectId"))) throw Reply.invalid("id", "没有这条公告");
            return noticeDto(n);
        });
        get(P + "/pay/query.do", PropertyApi::bills);
        post(P + "/repair/create.do", PropertyApi::repair);
        get(P + "/canteen/query.do", r -> {
            Map<String, Object> canteen = find("canteens", "projectId", r.member().get("projectId"));
            if (canteen == null) throw Reply.invalid("projectId", "该项目没有食堂");
            return m("canteenAgendaDtoList", list(canteen.get("agenda")).stream()
                    .map(a -> m("week", a.get("week"), "type", a.get("type"), "foods", a.get("foods"))).toList());
        });
    }

    /** queryPropertyCompanyInfo: the property company of projectId (the member's project when it is not given). */
    private static Object company(Req r) {
        Map<String, Object> mem = r.member();
        Object projectId = r.str("projectId") != null ? r.lng("projectId") : mem.get("projectId");
        Map<String, Object> p = find("properties", "projectId", projectId);
        if (p == null) throw Reply.invalid("projectId", "该项目没有物业公司");
        return m("name", p.get("name"), "address", p.get("address"), "phone", p.get("phone"), "picPath", p.get("picPath"),
                "accountName", p.get("accountName"), "account", p.get("account"));
    }

    private static Map<String, Object> noticeDto(Map<String, Object> n) {
        return m("id", n.get("id"), "title", n.get("title"), "content", n.get("content"),
                "createTime", parseTime((String) n.get("date"), "yyyy-MM-dd", "date"));
    }

    private static Object notices(Req r) {
        Map<String, Object> mem = r.member();
        int[] pq = pageQuery(r, "noticeQuery");
        List<Map<String, Object>> list = new ArrayList<>(where("notices", "projectId", mem.get("projectId")));
        list.sort(Comparator.comparing((Map<String, Object> n) -> String.valueOf(n.get("date"))).reversed());
        return pageOf(list.stream().map(PropertyApi::noticeDto).toList(), pq[0], pq[1]);
    }

    /** findAllPropertyPayOrderList: the member company's bills with status 未付款|已支付 (未支付订单|已支付订单 too), newest first. */
    private static Object bills(Req r) {
        r.member();
        Object companyId = r.user().get("companyId");
        int[] pq = pageQuery(r, "payQuery");
        String status = searchValue(r.str("searchParams"), "orderStatus");
        if ("未支付订单".equals(status)) status = "未付款";
        if ("已支付订单".equals(status)) status = "已支付";
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : where("bills", "companyId", companyId)) {
            if (status != null && !status.equals(b.get("status"))) continue;
            double total = list(b.get("items")).stream().mapToDouble(i -> dbl(i.get("total"))).sum();
            list.add(m("id", b.get("id"), "billDate", parseTime((String) b.get("month"), "yyyy-MM", "month"), "total", total,
                    "payInfoDtoList", b.get("items")));
        }
        list.sort(Comparator.comparingLong((Map<String, Object> b) -> num(b.get("billDate"))).reversed());
        return pageOf(list, pq[0], pq[1]);
    }

    /** submitRePair: repairInfo {name, phone, description, repairPicList[{imageStr: Base64}]}; the photos are stored and served. */
    private static Object repair(Req r) {
        Map<String, Object> u = r.user();
        JsonNode info = r.json("repairInfo");
        String description = info.path("description").asText("").trim();
        if (description.isEmpty()) throw Reply.invalid("description", "请描述报修内容");
        List<String> pictures = new ArrayList<>();
        for (JsonNode pic : info.path("repairPicList")) {
            if (pic.hasNonNull("imageStr")) pictures.add(storeImage(pic.path("imageStr").asText(), "repair", "repairPicList"));
        }
        Map<String, Object> mem = map(u.get("member"));
        insert("repairs", m("userId", u.get("id"), "projectId", mem == null ? null : mem.get("projectId"),
                "name", info.path("name").asText(String.valueOf(u.get("nickname"))), "phone", info.path("phone").asText(String.valueOf(u.get("mobile"))),
                "description", description, "pictures", pictures, "status", "待处理", "createTime", now()));
        return true;
    }
}
