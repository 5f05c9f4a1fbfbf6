// Stand-in for the account part of the app's backend (login by phone and SMS code, WeChat / Weibo
// binding, the ident -> user session, user info with avatar upload, transport cards) and for the
// SMS, WeChat, Weibo and Shanghai card services behind the SDK stand-ins and the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.ReplacementServer.BASE;
import static stubserver.ReplacementServer.m;
import static stubserver.ReplacementServer.status;

final class Accounts {
    static final String WX_OPENID = "wx-openid-0001";
    static final String WX_UNIONID = "wx-unionid-0001";
    static final String WB_UID = "5800000001";

    static class User {
        long uid;
        String phone, nickname = "", avatar = "", regTime, loginTime;
        final Map<String, String> bound = new HashMap<>();
        JsonArray cards = new JsonArray();
    }

    static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String> wxCodes = new HashMap<>();
    private static final Map<String, String> wxTokens = new HashMap<>();
    private static final Map<String, String> wbTokens = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long nextUid;

    static {
        reset();
    }

    static void reset() {
        users.clear();
        sessions.clear();
        smsCodes.clear();
        wxCodes.clear();
        wxTokens.clear();
        wbTokens.clear();
        nextUid = 1000;
        User old = add("13800000001");
        old.nickname = "老用户";
        old.avatar = BASE + "/images/avatar-13800000001.png";
        JsonObject card = new JsonObject();
        card.addProperty("card_num", "31000000002350");
        card.addProperty("card_name", "我的交通卡");
        card.addProperty("is_default", true);
        card.addProperty("city_id", "310000");
        card.addProperty("phone_num", "13800000001");
        old.cards.add(card);
    }

    private static User add(String phone) {
        User u = new User();
        u.uid = ++nextUid;
        u.phone = phone;
        u.regTime = u.loginTime = ReplacementServer.format(ReplacementServer.now());
        users.put(phone, u);
        return u;
    }

    /** The user bound to this ident, or null. */
    static User user(String ident) {
        String phone = ident == null ? null : sessions.get(ident);
        return phone == null ? null : users.get(phone);
    }

    /** 4010 when the ident has no session, 4040 when its user is gone. */
    static Object noUser(String ident) {
        return status(ident != null && sessions.containsKey(ident) ? 4040 : 4010);
    }

    static Object smsSend(ReplacementServer.Req r) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        smsCodes.put(r.param("phone"), code);
        return m("code", code);
    }

    static Object wxAuthorize() {
        String code = "wxcode" + token();
        wxCodes.put(code, WX_OPENID);
        return m("code", code);
    }

    static Object wbAuthorize() {
        String token = "wbtoken" + token();
        wbTokens.put(token, WB_UID);
        return m("access_token", token, "uid", WB_UID, "expires_in", "86400");
    }

    static Object wxAccessToken(ReplacementServer.Req r) {
        String openId = r.param("code") == null ? null : wxCodes.remove(r.param("code"));
        if (openId == null) {
            return m("errcode", 40029);
        }
        String token = "wxtoken" + token();
        wxTokens.put(token, openId);
        return m("access_token", token, "openid", openId, "unionid", WX_UNIONID);
    }

    static Object wxUserInfo(ReplacementServer.Req r) {
        String openId = r.param("access_token") == null ? null : wxTokens.get(r.param("access_token"));
        if (openId == null || !openId.equals(r.param("openid"))) {
            return m("errcode", 40001);
        }
        return m("nickname", "微信测试用户", "headimgurl", BASE + "/images/wx-avatar.png");
    }

    static Object wbShow(ReplacementServer.Req r) {
        String uid = r.param("access_token") == null ? null : wbTokens.get(r.param("access_token"));
        if (uid == null || !uid.equals(r.param("uid"))) {
            return m("error_code", 21332);
        }
        return m("screen_name", "微博测试用户", "avatar_hd", BASE + "/images/wb-avatar.png");
    }

    /** zone 86: phone + the code /stub/sms/send issued; zone wx / wb: openid / uid looked up in the bindings. */
    static Object register(ReplacementServer.Req r, String ident) {
        String zone = r.param("zone");
        String num = r.param("phone_num");
        if ("86".equals(zone)) {
            String code = num == null ? null : smsCodes.get(num);
            if (code == null || !code.equals(r.param("code"))) {
                return status(4030);
            }
            smsCodes.remove(num);
            User u = users.get(num);
            int st = u == null ? 100 : 200;
            login(ident, u == null ? add(num) : u);
            return status(st);
        }
        if (("wx".equals(zone) || "wb".equals(zone)) && num != null) {
            for (User u : users.values()) {
                if (num.equals(u.bound.get(zone))) {
                    login(ident, u);
                    return m("status", 201, "num", u.phone);
                }
            }
            return status(101);
        }
        return status(4000);
    }

    private static void login(String ident, User u) {
        sessions.put(ident, u.phone);
        u.loginTime = ReplacementServer.format(ReplacementServer.now());
    }

    static Object logout(String ident) {
        sessions.remove(ident);
        return status(200);
    }

    static Object info(String ident) {
        User u = user(ident);
        if (u == null) {
            return noUser(ident);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("profile_image", item("profile_image", "头像", "Portrait", "image", 1, 0, 0, u.avatar, null));
        info.put("user_name", item("user_name", "昵称", "Nickname", "textfield", 1, 0, 1, u.nickname, "1,18"));
        info.put("phone_num", item("phone_num", "手机号", "Phone", "textfield", 0, 1, 0, u.phone, null));
        return m("status", 200, "result", m("num", u.phone, "login_time", u.loginTime, "info", info));
    }

    /** Text parts: user_name, wx = {"id":openid,"unionid":..}, wb = {"id":uid}; a file part becomes the avatar. */
    static Object update(ReplacementServer.Req r, String ident) {
        User u = user(ident);
        if (u == null) {
            return noUser(ident);
        }
        if (r.param("user_name") != null) {
            u.nickname = r.param("user_name");
        }
        for (String zone : new String[]{"wx", "wb"}) {
            if (r.param(zone) != null) {
                String id = ReplacementServer.GSON.fromJson(r.param(zone), JsonObject.class).get("id").getAsString();
                for (User other : users.values()) {
                    other.bound.remove(zone, id);
                }
                u.bound.put(zone, id);
            }
        }
        if (r.file != null) {
            u.avatar = ReplacementServer.storeImage(r.file, r.fileName);
        }
        return info(ident);
    }

    /** GET: the user's cards; POST: form field value = JSON array of cards replaces them. */
    static Object cards(ReplacementServer.Req r, String ident) {
        User u = user(ident);
        if (u == null) {
            return noUser(ident);
        }
        if ("POST".equals(r.method)) {
            try {
                u.cards = ReplacementServer.GSON.fromJson(r.param("value"), JsonArray.class);
            } catch (RuntimeException e) {
                return status(400);
            }
            if (u.cards == null) {
                u.cards = new JsonArray();
            }
        }
        return m("status", 200, "result", m("uid", u.uid, "num", u.phone, "reg_time", u.regTime, "login_time", u.loginTime, "info", u.cards));
    }

    /** Plain text balance: the card number's last four digits read as yuan and fen (…2350 -> 23.50). */
    static Object balance(ReplacementServer.Req r) {
        String card = r.param("arg1") == null ? "" : r.param("arg1").replaceAll("\\D", "");
        int last = card.isEmpty() ? 0 : Integer.parseInt(card.substring(Math.max(0, card.length() - 4)));
        return new ReplacementServer.Raw("text/plain; charset=UTF-8", String.format("%d.%02d", last / 100, last % 100).getBytes(ReplacementServer.UTF8));
    }

    static Map<String, Object> item(String key, String ch, String en, String type, int modified, int section, int num, String value, String length) {
        Map<String, Object> item = m("item_key", key, "item_text_ch", ch, "item_text_eg", en, "item_type", type,
                "item_modified", modified, "item_section", section, "item_num", num, "item_value", value == null ? "" : value);
        if (length != null) {
            item.put("limit", m("length", length));
        }
        return item;
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }
}
