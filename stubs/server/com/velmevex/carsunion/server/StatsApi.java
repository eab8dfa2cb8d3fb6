/*
 * Part of the backend stand-in (not the real server): production, transport, arrival and over-speed
 * statistics, each summed or filtered from the stored trips (one per delivery) and over-speed events.
 * Seed times are relative, so the screens' default day and month find them: "today 08:10", or
 * "month-1/12 08:10" for the 12th of last month.
 */
package com.velmevex.carsunion.server;

import static com.velmevex.carsunion.server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StatsApi {
    private static final String CS = "/wcarunionschedule/complatformcs/", ST = "/wcarunionschedule/comstatistics/",
            PS = "/wcarunionschedule/pointstatistics/", OV = "/wcarunionschedule/ovlinespeedcs/";

    static void register(StubServer s) {
        s.serve(CS + "getSGradeList", r -> distinct(rows(s, "trips", r, null, "cuserid", "userid"), "sgrade", "q"));
        s.serve(CS + "getSPointList", r -> distinct(rows(s, "trips", r, null, "cuserid"), "pointname", "pname"));
        s.serve(CS + "getGPointList", r -> distinct(rows(s, "trips", r, null, "cuserid", "userid"), "pointname", "pointname"));
        s.serve(CS + "getSCarList", r -> {
            JsonArray cars = new JsonArray();
            for (JsonElement e : s.table("cars")) {
                JsonObject company = s.find("companies", "companyID", str(e.getAsJsonObject(), "companyid"));
                if (company != null && str(company, "cuserid").equals(r.get("cuserid"))) {
                    cars.add(obj("licp", str(e.getAsJsonObject(), "buslicplate")));
                }
            }
            return cars;
        });
        s.serve(ST + "getComstatisticDayProject", r -> projects(s, r));
        s.serve(ST + "getComstatisticMonthProject", r -> projects(s, r));
        s.serve(ST + "getComstatisticListPro", r -> trips(rows(s, "trips", r, "outtime", "cuserid", "taskid", "sgrade")));
        s.serve(ST + "getComstatisticDayCarList", r -> perCar(s, r));
        s.serve(ST + "getComstatisticMonthCarList", r -> perCar(s, r));
        // the arrival rows (pointid sent) count the trips that arrived in the day or month
        s.serve(ST + "getComstatisticCarListFP", r -> trips(rows(s, "trips", r, r.get("pointid").isEmpty() ? "outtime" : "arrtime", "cuserid", "busid", "licp", "bown", "pointid", "sgrade")));
        s.serve(PS + "getGstatisticDayPointList", r -> arrivals(s, r));
        s.serve(PS + "getGstatisticMonthPointList", r -> arrivals(s, r));
        s.serve(OV + "getOvSpeedDSList", r -> ranking(s, r));
        s.serve(OV + "getOvSpeedYSList", r -> ranking(s, r));
        s.serve(OV + "getOvSpeedDYInfoList", r -> {
            JsonArray events = new JsonArray();
            for (JsonObject o : rows(s, "overspeeds", r, "starttime", "cuserid", "busid")) {
                JsonObject e = obj("licp", str(o, "licp"));
                e.addProperty("starttime", str(o, "starttime"));
                e.addProperty("endtime", str(o, "endtime"));
                e.addProperty("slimit", str(o, "slimit"));
                e.addProperty("mspeed", str(o, "mspeed"));
                e.addProperty("mrate", String.valueOf(rate(o)));
                e.addProperty("last", String.valueOf(Duration.between(time(str(o, "starttime")), time(str(o, "endtime"))).getSeconds()));
                e.addProperty("area", str(o, "area"));
                e.addProperty("road", str(o, "road"));
                events.add(e);
            }
            return events;
        });
    }

    /** Production per task for the day or month in stime: volume, loads and volume unloaded at the site. */
    private static JsonArray projects(StubServer s, StubServer.Request r) {
        JsonArray out = new JsonArray();
        for (List<JsonObject> task : group(rows(s, "trips", r, "outtime", "cuserid", "sgrade", "pointname"), "taskid").values()) {
            JsonObject first = task.get(0), p = obj("taskid", str(first, "taskid"));
            double w = 0, unload = 0;
            for (JsonObject t : task) {
                w += Double.parseDouble(str(t, "weight"));
                unload += str(t, "arrtime").isEmpty() ? 0 : Double.parseDouble(str(t, "weight"));
            }
            p.addProperty("rq", r.get("stime"));
            p.addProperty("q", str(first, "sgrade"));
            p.addProperty("pointname", str(first, "pointname"));
            p.addProperty("w", num(w));
            p.addProperty("cabit", String.valueOf(task.size()));
            p.addProperty("unload", num(unload));
            out.add(p);
        }
        return out;
    }

    /** Trips per car: count and the average whole minutes from plant to site of those that arrived. */
    private static JsonArray perCar(StubServer s, StubServer.Request r) {
        JsonArray out = new JsonArray();
        for (List<JsonObject> car : group(rows(s, "trips", r, "outtime", "cuserid", "licp"), "busid").values()) {
            JsonObject first = car.get(0), c = obj("busid", str(first, "busid"));
            long minutes = 0, arrived = 0;
            for (JsonObject t : car) {
                if (!str(t, "arrtime").isEmpty()) {
                    minutes += Duration.between(time(str(t, "outtime")), time(str(t, "arrtime"))).toMinutes();
                    arrived++;
                }
            }
            c.addProperty("licp", str(first, "licp"));
            c.addProperty("bown", str(first, "bown"));
            c.addProperty("rq", r.get("stime"));
            c.addProperty("ts", String.valueOf(car.size()));
            c.addProperty("tavg", String.valueOf(arrived == 0 ? 0 : minutes / arrived));
            out.add(c);
        }
        return out;
    }

    /** Arrivals at the user's sites per site, grade and supplying company. */
    private static JsonArray arrivals(StubServer s, StubServer.Request r) {
        List<JsonObject> arrived = new ArrayList<>();
        for (JsonObject t : rows(s, "trips", r, "arrtime", "userid", "sgrade", "pointname")) {
            t.addProperty("group", str(t, "pointid") + "/" + str(t, "sgrade") + "/" + str(t, "cuserid"));
            arrived.add(t);
        }
        JsonArray out = new JsonArray();
        for (List<JsonObject> site : group(arrived, "group").values()) {
            JsonObject first = site.get(0), f = obj("cuserid", str(first, "cuserid"));
            double weight = 0;
            for (JsonObject t : site) {
                weight += Double.parseDouble(str(t, "weight"));
            }
            JsonObject car = s.find("cars", "busid", str(first, "busid"));
            JsonObject company = car == null ? null : s.find("companies", "companyID", str(car, "companyid"));
            f.addProperty("rdate", r.get("stime"));
            f.addProperty("sgrade", str(first, "sgrade"));
            f.addProperty("totalweight", num(weight));
            f.addProperty("totalnum", String.valueOf(site.size()));
            f.addProperty("pointname", str(first, "pointname"));
            f.addProperty("pointid", str(first, "pointid"));
            f.addProperty("comname", company == null ? "" : str(company, "companyName"));
            out.add(f);
        }
        return out;
    }

    /** Cars ranked by their number of over-speed events, then by their highest rate over the limit. */
    private static JsonArray ranking(StubServer s, StubServer.Request r) {
        List<JsonObject> cars = new ArrayList<>();
        for (List<JsonObject> events : group(rows(s, "overspeeds", r, "starttime", "cuserid"), "busid").values()) {
            JsonObject c = obj("busid", str(events.get(0), "busid"));
            long mrate = 0;
            for (JsonObject o : events) {
                mrate = Math.max(mrate, rate(o));
            }
            c.addProperty("licp", str(events.get(0), "licp"));
            c.addProperty("mrate", String.valueOf(mrate));
            c.addProperty("ts", String.valueOf(events.size()));
            cars.add(c);
        }
        cars.sort((a, b) -> a.get("ts").getAsInt() != b.get("ts").getAsInt() ? b.get("ts").getAsInt() - a.get("ts").getAsInt()
                : b.get("mrate").getAsInt() - a.get("mrate").getAsInt());
        JsonArray out = new JsonArray();
        cars.forEach(out::add);
        return out;
    }

    private static JsonArray trips(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject t : rows) {
            JsonObject c = obj("licp", str(t, "licp"));
            for (String f : new String[]{"bown", "pointname", "sgrade", "weight", "outtime", "arrtime"}) {
                c.addProperty(f, str(t, f));
            }
            out.add(c);
        }
        return out;
    }

    /**
     * Copies of the table's rows, times resolved, whose fields equal each given request param that is
     * not empty and, if stime is sent, whose time field lies in that day (yyyy-MM-dd) or month (yyyy-MM).
     * An owner (cuserid or userid) must be sent: without one, no rows.
     */
    private static List<JsonObject> rows(StubServer s, String table, StubServer.Request r, String timeField, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        next:
        for (JsonElement e : s.table(table)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String f : new String[]{"outtime", "arrtime", "starttime", "endtime"}) {
                if (o.has(f)) o.addProperty(f, when(str(o, f)));
            }
            boolean owner = false;
            for (String k : keys) {
                if (!r.get(k).isEmpty() && !r.get(k).equals(str(o, k))) continue next;
                owner |= k.endsWith("userid") && !r.get(k).isEmpty();
            }
            if (!owner || timeField != null && (str(o, timeField).isEmpty() || !str(o, timeField).startsWith(r.get("stime")))) continue;
            out.add(o);
        }
        return out;
    }

    private static Map<String, List<JsonObject>> group(List<JsonObject> rows, String field) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject o : rows) {
            groups.computeIfAbsent(str(o, field), k -> new ArrayList<>()).add(o);
        }
        return groups;
    }

    private static JsonArray distinct(List<JsonObject> rows, String field, String as) {
        JsonArray out = new JsonArray();
        for (String v : group(rows, field).keySet()) {
            out.add(obj(as, v));
        }
        return out;
    }

    /** "today 08:10" and "month-N/DD 08:10" as dates of now; other text as it is. */
    static String when(String v) {
        if (v.startsWith("today")) return LocalDate.now() + v.substring(5);
        if (!v.startsWith("month-")) return v;
        int slash = v.indexOf('/');
        return YearMonth.now().minusMonths(Integer.parseInt(v.substring(6, slash))) + "-" + v.substring(slash + 1);
    }

    private static LocalDateTime time(String v) {
        return LocalDateTime.parse(v.replace(' ', 'T'));
    }

    private static long rate(JsonObject o) {
        double limit = Double.parseDouble(str(o, "slimit"));
        return Math.round((Double.parseDouble(str(o, "mspeed")) - limit) * 100 / limit);
    }

    private static String num(double v) {
        return new BigDecimal(String.valueOf(v)).stripTrailingZeros().toPlainString();
    }


    private static JsonObject obj(String field, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(field, value);
        return o;
    }
}
