/*
 * Part of the backend stand-in (not the real server): friends and friend requests, phone-book
 * matching, users' shared positions, and team trips with their members.
 * Tables: friends {userid, friendid, flag 1 friends / 0 applied}, locations {userid, userlat, userlon,
 * uploadtime}, addressbooks {userid, phonenums}, teamtravels (a trip, userid = its host),
 * teammembers {teamid, userid, flag 0 invited / 1 joined / 3 refused / 4 applied}.
 */
package com.velmevex.carsunion.server;

import static com.velmevex.carsunion.server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class FriendApi {
    private static final String[] TRIP_FIELDS = {"title", "introduction", "destination", "starttime", "endtime", "deslat", "deslon", "stalat", "stalon"};

    static void register(StubServer s) {
        s.serve("/wcarunion/userfriendcs/applyForFriend", r -> {
            String me = r.get("userid"), other = r.get("friendid");
            if (me.equals(other) || s.find("users", "UserID", other) == null) return result("0", "不能添加该用户");
            String rel = relation(s, me, other);
            if ("1".equals(rel)) return result("2", "你们已经是好友");
            if ("0".equals(rel)) return result("3", "已申请,等待对方验证");
            JsonObject theirs = friendRow(s, other, me);
            if (theirs != null) {
                theirs.addProperty("flag", "1");
            } else {
                JsonObject row = new JsonObject();
                row.addProperty("userid", me);
                row.addProperty("friendid", other);
                row.addProperty("flag", "0");
                row.addProperty("msgtext", r.get("msgtext"));
                s.table("friends").add(row);
            }
            return result("1", "申请已发送");
        });
        s.serve("/wcarunionread/userfriendcs/getMyFriends", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("users")) {
                String id = e.getAsJsonObject().get("UserID").getAsString();
                if ("1".equals(relation(s, r.get("userid"), id))) list.add(user(e.getAsJsonObject(), "id"));
            }
            return list;
        });
        s.serve("/wcarunionread/addressbookcs/getUserAddressBook", r -> {
            JsonObject book = s.find("addressbooks", "userid", r.get("userid"));
            if (book == null) {
                book = new JsonObject();
                book.addProperty("userid", r.get("userid"));
                s.table("addressbooks").add(book);
            }
            book.addProperty("phonenums", r.get("phonenums"));
            JsonArray list = new JsonArray();
            for (String num : new LinkedHashSet<>(List.of(r.get("phonenums").split(",")))) {
                if (num.isEmpty()) continue;
                JsonObject u = s.find("users", "Account", num), o = new JsonObject();
                o.addProperty("account", num);
                if (u == null) {
                    o.addProperty("flag", "0");
                } else {
                    String id = u.get("UserID").getAsString();
                    o.addProperty("userid", id);
                    o.addProperty("name", u.get("Name").getAsString());
                    o.addProperty("image", u.get("UserHeadImage").getAsString());
                    o.addProperty("flag", "1".equals(relation(s, r.get("userid"), id)) ? "1" : "2");
                }
                list.add(o);
            }
            return list;
        });
        s.serve("/wcarunionread/ulocationcs/getUserLocation", r -> {
            String me = r.get("userid");
            JsonObject mine = s.find("locations", "userid", me);
            if (mine == null) {
                mine = new JsonObject();
                mine.addProperty("userid", me);
                s.table("locations").add(mine);
            }
            mine.addProperty("userlat", r.get("userlat"));
            mine.addProperty("userlon", r.get("userlon"));
            mine.addProperty("uploadtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            double scope = num(r.get("positionscope"), 5) * 1000;
            List<JsonObject> near = new ArrayList<>();
            for (JsonElement e : s.table("locations")) {
                String id = e.getAsJsonObject().get("userid").getAsString();
                JsonObject u = s.find("users", "UserID", id);
                if (id.equals(me) || u == null) continue;
                String share = u.has("locationshare") ? u.get("locationshare").getAsString() : "2";
                String rel = relation(s, me, id);
                JsonObject o = located(s, id, rel, mine);
                if (!"0".equals(share) && (!"1".equals(share) || "1".equals(rel)) && o.get("distance").getAsInt() <= scope) near.add(o);
            }
            near.sort(Comparator.comparingInt(o -> o.get("distance").getAsInt()));
            return near;
        });

        s.serve("/wcarunion/teamtravelcs/addTeamTravel", r -> {
            String host = r.get("userid");
            if (host.isEmpty() || r.get("title").isEmpty()) return result("0", "参数错误");
            int id = 0;
            for (JsonElement e : s.table("teamtravels")) id = Math.max(id, e.getAsJsonObject().get("teamid").getAsInt());
            JsonObject trip = new JsonObject();
            trip.addProperty("teamid", String.valueOf(id + 1));
            trip.addProperty("teamno", String.format("TT%05d", id + 1));
            for (String f : TRIP_FIELDS) trip.addProperty(f, r.get(f));
            trip.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            trip.addProperty("endflag", "1");
            trip.addProperty("userid", host);
            s.table("teamtravels").add(trip);
            member(s, trip.get("teamid").getAsString(), host, "1");
            for (String m : r.get("invitememberids").split(",")) {
                if (!m.isEmpty() && !m.equals(host)) member(s, trip.get("teamid").getAsString(), m, "0");
            }
            return result("1", "");
        });
        s.serve("/wcarunion/teamtravelcs/updateTeamTravel", r -> {
            JsonObject trip = s.find("teamtravels", "teamid", r.get("teamid"));
            if (trip == null) return result("0", "活动不存在");
            for (String f : TRIP_FIELDS) if (r.params.containsKey(f)) trip.addProperty(f, r.get(f));
            if (r.params.containsKey("flag")) trip.addProperty("endflag", r.get("flag"));
            return result("1", "");
        });
        s.serve("/wcarunion/teamtravelcs/joinTeamTravel", r -> {
            JsonObject trip = s.find("teamtravels", "teamid", r.get("teamid"));
            if (trip == null || !running(trip)) return result("0", "活动已结束");
            JsonObject m = memberRow(s, r.get("teamid"), r.get("userid"));
            String flag = m == null ? "" : m.get("flag").getAsString();
            if ("1".equals(flag) || "4".equals(flag)) return result("2", "已在活动中或已申请");
            member(s, r.get("teamid"), r.get("userid"), "0".equals(flag) ? "1" : "4");
            return result("1", "");
        });
        s.serve("/wcarunion/teamtravelcs/agreeTeamTravelApply", r -> {
            JsonObject m = memberRow(s, r.get("teamid"), r.get("userid"));
            if (m == null || !("0".equals(m.get("flag").getAsString()) || "4".equals(m.get("flag").getAsString()))) {
                return result("0", "没有待处理的申请");
            }
            m.addProperty("flag", "1".equals(r.get("flag")) ? "1" : "3");
            return result("1", "");
        });
        s.serve("/wcarunion/teamtravelcs/keepInviteMemeber", r -> {
            JsonObject inviter = memberRow(s, r.get("teamid"), r.get("userid"));
            if (inviter == null || !"1".equals(inviter.get("flag").getAsString())) return result("0", "不在活动中");
            for (String id : r.get("invitememberids").split(",")) {
                JsonObject m = memberRow(s, r.get("teamid"), id);
                if (!id.isEmpty() && (m == null || "3".equals(m.get("flag").getAsString()))) member(s, r.get("teamid"), id, "0");
            }
            return result("1", "");
        });
        s.serve("/wcarunion/teamtravelcs/upTeamTravelQuit", r -> {
            JsonObject trip = s.find("teamtravels", "teamid", r.get("teamid"));
            JsonObject m = memberRow(s, r.get("teamid"), r.get("userid"));
            if (trip == null || m == null || trip.get("userid").getAsString().equals(r.get("userid"))) return "{}";
            s.table("teammembers").remove(m);
            return result("1", "");
        });

        s.serve("/wcarunionread/teamtravelcs/getTeamTravelInfo", r -> {
            JsonObject trip = s.find("teamtravels", "teamid", r.get("teamid"));
            if (trip == null) return "[]";
            JsonObject o = trip(s, trip, "", null);
            JsonArray users = new JsonArray();
            for (JsonElement e : s.table("teammembers")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("teamid").getAsString().equals(r.get("teamid")) && "1".equals(m.get("flag").getAsString())) {
                    users.add(user(s.find("users", "UserID", m.get("userid").getAsString()), "userid"));
                }
            }
            o.add("teamuserlist", users);
            return o;
        });
        s.serve("/wcarunionread/teamtravelcs/getMyCreateTeamList", r -> trips(s, r, t -> t.get("userid").getAsString().equals(r.get("userid"))));
        s.serve("/wcarunionread/teamtravelcs/getMyJoinTeamList", r -> trips(s, r, t -> {
            JsonObject m = memberRow(s, t.get("teamid").getAsString(), r.get("userid"));
            return m != null && !"3".equals(m.get("flag").getAsString()) && !t.get("userid").getAsString().equals(r.get("userid"));
        }));
        s.serve("/wcarunionread/teamtravelcs/getAroundTeamTravel", r -> trips(s, r, t -> running(t) && t.get("title").getAsString().contains(r.get("title"))));
        s.serve("/wcarunionread/teamtravelcs/getMemberLocation", r -> {
            JsonObject mine = s.find("locations", "userid", r.get("userid"));
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("teammembers")) {
                JsonObject m = e.getAsJsonObject();
                String id = m.get("userid").getAsString();
                if (m.get("teamid").getAsString().equals(r.get("teamid")) && "1".equals(m.get("flag").getAsString())
                        && s.find("locations", "userid", id) != null) {
                    list.add(located(s, id, relation(s, r.get("userid"), id), mine));
                }
            }
            return list;
        });
    }

    private static Map<String, String> result(String code, String msg) {
        Map<String, String> m = new HashMap<>();
        m.put("resultcode", code);
        m.put("msg", msg);
        return m;
    }

    private static JsonObject friendRow(StubServer s, String from, String to) {
        for (JsonElement e : s.table("friends")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("userid").getAsString().equals(from) && f.get("friendid").getAsString().equals(to)) return f;
        }
        return null;
    }

    /** "1" friends (either side's row accepted), "0" I applied and wait, else "2". */
    private static String relation(StubServer s, String me, String other) {
        JsonObject mine = friendRow(s, me, other), theirs = friendRow(s, other, me);
        if (mine != null && "1".equals(mine.get("flag").getAsString()) || theirs != null && "1".equals(theirs.get("flag").getAsString())) return "1";
        return mine != null ? "0" : "2";
    }

    private static JsonObject user(JsonObject u, String idName) {
        JsonObject o = new JsonObject();
        o.addProperty(idName, u.get("UserID").getAsString());
        o.addProperty("account", u.get("Account").getAsString());
        o.addProperty("name", u.get("Name").getAsString());
        o.addProperty("userheadimage", u.get("UserHeadImage").getAsString());
        return o;
    }

    /** A user at the stored position, with the relation and the metres from `from` (0 without one). */
    private static JsonObject located(StubServer s, String id, String rel, JsonObject from) {
        JsonObject at = s.find("locations", "userid", id), o = user(s.find("users", "UserID", id), "userid");
        for (String f : new String[]{"userlat", "userlon", "uploadtime"}) o.add(f, at.get(f));
        o.addProperty("flag", rel);
        o.addProperty("distance", from == null ? 0 : metres(str(from, "userlat"), str(from, "userlon"), str(at, "userlat"), str(at, "userlon")));
        return o;
    }

    private static JsonObject memberRow(StubServer s, String teamid, String userid) {
        for (JsonElement e : s.table("teammembers")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("teamid").getAsString().equals(teamid) && m.get("userid").getAsString().equals(userid)) return m;
        }
        return null;
    }

    private static void member(StubServer s, String teamid, String userid, String flag) {
        JsonObject m = memberRow(s, teamid, userid);
        if (m == null) {
            m = new JsonObject();
            m.addProperty("teamid", teamid);
            m.addProperty("userid", userid);
            s.table("teammembers").add(m);
        }
        m.addProperty("flag", flag);
    }

    private static boolean running(JsonObject trip) {
        return "1".equals(str(trip, "endflag")) && str(trip, "endtime").compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())) > 0;
    }

    /** The trip as the lists show it: host's name and head, joined count, my state, metres to its destination. */
    private static JsonObject trip(StubServer s, JsonObject trip, String me, String[] at) {
        JsonObject o = trip.deepCopy(), host = s.find("users", "UserID", str(trip, "userid"));
        o.addProperty("name", host == null ? "" : host.get("Name").getAsString());
        o.addProperty("userheadimage", host == null ? "" : host.get("UserHeadImage").getAsString());
        int count = 0;
        for (JsonElement e : s.table("teammembers")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("teamid").getAsString().equals(str(trip, "teamid")) && "1".equals(m.get("flag").getAsString())) count++;
        }
        o.addProperty("count", count);
        JsonObject m = memberRow(s, str(trip, "teamid"), me);
        if (m != null) o.addProperty("flag", m.get("flag").getAsString());
        o.addProperty("distance", at == null ? 0 : metres(at[0], at[1], str(trip, "deslat"), str(trip, "deslon")));
        return o;
    }

    private static JsonArray trips(StubServer s, StubServer.Request r, Predicate<JsonObject> which) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.table("teamtravels")) {
            if (which.test(e.getAsJsonObject())) all.add(trip(s, e.getAsJsonObject(), r.get("userid"), new String[]{r.get("userlat"), r.get("userlon")}));
        }
        all.sort("2".equals(r.get("ordertype")) ? Comparator.comparingInt(o -> o.get("distance").getAsInt())
                : Comparator.comparing((JsonObject o) -> str(o, "createtime")).reversed());
        JsonArray page = new JsonArray();
        int skip = (int) num(r.get("skipcount"), 0), size = (int) num(r.get("pagesize"), all.size());
        for (int i = skip; i < all.size() && i < skip + size; i++) page.add(all.get(i));
        return page;
    }


    private static double num(String v, double otherwise) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Great-circle metres between two positions given as text; 0 if one can't be read. */
    private static int metres(String lat1, String lon1, String lat2, String lon2) {
        double a = num(lat1, Double.NaN), b = num(lon1, Double.NaN), c = num(lat2, Double.NaN), d = num(lon2, Double.NaN);
        if (Double.isNaN(a + b + c + d)) return 0;
        return (int) Math.round(StubServer.metres(a, b, c, d));
    }
}
