// Stand-in for the app's backend server: accounts (SMS codes, register, login, passwords, profile),
// member card, company and club directory, order messages, logout.
package server;

import static server.AppServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {

    private static final String V2 = "/iwork/api/v2";
    private static final long SMS_VALID_MS = 10 * 60 * 1000;

    private AccountApi() {}

    static void register() {
        post(V2 + "/msgCode.do", r -> smsCode(r, "register"));
        post(V2 + "/forgetPwdMsgCode.do", r -> smsCode(r, "reset"));
        post(V2 + "/mobile/register.do", AccountApi::registerUser);
        post(V2 + "/SSOLogin.do", AccountApi::login);
        post(V2 + "/customer/forgetPassword.do", AccountApi::forgetPassword);
        post(V2 + "/customer/secure/passwordReset.do", AccountApi::passwordReset);
        post(V2 + "/customer/secure/changeNicknameAndEmail.do", AccountApi::changeNickname);
        post(V2 + "/customer/secure/changeHeadIcon.do", AccountApi::changeHeadIcon);
        post(V2 + "/member/secure/info.do", r -> memberDto(r.user(), true));
        post("/IbuildingCoffee/api/v2/logout.do", AccountApi::logout);
        post(V2 + "/secure/SSOLogout.do", AccountApi::logout);
        get(V2 + "/company/secure/query.do", AccountApi::company);
        get(V2 + "/company/secure/queryClub.do", AccountApi::club);
        get(V2 + "/company/secure/queryClubInfo.do", AccountApi::clubInfo);
        post(V2 + "/orderMessage/secure/findPagination.do", AccountApi::messages);
    }

    private static String mobile(Req r, String name) {
        String mobile = r.need(name, "请输入手机号");
        if (!mobile.matches("1[3-9]\\d{9}")) throw Reply.invalid(name, "手机号格式不正确");
        return mobile;
    }

    /** msgCode / forgetPwdMsgCode: issues a 6-digit code for a new (register) or a known (reset) mobile. */
    private static Object smsCode(Req r, String purpose) {
        String mobile = mobile(r, "phone");
        boolean known = find("users", "mobile", mobile) != null;
        if (purpose.equals("register") && known) throw Reply.invalid("phone", "该手机号已注册");
        if (purpose.equals("reset") && !known) throw Reply.invalid("phone", "该手机号未注册");
        map(state().get("smsCodes")).put(mobile, m("code", digits(6), "purpose", purpose, "time", now()));
        return true;
    }

    private static void checkSmsCode(Req r, String mobile, String purpose) {
        String code = r.need("messageCode", "请输入验证码");
        Map<String, Object> issued = map(map(state().get("smsCodes")).get(mobile));
        if (issued == null || !purpose.equals(issued.get("purpose")) || !code.equals(issued.get("code"))
                || now() - num(issued.get("time")) > SMS_VALID_MS) {
            throw Reply.invalid("messageCode", "验证码错误或已过期");
        }
        map(state().get("smsCodes")).remove(mobile);
    }

    /** register: mobile, password (the app sends it in plain text; its MD5 is stored, as login sends MD5), messageCode. */
    private static Object registerUser(Req r) {
        String mobile = mobile(r, "mobile");
        String password = r.need("password", "请输入密码");
        if (password.length() < 6 || password.length() > 16) throw Reply.invalid("password", "密码长度为6-16位");
        checkSmsCode(r, mobile, "register");
        if (find("users", "mobile", mobile) != null) throw Reply.invalid("mobile", "该手机号已注册");
        Map<String, Object> u = insert("users", m("mobile", mobile, "password", md5(password),
                "nickname", "用户" + mobile.substring(7), "email", "", "headIcon", "", "createTime", now()));
        return logIn(r, u);
    }

    /** SSOLogin: username (mobile), password (MD5 hex). */
    private static Object login(Req r) {
        String mobile = r.str("username"), password = r.str("password");
        if (mobile == null || password == null) throw Reply.invalid("username", "请输入手机号和密码");
        Map<String, Object> u = find("users", "mobile", mobile.trim());
        if (u == null || !password.trim().equalsIgnoreCase((String) u.get("password"))) {
            throw Reply.invalid("password", "手机号或密码错误");
        }
        return logIn(r, u);
    }

    /** Opens a session: a loginToken for the app, a ttoken for the lock SDK. */
    private static Map<String, Object> logIn(Req r, Map<String, Object> u) {
        String loginToken = token(), ttoken = token();
        Map<String, Object> tokens = map(state().get("tokens"));
        tokens.put(loginToken, u.get("id"));
        tokens.put(ttoken, u.get("id"));
        insert("sessions", m("userId", u.get("id"), "loginToken", loginToken, "ttoken", ttoken, "createTime", now()));
        r.ex.getResponseHeaders().add("Set-Cookie", "loginToken=" + loginToken + "; Path=/");
        Map<String, Object> company = find("companies", "id", u.get("companyId"));
        return m("nickname", u.get("nickname"), "email", u.get("email"), "mobile", u.get("mobile"),
                "loginToken", loginToken, "headIcon", u.get("headIcon") == null ? "" : u.get("headIcon"), "ttoken", ttoken,
                "companyName", company == null ? "" : company.get("name"), "createTime", now(), "member", memberDto(u, false));
    }

    private static void endSessions(Object userId, String onlyToken) {
        Map<String, Object> tokens = map(state().get("tokens"));
        rows("sessions").removeIf(s -> {
            boolean end = onlyToken == null ? eq(s.get("userId"), userId) : eq(s.get("loginToken"), onlyToken);
            if (end) {
                tokens.remove((String) s.get("loginToken"));
                tokens.remove((String) s.get("ttoken"));
            }
            return end;
        });
    }

    /** MemberDto of the user; null for a user who is not a member (or, for the member card, code 4). */
    static Map<String, Object> memberDto(Map<String, Object> u, boolean required) {
        Map<String, Object> mem = map(u.get("member"));
        if (mem == null || !"已激活".equals(mem.get("memberStatus"))) {
            if (required) throw new Reply(4, null, "会员没有绑定");
            if (mem == null) return null;
        }
        return m("id", mem.get("id"), "name", mem.get("name"), "virtualCardNum", mem.get("virtualCardNum"),
                "score", mem.get("score"), "projectId", mem.get("projectId"), "temporaryCard", mem.get("temporaryCard"),
                "memberStatus", mem.get("memberStatus"), "expireTime", parseTime((String) mem.get("expireTime"), "yyyy-MM-dd", "expireTime"));
    }

    /** forgetPassword: mobile, messageCode (from forgetPwdMsgCode), newPassword (MD5 hex). */
    private static Object forgetPassword(Req r) {
        String mobile = mobile(r, "mobile");
        String newPassword = md5Param(r, "newPassword");
        Map<String, Object> u = find("users", "mobile", mobile);
        if (u == null) throw Reply.invalid("mobile", "该手机号未注册");
        checkSmsCode(r, mobile, "reset");
        u.put("password", newPassword);
        endSessions(u.get("id"), null);
        return true;
    }

    /** passwordReset: originalPassword, newPassword (both MD5 hex); ends the user's sessions. */
    private static Object passwordReset(Req r) {
        Map<String, Object> u = r.user();
        String original = r.need("originalPassword", "请输入原密码");
        String newPassword = md5Param(r, "newPassword");
        if (!original.equalsIgnoreCase((String) u.get("password"))) throw Reply.invalid("originalPassword", "原密码错误");
        u.put("password", newPassword);
        endSessions(u.get("id"), null);
        return true;
    }

    private static String md5Param(Req r, String name) {
        String v = r.need(name, "请输入新密码");
        if (!v.matches("[0-9a-fA-F]{32}")) throw Reply.invalid(name, "密码格式错误");
        return v.toLowerCase();
    }

    private static Object changeNickname(Req r) {
        Map<String, Object> u = r.user();
        String nickname = r.need("nickname", "请输入昵称");
        if (nickname.length() > 20) throw Reply.invalid("nickname", "昵称不能超过20个字");
        u.put("nickname", nickname);
        if (r.str("email") != null) u.put("email", r.str("email"));
        return true;
    }

    /** changeHeadIcon: headIcon = Base64 image; answers its path under /assets/api/. */
    private static Object changeHeadIcon(Req r) {
        Map<String, Object> u = r.user();
        String path = storeImage(r.need("headIcon", "请选择头像"), "head", "headIcon");
        u.put("headIcon", path);
        return path;
    }

    /** logout and SSOLogout (no parameters): end the session named by the cookie or a loginToken, if any. */
    private static Object logout(Req r) {
        String token = r.str("loginToken") != null ? r.str("loginToken") : r.cookie("loginToken");
        if (token != null) endSessions(null, token);
        r.ex.getResponseHeaders().add("Set-Cookie", "loginToken=; Path=/; Max-Age=0");
        return true;
    }

    static Map<String, Object> companyDto(Map<String, Object> c) {
        return m("id", c.get("id"), "name", c.get("name"), "roomNumber", c.get("roomNumber"), "area", c.get("area"),
                "contactPhone", c.get("contactPhone"));
    }

    private static Object company(Req r) {
        r.member();
        Map<String, Object> c = find("companies", "id", r.user().get("companyId"));
        if (c == null) throw Reply.invalid("companyId", "尚未绑定公司");
        return companyDto(c);
    }

    /** queryClub: the member companies of the member's project, grouped by industry. */
    private static Object club(Req r) {
        Map<String, Object> mem = r.member();
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Map<String, Object> c : where("companies", "projectId", mem.get("projectId"))) {
            groups.computeIfAbsent(String.valueOf(c.get("industry")), k -> new ArrayList<>()).add(companyDto(c));
        }
        return groups;
    }

    private static Object clubInfo(Req r) {
        Map<String, Object> mem = r.member();
        Map<String, Object> c = find("companies", "id", r.lng("id"));
        if (c == null || !eq(c.get("projectId"), mem.get("projectId"))) throw Reply.invalid("id", "没有这家公司");
        return companyDto(c);
    }

    private static Object messages(Req r) {
        Map<String, Object> u = r.user();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> msg : where("messages", "userId", u.get("id"))) {
            mine.add(m("id", msg.get("id"), "orderId", msg.get("orderId"), "title", msg.get("title"),
                    "content", msg.get("content"), "createTime", msg.get("createTime")));
        }
        mine.sort(Comparator.comparingLong((Map<String, Object> x) -> num(x.get("id"))).reversed());
        return pageOf(mine, r.integer("page", 1), r.integer("rows", 7));
    }
}
