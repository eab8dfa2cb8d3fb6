/*
 * Part of the backend stand-in (not the real server): a company's sites, schedule orders, the
 * line-up board, sub-accounts (mobile users) and environment monitoring points.
 */
package com.velmevex.carsunion.server;

import static com.velmevex.carsunion.server.StubServer.date;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

class SiteApi {
    static void register(StubServer s) {
        s.serve("/wcarunionschedule/complatformcs/getComPlatformPointList",
                r -> page(r, where(s.table("sites"), o -> is(o, "cuserid", r.get("cuserid")))));
        s.serve("/wcarunionschedule/scheduleordercs/getScheOrderList", r -> {
            String day = r.get("usetime");
            return page(r, where(s.table("scheduleOrders"), o -> is(o, "cuserid", r.get("cuserid"))
                    && (day.isEmpty() || date(o.get("usetime").getAsString()).equals(date(day)))));
        });
        s.serve("/wcarunionschedule/scheduleordercs/getScheOrderInfo", r -> s.find("scheduleOrders", "scheid", r.get("scheid")));
        s.serve("/wcarunionschedule/busqueuingcs/getComqueueList", r -> where(s.table("queue"), o -> is(o, "cuserid", r.get("cuserid"))));
        s.serve("/wcarunionschedule/busqueuingcs/getComdispatcherList", r -> where(s.table("dispatch"), o -> is(o, "cuserid", r.get("cuserid"))));
        s.serve("/wcarunionschedule/monpointcs/selectMonPointsByCondition", r -> where(s.table("monPoints"), o -> is(o, "userId", r.get("userId"))));
        s.serve("/netzetong/user/mobile/getMobileUserList", r -> {
            JsonArray users = new JsonArray();
            for (JsonElement e : where(s.table("mobileUsers"), o -> is(o, "parentID", r.get("parentID"))
                    && (r.get("userName").isEmpty() || o.get("Name").getAsString().contains(r.get("userName")))
                    && (r.get("perBeLong").isEmpty() || is(o, "perBelong", r.get("perBeLong"))))) {
                users.add(withoutPassword(e.getAsJsonObject()));
            }
            return answer(1, "", users);
        });
        s.serve("/netzetong/user/mobile/getMobileUserInfo", r -> {
            JsonObject user = s.find("mobileUsers", "UserID", r.get("UserID"));
            return user == null ? answer(0, "账号不存在", null) : answer(1, "", withoutPassword(user));
        });
        s.serve("/netzetong/user/mobile/insertMobileUser", r -> {
            String account = r.get("account");
            if (s.find("users", "Account", account) != null || s.find("mobileUsers", "Account", account) != null) {
                return answer(0, "该手机号已注册", null);
            }
            int id = 0;
            for (String table : new String[]{"users", "mobileUsers"}) {
                for (JsonElement e : s.table(table)) {
                    id = Math.max(id, e.getAsJsonObject().get("UserID").getAsInt());
                }
            }
            JsonObject user = new JsonObject();
            user.addProperty("UserID", id + 1);
            user.addProperty("Account", account);
            user.addProperty("password", r.get("password"));
            user.addProperty("CUserID", r.get("CUserID"));
            user.addProperty("companyID", r.get("companyID"));
            user.addProperty("parentID", r.get("parentID"));
            user.addProperty("flag", 1);
            fill(user, r);
            s.table("mobileUsers").add(user);
            return answer(1, "新增成功", null);
        });
        s.serve("/netzetong/user/mobile/updateMobileUserByManager", r -> {
            JsonObject user = s.find("mobileUsers", "UserID", r.get("UserID"));
            if (user == null || !is(user, "parentID", r.get("parentID"))) {
                return answer(0, "账号不存在", null);
            }
            fill(user, r);
            return answer(1, "修改成功", null);
        });
    }

    /** Name, roles, sites and cars as the add/edit form sends them (lists as JSON text). */
    private static void fill(JsonObject user, StubServer.Request r) {
        user.addProperty("Name", r.get("Name"));
        for (String list : new String[]{"roles", "pointids", "cars"}) {
            String json = r.get(list);
            user.add(list, json.isEmpty() || json.equals("null") ? new JsonArray() : JsonParser.parseString(json));
        }
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static boolean is(JsonObject o, String field, String value) {
        return o.has(field) && o.get(field).getAsString().equals(value);
    }

    private static JsonArray where(JsonArray all, Predicate<JsonObject> keep) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : all) {
            if (keep.test(e.getAsJsonObject())) {
                rows.add(e);
            }
        }
        return rows;
    }

    /** skipcount is an item offset; without paging fields the whole list. */
    private static JsonArray page(StubServer.Request r, JsonArray rows) {
        int skip = r.get("skipcount").isEmpty() ? 0 : Integer.parseInt(r.get("skipcount"));
        int size = r.get("pagesize").isEmpty() ? rows.size() : Integer.parseInt(r.get("pagesize"));
        JsonArray page = new JsonArray();
        for (int i = skip; i < rows.size() && i < skip + size; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }
}
