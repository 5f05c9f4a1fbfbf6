// Stand-in for the campaign part of the app's backend: events of each kind inside their dates
// (annotations also inside the map box) and the team competition (apply form, team view, apply
// with its checks, delete, result, and start / hints / places / completion by QR code).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubdata.CityData;

import static stubserver.ReplacementServer.m;
import static stubserver.ReplacementServer.now;
import static stubserver.ReplacementServer.status;

final class Campaigns {
    private static final CityData D = CityData.get();

    static class Team {
        int id;
        String competition, p1, p2, name1, name2, teamName, slogan, photo = "";
        Long started, finished;
        int level;
    }

    private static final List<Team> teams = new ArrayList<>();
    private static int nextTeam;

    static {
        reset();
    }

    static void reset() {
        teams.clear();
        nextTeam = 8;
    }

    /** /Events/Details/{c_id}&{kind}&{lat}&{lon}&{latd}&{lond}&{ident} */
    static Object events(ReplacementServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : String.valueOf(D.city_id).equals(r.arg(0)) ? D.events : new JsonArray()) {
            JsonObject ev = e.getAsJsonObject().deepCopy();
            if (ev.remove("kind").getAsString().equals(r.arg(1)) && current(ev)) {
                JsonArray at = ev.getAsJsonArray("location");
                if (!"annotation".equals(r.arg(1)) || r.inBox(2, at.get(0).getAsDouble(), at.get(1).getAsDouble())) {
                    out.add(ev);
                }
            }
        }
        return m("status", 200, "result", out);
    }

    /** GET: 100 + apply form, or 200 + the team; POST: apply (4090/4091/4092); DELETE: dissolve the user's team. */
    static Object details(ReplacementServer.Req r, String ident) {
        Accounts.User u = Accounts.user(ident);
        JsonObject c = competition(r.arg(0));
        if (u == null) {
            return Accounts.noUser(ident);
        }
        if (c == null) {
            return status(404);
        }
        String cid = r.arg(0);
        Team mine = teamOf(cid, u.phone);
        if ("DELETE".equals(r.method)) {
            return status(mine != null && teams.remove(mine) ? 200 : 404);
        }
        if ("POST".equals(r.method)) {
            return apply(r, u, cid, mine);
        }
        if (mine == null) {
            Map<String, Object> form = new LinkedHashMap<>();
            form.put("profile_image", Accounts.item("profile_image", "合照", "Team photo", "image", 1, 0, 0, "", null));
            form.put("team_name", Accounts.item("team_name", "队名", "Team name", "textfield", 1, 0, 1, "", "2,12"));
            form.put("slogan", Accounts.item("slogan", "口号", "Slogan", "textfield", 1, 0, 2, "", "1,30"));
            form.put("name1", Accounts.item("name1", "队员1姓名", "Player 1", "textfield", 1, 1, 0, u.nickname, "1,18"));
            form.put("phone_num1", Accounts.item("phone_num1", "队员1手机", "Player 1 phone", "textfield", 0, 1, 1, u.phone, null));
            form.put("name2", Accounts.item("name2", "队员2姓名", "Player 2", "textfield", 1, 2, 0, "", "1,18"));
            Map<String, Object> phone2 = Accounts.item("phone_num2", "队员2手机", "Player 2 phone", "textfield", 1, 2, 1, "", "11,11");
            phone2.put("limit", m("length", "11,11", "regular", "1\\d{10}"));
            form.put("phone_num2", phone2);
            return m("status", 100, "result", m("info", form));
        }
        return m("status", 200, "result", m("team_id", mine.id, "vote", 0, "info", teamInfo(mine), "competition_status", teamStatus(c, mine)));
    }

    private static Object apply(ReplacementServer.Req r, Accounts.User u, String cid, Team mine) {
        String name = r.param("team_name");
        String phone2 = r.param("phone_num2");
        if (mine != null && !u.phone.equals(mine.p1)) {
            return status(4090);
        }
        if (name == null || name.trim().isEmpty() || phone2 == null || r.param("name2") == null) {
            return status(400);
        }
        for (Team t : teams) {
            if (t != mine && t.competition.equals(cid)) {
                if (phone2.equals(t.p1) || phone2.equals(t.p2)) {
                    return status(4091);
                }
                if (name.equals(t.teamName)) {
                    return status(4092);
                }
            }
        }
        if (mine == null) {
            mine = new Team();
            mine.id = nextTeam++;
            mine.competition = cid;
            mine.p1 = u.phone;
            teams.add(mine);
        }
        mine.teamName = name;
        mine.slogan = r.param("slogan") == null ? "" : r.param("slogan");
        mine.name1 = r.param("name1") == null ? u.nickname : r.param("name1");
        mine.name2 = r.param("name2");
        mine.p2 = phone2;
        if (r.file != null) {
            mine.photo = ReplacementServer.storeImage(r.file, r.fileName);
        }
        return status(200);
    }

    /** /Competitions/Result/{cid}&{tid}&{ident}: rank by time taken among the finished teams. */
    static Object result(ReplacementServer.Req r) {
        Team t = team(r.arg(0), r.arg(1));
        if (t == null) {
            return status(404);
        }
        int rank = -1;
        if (t.finished != null) {
            rank = 1;
            for (Team o : teams) {
                rank += o.competition.equals(t.competition) && o.finished != null && o.finished - o.started < t.finished - t.started ? 1 : 0;
            }
        }
        return m("status", 200, "result", m("team_id", t.id, "team_name", t.teamName, "slogan", t.slogan, "profile_image", t.photo,
                "rank", rank, "finish_time", t.finished == null ? -1 : (t.finished - t.started) / 1000));
    }

    /** 100 started now, 200 already running, 202 finished, 404 no such team of the user, 424 competition not begun. */
    static Object start(ReplacementServer.Req r, String ident) {
        Team t = myTeam(r, ident);
        if (t == null) {
            return noTeam(ident);
        }
        JsonObject c = competition(t.competition);
        if (now() < ReplacementServer.parse(c.get("start_time").getAsString())) {
            return status(424);
        }
        int st = t.finished != null ? 202 : t.started != null ? 200 : 100;
        if (t.started == null) {
            t.started = now();
        }
        return m("status", st, "start_time", ReplacementServer.format(t.started));
    }

    static Object hints(ReplacementServer.Req r, String ident) {
        Team t = myTeam(r, ident);
        if (t == null) {
            return noTeam(ident);
        }
        JsonObject c = competition(t.competition);
        return m("status", 200, "result", m("level", t.level, "start_time", t.started == null ? null : ReplacementServer.format(t.started),
                "gap_time", c.get("gap_time").getAsLong(), "default_display_num", c.get("default_display_num").getAsInt(), "info", c.get("hints")));
    }

    /** The places reached so far plus the next one, inside the box; the QR codes stay on the server. */
    static Object places(ReplacementServer.Req r, String ident) {
        Team t = myTeam(r, ident);
        if (t == null) {
            return noTeam(ident);
        }
        List<Object> out = new ArrayList<>();
        JsonArray places = competition(t.competition).getAsJsonArray("places");
        for (int i = 0; i < places.size() && i <= t.level && t.started != null; i++) {
            JsonObject p = places.get(i).getAsJsonObject().deepCopy();
            p.remove("code");
            JsonArray at = p.getAsJsonArray("location");
            if (r.inBox(2, at.get(0).getAsDouble(), at.get(1).getAsDouble())) {
                out.add(p);
            }
        }
        return m("status", 200, "result", out);
    }

    /** code_string must be the QR code of the next place: 200 cleared, 202 all cleared, 416 wrong code, 424 not started. */
    static Object complete(ReplacementServer.Req r, String ident) {
        Team t = myTeam(r, ident);
        if (t == null) {
            return noTeam(ident);
        }
        JsonArray places = competition(t.competition).getAsJsonArray("places");
        if (t.started == null) {
            return status(424);
        }
        if (t.finished == null) {
            if (!places.get(t.level).getAsJsonObject().get("code").getAsString().equals(r.param("code_string"))) {
                return status(416);
            }
            if (++t.level == places.size()) {
                t.finished = now();
            }
        }
        long end = t.finished != null ? t.finished : now();
        return m("status", t.finished != null ? 202 : 200, "time", (end - t.started) / 1000);
    }

    private static Map<String, Object> teamInfo(Team t) {
        Map<String, Object> info = new LinkedHashMap<>();
        Accounts.User u1 = Accounts.users.get(t.p1);
        Accounts.User u2 = Accounts.users.get(t.p2);
        String[][] rows = {
                {"profile_image", "合照", "image", t.photo, "0", "0"}, {"team_name", "队名", "textfield", t.teamName, "0", "1"},
                {"slogan", "口号", "textfield", t.slogan, "0", "2"},
                {"profile_image1", "队员1头像", "image", u1 == null ? "" : u1.avatar, "1", "0"}, {"name1", "队员1姓名", "textfield", t.name1, "1", "1"},
                {"phone_num1", "队员1手机", "textfield", t.p1, "1", "2"},
                {"profile_image2", "队员2头像", "image", u2 == null ? "" : u2.avatar, "2", "0"}, {"name2", "队员2姓名", "textfield", t.name2, "2", "1"},
                {"phone_num2", "队员2手机", "textfield", t.p2, "2", "2"}};
        for (String[] row : rows) {
            info.put(row[0], Accounts.item(row[0], row[1], row[0], row[2], 0, Integer.parseInt(row[4]), Integer.parseInt(row[5]), row[3], null));
        }
        return info;
    }

    private static Map<String, Object> teamStatus(JsonObject c, Team t) {
        String title = c.get("title").getAsString();
        String current;
        String action;
        String text;
        if (now() < ReplacementServer.parse(c.get("start_time").getAsString())) {
            current = "报名中，比赛尚未开始";
            action = "delete";
            text = "解散队伍";
        } else if (now() > ReplacementServer.parse(c.get("end_time").getAsString())) {
            current = t.finished != null ? "已完成比赛" : "比赛已结束";
            action = "result";
            text = "查看成绩";
        } else if (t.finished != null) {
            current = "已完成比赛";
            action = "share";
            text = "分享成绩";
        } else {
            current = t.started == null ? "比赛进行中" : "已到达 " + t.level + "/" + c.getAsJsonArray("places").size() + " 个地点";
            action = "compete";
            text = t.started == null ? "开始比赛" : "继续比赛";
        }
        String badge = c.get("badge_icon").getAsString();
        return m("current", current, "button", m("action", action, "text", text), "badge_icon", badge,
                "wechat_share_info", m("title", (t.finished != null ? "我们完成了" : "我们报名了") + title, "link", ReplacementServer.BASE + "/pages/competition-" + t.competition + ".html", "image", badge),
                "hint", "找到每个地点并扫描二维码");
    }

    private static boolean current(JsonObject ev) {
        long now = now();
        return now >= ReplacementServer.parse(ev.get("start_time").getAsString()) && now <= ReplacementServer.parse(ev.get("end_time").getAsString());
    }

    private static JsonObject competition(String id) {
        for (JsonElement e : D.competitions) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Team teamOf(String cid, String phone) {
        for (Team t : teams) {
            if (t.competition.equals(cid) && (phone.equals(t.p1) || phone.equals(t.p2))) {
                return t;
            }
        }
        return null;
    }

    private static Team team(String cid, String tid) {
        for (Team t : teams) {
            if (t.competition.equals(cid) && String.valueOf(t.id).equals(tid)) {
                return t;
            }
        }
        return null;
    }

    private static Object noTeam(String ident) {
        return status(Accounts.user(ident) == null ? 4010 : 404);
    }

    /** The team {cid}&{tid} if the ident's user plays in it. */
    private static Team myTeam(ReplacementServer.Req r, String ident) {
        Accounts.User u = Accounts.user(ident);
        Team t = team(r.arg(0), r.arg(1));
        return u != null && t != null && (u.phone.equals(t.p1) || u.phone.equals(t.p2)) ? t : null;
    }
}
