/*
 * Part of the backend stand-in (not the real server): the GPS service. Fixes are the rows of the
 * "gps" table: busid, time (yyyyMMddHHmmss), x (lng), y (lat), p (speed x10), a (heading), f (0 = bad
 * fix). A seed row may give "day" (days from today) and time as HHmmss; it is dated on first use, so
 * the seed's tracks stay within the app's pickers' reach. The handlers are static for other paths.
 */
package com.velmevex.carsunion.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

class MonitorApi {
    static void register(StubServer s) {
        s.serve("/gpsservice/gpsmemcs/getLastMessage", r -> lastMessage(s, r));
        s.serve("/gpsservice/gpsusercs/getGpsCarInfo", r -> carInfo(s, r));
        s.serve("/wcaruniongps/gpsmongocs/getData", r -> data(s, r));
    }

    /** The latest fix of each busid in "key" (comma-separated), as cars. */
    static JsonArray lastMessage(StubServer s, StubServer.Request r) {
        JsonArray cars = new JsonArray();
        for (String busid : r.get("key").split(",")) {
            JsonObject fix = latest(s, busid.trim());
            if (fix != null) {
                cars.add(car(busid.trim(), fix));
            }
        }
        return cars;
    }

    /** One car's plate, company, the site of its task and its latest fix. */
    static JsonObject carInfo(StubServer s, StubServer.Request r) {
        JsonObject row = s.find("cars", "busid", r.get("busid"));
        if (row == null) {
            return new JsonObject();
        }
        JsonObject fix = latest(s, r.get("busid"));
        JsonObject car = fix == null ? new JsonObject() : car(r.get("busid"), fix);
        car.addProperty("busid", row.get("busid").getAsInt());
        car.add("buslicplate", row.get("buslicplate"));
        car.add("busownercode", row.get("busownercode"));
        JsonObject company = s.find("companies", "companyID", row.get("companyid").getAsString());
        if (company != null) {
            car.add("companyname", company.get("companyName"));
        }
        JsonObject task = s.find("tasks", "busid", r.get("busid"));
        if (task != null) {
            car.add("pointname", task.get("pointname"));
        }
        return car;
    }

    /** The fixes of busId from start to end (yyyyMMddHHmmss) in time order: Base64 of gzipped JSON. */
    static String data(StubServer s, StubServer.Request r) {
        String start = r.get("start"), end = r.get("end");
        JsonArray out = new JsonArray();
        for (JsonObject fix : fixes(s, r.get("busId"))) {
            String time = fix.get("time").getAsString();
            if (time.compareTo(start) < 0 || time.compareTo(end) > 0) {
                continue;
            }
            JsonObject gps = new JsonObject();
            gps.add("x", fix.get("x"));
            gps.add("y", fix.get("y"));
            gps.addProperty("t", seconds(time));
            gps.add("p", fix.get("p"));
            gps.addProperty("a", fix.get("a").getAsString());
            gps.add("f", fix.get("f"));
            out.add(gps);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
                zip.write(out.toString().getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored fixes of a car in time order (seed rows dated first). */
    static List<JsonObject> fixes(StubServer s, String busid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("gps")) {
            JsonObject fix = e.getAsJsonObject();
            if (fix.has("day")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, fix.get("day").getAsInt());
                fix.addProperty("time", new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + fix.get("time").getAsString());
                fix.remove("day");
            }
            if (fix.get("busid").getAsString().equals(busid)) {
                list.add(fix);
            }
        }
        list.sort(Comparator.comparing(f -> f.get("time").getAsString()));
        return list;
    }

    static JsonObject latest(StubServer s, String busid) {
        List<JsonObject> list = fixes(s, busid);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static JsonObject car(String busid, JsonObject fix) {
        JsonObject car = new JsonObject();
        car.addProperty("busid", Integer.parseInt(busid));
        car.add("time", fix.get("time"));
        car.addProperty("speed", fix.get("p").getAsInt() / 10.0);
        car.add("dimx", fix.get("x"));
        car.add("dimy", fix.get("y"));
        car.addProperty("angle", fix.get("a").getAsFloat());
        return car;
    }

    private static long seconds(String time) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalArgumentException(time);
        }
    }
}
