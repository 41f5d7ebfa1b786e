// Stand-in for the app's backend server: home page data (project picture, local services, carousel,
// news, cities, projects) and the city, finance and health pages that web views load.
package server;

import static server.AppServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class IndexApi {

    private static final String V2 = "/iwork/api/v2";

    private IndexApi() {}

    static void register() {
        get(V2 + "/project/projectPic/query.do", IndexApi::projectPictures);
        get(V2 + "/localService/query.do", IndexApi::localServices);
        post(V2 + "/findAllCarousels.do", r -> rows("carousels").stream().map(c -> m("pic", c.get("pic"))).toList());
        get(V2 + "/frontArticle/query.do", IndexApi::news);
        get(V2 + "/frontArticle/findOne.do", IndexApi::newsDetail);
        post(V2 + "/findHotCities.do", r -> rows("cities").stream().filter(c -> Boolean.TRUE.equals(c.get("hot"))).map(IndexApi::cityDto).toList());
        post(V2 + "/findAllCities.do", r -> rows("cities").stream().map(IndexApi::cityDto).toList());
        get(V2 + "/project/queryAllProject.do", r -> rows("projects").stream()
                .map(p -> m("id", p.get("id"), "title", p.get("title"), "pointX", p.get("pointX"), "pointY", p.get("pointY"))).toList());
        get(V2 + "/project/queryProject.do", r -> projectDto(project(r, "id")));
        post(V2 + "/findProjectByProjectId.do", r -> projectDto(project(r, "projectId")));
        page(V2 + "/projectDescription.do", IndexApi::cityPage);
        page("/www/index.html", r -> html("金服", "<h1>金服</h1><p>理财、保险与企业金融服务。</p>"));
        page("/iwork", r -> html("我的健康", "<h1>我的健康</h1><p>员工健康服务。</p>"));
    }

    static Map<String, Object> project(Req r, String param) {
        Map<String, Object> p = find("projects", "id", r.lng(param));
        if (p == null) throw Reply.invalid(param, "没有这个项目");
        return p;
    }

    static Map<String, Object> projectDto(Map<String, Object> p) {
        return m("id", p.get("id"), "title", p.get("title"), "pic", p.get("pic"), "memo", p.get("memo"), "address", p.get("address"));
    }

    private static Map<String, Object> cityDto(Map<String, Object> c) {
        return m("id", c.get("id"), "chName", c.get("chName"), "enName", c.get("enName"), "pic", c.get("pic"), "status", c.get("status"));
    }

    /** The project nearest to x (longitude), y (latitude); the first project when they are not numbers. */
    private static Map<String, Object> nearest(Req r) {
        List<Map<String, Object>> projects = rows("projects");
        try {
            double x = Double.parseDouble(r.str("x")), y = Double.parseDouble(r.str("y"));
            return projects.stream().min(Comparator.comparingDouble(p ->
                    Math.pow(dbl(p.get("pointX")) - x, 2) + Math.pow(dbl(p.get("pointY")) - y, 2))).orElseThrow();
        } catch (NullPointerException | NumberFormatException e) {
            return projects.get(0);
        }
    }

    private static Object projectPictures(Req r) {
        Map<String, Object> p = nearest(r);
        List<Map<String, Object>> pics = new ArrayList<>();
        for (Object path : (List<?>) p.get("pics")) {
            pics.add(m("projectName", p.get("title"), "projectAddress", p.get("address"), "path", path));
        }
        return pics;
    }

    /** The services, enabled where the nearest project offers them. */
    private static Object localServices(Req r) {
        List<?> offered = (List<?>) nearest(r).get("services");
        return rows("localServices").stream().map(s -> m("name", s.get("name"), "picPath", s.get("picPath"),
                "enable", Boolean.TRUE.equals(s.get("enable")) && offered.contains(s.get("name")))).toList();
    }

    private static Map<String, Object> newsDto(Map<String, Object> n, boolean withContent) throws Exception {
        Map<String, Object> dto = m("id", n.get("id"), "title", n.get("title"), "introduction", JSON.writeValueAsString(n.get("introduction")),
                "image", n.get("image"), "imageVertical", n.get("imageVertical"));
        if (withContent) dto.put("content", n.get("content"));
        return dto;
    }

    /** queryIndexNews: articleQuery {"page","pageSize"}; searchParams may ask for recommended articles only. */
    private static Object news(Req r) throws Exception {
        int[] pq = pageQuery(r, "articleQuery");
        boolean recommendedOnly = "true".equals(searchValue(r.str("searchParams"), "isRecommend"));
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>(rows("news"));
        all.sort(Comparator.comparing((Map<String, Object> n) -> String.valueOf(n.get("publishDate"))).reversed());
        for (Map<String, Object> n : all) if (!recommendedOnly || Boolean.TRUE.equals(n.get("recommend"))) list.add(newsDto(n, false));
        return pageOf(list, pq[0], pq[1]);
    }

    private static Object newsDetail(Req r) throws Exception {
        Map<String, Object> n = find("news", "id", r.lng("id"));
        if (n == null) throw Reply.invalid("id", "没有这篇资讯");
        return newsDto(n, true);
    }

    /** projectDescription.do?cityId=: the city's projects, each with its room categories (AndroidJsObject.clickRoom). */
    private static Object cityPage(Req r) throws Exception {
        Map<String, Object> city = find("cities", "id", r.lng("cityId"));
        if (city == null) return html("城市", "<p>没有这个城市</p>");
        StringBuilder b = new StringBuilder("<h1>" + esc(city.get("chName")) + "</h1>");
        List<Map<String, Object>> projects = where("projects", "cityId", city.get("id"));
        if (projects.isEmpty()) b.append("<p>暂无项目</p>");
        for (Map<String, Object> p : projects) {
            b.append("<div class=\"project\"><h2><a href=\"#\" onclick=\"AndroidJsObject.clickRoom(")
                    .append(jsArg(m("flag", "category", "projectId", p.get("id")))).append(");return false;\">")
                    .append(esc(p.get("title"))).append("</a></h2><p>").append(esc(p.get("address"))).append("</p><ul>");
            for (Map<String, Object> c : where("productCategories", "projectId", p.get("id"))) {
                b.append("<li><a href=\"#\" onclick=\"AndroidJsObject.clickRoom(")
                        .append(jsArg(m("flag", "room", "projectId", p.get("id"), "categoryId", c.get("id")))).append(");return false;\">")
                        .append(esc(c.get("title"))).append("</a></li>");
            }
            b.append("</ul></div>");
        }
        return html(String.valueOf(city.get("chName")), b.toString());
    }
}
