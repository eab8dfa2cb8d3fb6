/*
 * Part of the backend stand-in (not the real server): a site user's sites (search, add, list,
 * detail), their service orders and the offline payment (only recorded, nothing is paid: an order
 * makes the site "to pay" (1), the offline payment "opening" (2)), a site's deliveries, transport
 * totals per site and grade, and concrete orders placed for a site with the plants' schedule login.
 */
package com.velmevex.carsunion.server;

import static com.velmevex.carsunion.server.StubServer.date;
import static com.velmevex.carsunion.server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

class ActSitesApi {
    private static final String P = "/wcarunionschedule/";
    private static final String[] TERMS = {"", "面议(一年)", "面议(两年)", "面议(三年)"};

    static void register(StubServer s) {
        s.serve(P + "platformcs/getSearchPlatformUserList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("platformUsers")) {
                JsonObject u = e.getAsJsonObject();
                if (str(u, "cusername").contains(r.get("cusername"))) out.add(copy(u, "cuserid", "cusername"));
            }
            return out;
        });
        s.serve(P + "platformcs/getSearchPlatformPointList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("sites")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "cuserid").equals(r.get("cuserid")) && str(o, "pointname").contains(r.get("pointname"))) {
                    out.add(copy(o, "pointid", "startpid", "pointname", "pdimx", "pdimy"));
                }
            }
            return out;
        });
        s.serve(P + "sitescs/addPoint", r -> {
            JsonObject site = s.find("sites", "pointid", r.get("pointid"));
            if (site == null || !str(site, "cuserid").equals(r.get("cuserid")) || s.find("users", "UserID", r.get("userid")) == null) {
                return AccountApi.reply("0", "工地不存在");
            }
            for (JsonElement e : s.table("sates")) {
                if (str(e.getAsJsonObject(), "userid").equals(r.get("userid")) && str(e.getAsJsonObject(), "pointid").equals(r.get("pointid"))) {
                    return AccountApi.reply("0", "工地已添加");
                }
            }
            JsonObject sate = copy(site, "pointid", "startpid", "cuserid");
            sate.addProperty("pid", next(s, "sates", "pid"));
            sate.addProperty("userid", r.get("userid"));
            sate.addProperty("status", 0);
            sate.add("areapoints", new JsonArray());
            s.table("sates").add(sate);
            return AccountApi.reply("1", "添加成功");
        });
        s.serve(P + "sitescs/getPointList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("sates")) {
                if (str(e.getAsJsonObject(), "userid").equals(r.get("userid"))) out.add(sate(s, e.getAsJsonObject()));
            }
            return out;
        });
        s.serve(P + "sitescs/getPointInfo", r -> {
            JsonObject row = s.find("sates", "pid", r.get("pid"));
            if (row == null) return "";
            JsonObject sate = sate(s, row);
            JsonArray history = new JsonArray();
            for (JsonElement e : s.table("pointOrders")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "pid").equals(r.get("pid"))) {
                    JsonObject h = copy(o, "orderno", "starttime", "endtime");
                    h.addProperty("traname", TERMS[o.get("traid").getAsInt()]);
                    history.add(h);
                }
            }
            sate.add("orderlist", history);
            return sate;
        });
        s.serve(P + "pointordercs/addPointorder", r -> {
            JsonObject sate = s.find("sates", "pid", r.get("pid"));
            if (sate == null || !str(sate, "userid").equals(r.get("userid")) || !r.get("traid").matches("[123]")) {
                return AccountApi.reply("0", "下单失败");
            }
            int id = next(s, "pointOrders", "orderid");
            JsonObject order = copy(r.params, "pid", "userid", "isbill", "billtitle", "linkman", "linktel", "billaddress");
            order.addProperty("orderid", id);
            order.addProperty("orderno", "PO" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id);
            order.addProperty("traid", Integer.parseInt(r.get("traid")));
            order.addProperty("billtype", "2".equals(r.get("billtype")) ? 2 : 1);
            order.addProperty("starttime", "");
            order.addProperty("endtime", "");
            s.table("pointOrders").add(order);
            sate.addProperty("status", 1);
            sate.addProperty("orderid", id);
            return AccountApi.reply("1", "下单成功", "id", String.valueOf(id));
        });
        s.serve(P + "pointordercs/getPointorderInfo", r -> {
            JsonObject order = s.find("pointOrders", "orderid", r.get("orderid"));
            if (order == null) return "";
            JsonObject o = copy(order, "orderno", "billtype", "traid", "billtitle", "linkman", "linktel", "billaddress", "pid");
            JsonObject sate = sate(s, s.find("sates", "pid", str(order, "pid")));
            o.add("cusername", sate.get("cusername"));
            o.add("pointname", sate.get("pointname"));
            return o;
        });
        s.serve(P + "pointordercs/downLine", r -> {
            JsonObject order = s.find("pointOrders", "orderid", r.get("orderid"));
            JsonObject sate = s.find("sates", "pid", r.get("pid"));
            if (order == null || sate == null || !str(order, "pid").equals(r.get("pid")) || sate.get("status").getAsInt() != 1) {
                return AccountApi.reply("0", "提交失败");
            }
            order.addProperty("paytype", "downline");
            sate.addProperty("status", 2);
            return AccountApi.reply("1", "提交成功");
        });
        // a site's deliveries per task, for the days from starttime to endtime (y-M-d) when sent
        s.serve(P + "platformcs/getWeightsList", r -> {
            Map<String, JsonObject> tasks = new LinkedHashMap<>();
            for (JsonElement e : s.table("trips")) {
                JsonObject t = e.getAsJsonObject();
                String out = StatsApi.when(str(t, "outtime"));
                LocalDate day = LocalDate.parse(out.substring(0, 10));
                if (!str(t, "pointid").equals(r.get("pointid")) || !r.get("cuserid").isEmpty() && !str(t, "cuserid").equals(r.get("cuserid"))
                        || !r.get("starttime").isEmpty() && day.isBefore(date(r.get("starttime")))
                        || !r.get("endtime").isEmpty() && day.isAfter(date(r.get("endtime")))) {
                    continue;
                }
                JsonObject w = tasks.computeIfAbsent(str(t, "taskid"), task -> {
                    JsonObject order = s.find("scheduleOrders", "scheid", task);
                    JsonObject n = copy(t, "taskid", "sgrade");
                    n.addProperty("createtime", out);
                    n.addProperty("totalweight", 0.0);
                    n.addProperty("totalplanweight", order == null ? 0 : Double.parseDouble(str(order, "weight")));
                    return n;
                });
                w.addProperty("totalweight", w.get("totalweight").getAsDouble() + Double.parseDouble(str(t, "weight")));
            }
            JsonArray list = new JsonArray();
            tasks.values().forEach(list::add);
            return list;
        });
        s.serve(P + "comstatistics/getComstatisticDayPointList", r -> totals(s, r));
        s.serve(P + "comstatistics/getComstatisticMonthPointList", r -> totals(s, r));
        s.serve(P + "scheduleordercs/addScheOrder", r -> {
            if (s.find("users", "UserID", r.get("userid")) == null || !r.get("weight").matches("\\d+(\\.\\d+)?") || r.get("sgrade").isEmpty()) {
                return AccountApi.reply("0", "下单失败");
            }
            date(r.get("usetime")); // a day the app can ask for again, else the call fails
            int id = next(s, "scheduleOrders", "scheid");
            JsonObject o = copy(r.params, "userid", "cuserid", "cusername", "pointid", "pointname", "weight", "sgrade", "remark", "usetime");
            o.addProperty("scheid", id);
            o.addProperty("schedorderno", "SO" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id);
            o.addProperty("createtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            o.addProperty("status", 0);
            s.table("scheduleOrders").add(o);
            return AccountApi.reply("1", "下单成功");
        });
        s.serve(P + "scheduleordercs/getMyScheduleOrder", r -> {
            JsonArray out = new JsonArray();
            int skip = Integer.parseInt(r.get("skipcount").isEmpty() ? "0" : r.get("skipcount"));
            int size = Integer.parseInt(r.get("pagesize").isEmpty() ? "100" : r.get("pagesize"));
            for (JsonElement e : s.table("scheduleOrders")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "userid").equals(r.get("userid")) && (r.get("usetime").isEmpty() || date(str(o, "usetime")).equals(date(r.get("usetime"))))
                        && skip-- <= 0 && out.size() < size) {
                    out.add(o);
                }
            }
            return out;
        });
        s.serve(P + "scheduleusercs/schUserLogin", r -> {
            JsonObject u = s.find("platformUsers", "saccount", r.get("saccount"));
            if (u == null || !str(u, "spassword").equals(r.get("spassword"))) {
                return AccountApi.reply("0", "账号或密码错误");
            }
            return AccountApi.reply("1", "登录成功", "id", str(u, "cuserid"));
        });
    }

    /** A user's site as the site screens read it: the row with its site's name and dates and its plant's company. */
    private static JsonObject sate(StubServer s, JsonObject row) {
        JsonObject site = s.find("sites", "pointid", str(row, "pointid"));
        JsonObject o = copy(row, "pid", "cuserid", "pointid", "startpid", "status", "orderid");
        o.addProperty("cusername", str(s.find("platformUsers", "cuserid", str(row, "cuserid")), "cusername"));
        o.addProperty("pointname", str(site, "pointname"));
        o.addProperty("startdate", str(site, "startdate"));
        o.addProperty("enddate", str(site, "lastdate"));
        return o;
    }

    /** A company's deliveries of the day or month in stime per site and grade: volume, loads, km, minutes on the road. */
    private static JsonArray totals(StubServer s, StubServer.Request r) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement e : s.table("trips")) {
            JsonObject t = e.getAsJsonObject();
            String out = StatsApi.when(str(t, "outtime")), arr = StatsApi.when(str(t, "arrtime"));
            if (!str(t, "cuserid").equals(r.get("cuserid")) || !out.startsWith(r.get("stime"))
                    || !r.get("pointname").isEmpty() && !str(t, "pointname").equals(r.get("pointname"))
                    || !r.get("sgrade").isEmpty() && !str(t, "sgrade").equals(r.get("sgrade"))) {
                continue;
            }
            JsonObject g = groups.computeIfAbsent(str(t, "pointid") + "/" + str(t, "sgrade"), k -> {
                JsonObject n = copy(t, "cuserid", "pointid", "pointname", "sgrade");
                n.addProperty("rdate", r.get("stime"));
                return n;
            });
            add(g, "totalweight", Double.parseDouble(str(t, "weight")));
            add(g, "totalnum", 1);
            add(g, "totalmile", str(t, "mile").isEmpty() ? 0 : Double.parseDouble(str(t, "mile")));
            add(g, "totaltime", arr.isEmpty() ? 0 : Duration.between(LocalDateTime.parse(out.replace(' ', 'T')),
                    LocalDateTime.parse(arr.replace(' ', 'T'))).toMinutes());
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : groups.values()) {
            double n = g.get("totalnum").getAsDouble();
            g.addProperty("avgmile", num(g.get("totalmile").getAsDouble() / n));
            g.addProperty("avgweight", num(g.get("totalweight").getAsDouble() / n));
            for (String f : new String[]{"totalweight", "totalnum", "totalmile", "totaltime"}) {
                g.addProperty(f, num(g.get(f).getAsDouble()));
            }
            list.add(g);
        }
        return list;
    }

    private static void add(JsonObject o, String field, double v) {
        o.addProperty(field, (o.has(field) ? o.get(field).getAsDouble() : 0) + v);
    }

    private static String num(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static int next(StubServer s, String table, String field) {
        int max = 0;
        for (JsonElement e : s.table(table)) {
            max = Math.max(max, e.getAsJsonObject().get(field).getAsInt());
        }
        return max + 1;
    }

    private static JsonObject copy(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            if (from.has(f)) o.add(f, from.get(f));
        }
        return o;
    }

    private static JsonObject copy(Map<String, String> from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            o.addProperty(f, from.getOrDefault(f, ""));
        }
        return o;
    }

}
