/*
 * Part of the backend stand-in (not the real server): a site user's current site with its plant,
 * route and the cars delivering to it today, and the user's location-sharing setting.
 */
package com.velmevex.carsunion.server;

import static com.velmevex.carsunion.server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

class HomeV4Api {
    static void register(StubServer s) {
        // the user's open site (status 3) given by pointid (and cuserid/startpid when sent), else the first open one
        s.serve("/wcarunionschedule/platformcs/getPointCar", r -> {
            for (JsonElement e : s.table("sates")) {
                JsonObject sate = e.getAsJsonObject();
                if (str(sate, "userid").equals(r.get("userid")) && str(sate, "status").equals("3")
                        && fits(sate, "pointid", r) && fits(sate, "cuserid", r) && fits(sate, "startpid", r)) {
                    return pointCar(s, sate);
                }
            }
            return "";
        });
        s.serve("/wcarunionschedule/platformcs/getCarList", r -> carList(s, r.get("pointid"), r.get("cuserid")));
        s.serve("/wcarunion/ulocationcs/updateLocationShare", r -> {
            JsonObject user = s.find("users", "UserID", r.get("userid"));
            if (user == null || !r.get("locationshare").matches("[012]")) {
                return AccountApi.reply("0", "设置失败");
            }
            user.addProperty("locationshare", r.get("locationshare"));
            return AccountApi.reply("1", "设置成功");
        });
    }

    private static boolean fits(JsonObject sate, String field, StubServer.Request r) {
        String v = r.get(field);
        return v.isEmpty() || v.equals("null") || str(sate, field).equals(v);
    }


    private static JsonObject pointCar(StubServer s, JsonObject sate) {
        JsonObject site = s.find("sites", "pointid", str(sate, "pointid"));
        JsonObject plant = s.find("plants", "startpid", str(sate, "startpid"));
        JsonObject company = s.find("companies", "companyID", str(plant, "companyid"));
        JsonObject a = carList(s, str(sate, "pointid"), str(sate, "cuserid"));
        for (String f : new String[]{"pid", "pointid", "startpid", "cuserid", "areapoints"}) {
            a.add(f, sate.get(f));
        }
        a.addProperty("pointname", str(site, "pointname"));
        a.addProperty("pdimx", str(site, "pdimx"));
        a.addProperty("pdimy", str(site, "pdimy"));
        a.addProperty("startdate", str(site, "startdate"));
        a.addProperty("enddate", str(site, "lastdate"));
        a.addProperty("startpname", str(plant, "pointname"));
        a.addProperty("sdimx", str(plant, "pointx"));
        a.addProperty("sdimy", str(plant, "pointy"));
        a.addProperty("cusername", str(company, "companyName"));
        return a;
    }

    /** Volume delivered to the site and ordered for it (per order too), and the cars on their way there today. */
    private static JsonObject carList(StubServer s, String pointid, String cuserid) {
        JsonObject a = new JsonObject();
        JsonArray weights = new JsonArray();
        double plan = 0, total = 0;
        for (JsonElement e : s.table("scheduleOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "pointid").equals(pointid) && (cuserid.isEmpty() || str(o, "cuserid").equals(cuserid))) {
                JsonObject w = new JsonObject();
                w.addProperty("taskid", str(o, "scheid"));
                w.addProperty("sgrade", str(o, "sgrade"));
                w.addProperty("totalplanweight", Double.parseDouble(str(o, "weight")));
                w.addProperty("totalweight", 0.0);
                weights.add(w);
                plan += Double.parseDouble(str(o, "weight"));
            }
        }
        JsonObject cars = new JsonObject(), site = s.find("sites", "pointid", pointid);
        for (JsonElement e : s.table("trips")) {
            JsonObject t = e.getAsJsonObject();
            if (!str(t, "pointid").equals(pointid) || !cuserid.isEmpty() && !str(t, "cuserid").equals(cuserid)) {
                continue;
            }
            double weight = Double.parseDouble(str(t, "weight"));
            total += weight;
            for (JsonElement w : weights) {
                if (str(w.getAsJsonObject(), "taskid").equals(str(t, "taskid"))) {
                    w.getAsJsonObject().addProperty("totalweight", w.getAsJsonObject().get("totalweight").getAsDouble() + weight);
                }
            }
            JsonObject car = s.find("cars", "busid", str(t, "busid"));
            if (car != null && StatsApi.when(str(t, "outtime")).startsWith(LocalDate.now().toString())) {
                car = car.deepCopy();
                car.addProperty("companyname", str(s.find("companies", "companyID", str(car, "companyid")), "companyName"));
                car.addProperty("weight", str(t, "weight"));
                car.addProperty("sgrade", str(t, "sgrade"));
                car.addProperty("outfaclong", StatsApi.when(str(t, "outtime")));
                car.addProperty("arrtime", StatsApi.when(str(t, "arrtime")));
                car.addProperty("totdistance", str(t, "mile"));
                car.addProperty("distance", String.valueOf(Math.round(StubServer.metres(car.get("dimy").getAsDouble(), car.get("dimx").getAsDouble(),
                        Double.parseDouble(str(site, "pdimy")), Double.parseDouble(str(site, "pdimx"))) / 100) / 10.0));
                cars.add(str(t, "busid"), car);
            }
        }
        JsonArray list = new JsonArray();
        cars.entrySet().forEach(c -> list.add(c.getValue()));
        a.addProperty("totalweight", total);
        a.addProperty("totalplanweight", plan);
        a.add("cars", list);
        a.add("weights", weights);
        return a;
    }
}
