/*
 * Part of the backend stand-in (not the real server): a driver's car binding to a company plant, the
 * plant's line-up and the driver's task, and the line-up socket behind a small SOCKS5 front.
 */
package com.velmevex.carsunion.server;

import static com.velmevex.carsunion.server.StubServer.metres;
import static com.velmevex.carsunion.server.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velmevex.carsunion.protobuf.CarProtos;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

class LineupApi {
    static void register(StubServer s) {
        s.serve("/wcarunionread/lovecarcs/getCompanyCarList", r -> {
            JsonArray cars = new JsonArray();
            for (JsonElement e : s.table("cars")) {
                if (str(e.getAsJsonObject(), "buslicplate").contains(r.get("platenum"))) {
                    cars.add(bindingCar(s, e.getAsJsonObject()));
                }
            }
            return cars;
        });
        s.serve("/wcarunion/lovecarcs/updateBinding", r -> {
            JsonObject car = s.find("cars", "busid", r.get("busid"));
            boolean ok = s.find("users", "UserID", r.get("userid")) != null && car != null
                    && str(car, "companyid").equals(r.get("companyid"))
                    && plant(s, r.get("companyid"), r.get("pointname")) != null;
            if (ok) {
                unbind(s, r.get("userid"));
                JsonObject row = new JsonObject();
                for (String k : new String[]{"userid", "busid", "companyid", "pointname"}) {
                    row.addProperty(k, r.get(k));
                }
                s.table("bindings").add(row);
            }
            return result(ok);
        });
        s.serve("/wcarunion/lovecarcs/updateUnBinding", r -> result(unbind(s, r.get("userid"))));
        s.serve("/wcarunionread/lovecarcs/getBindingCar", r -> {
            JsonObject mine = s.find("bindings", "userid", r.get("userid"));
            if (mine == null) {
                JsonObject none = new JsonObject();
                none.addProperty("flag", "0");
                return none;
            }
            JsonObject o = bindingCar(s, s.find("cars", "busid", str(mine, "busid")));
            JsonObject point = plant(s, str(mine, "companyid"), str(mine, "pointname"));
            for (String k : new String[]{"pointname", "pointx", "pointy"}) {
                o.add(k, point.get(k));
            }
            o.addProperty("flag", "1");
            return o;
        });
        s.serve("/wcarunionschedule/busqueuingcs/getMyTask", r -> myTask(s, r.get("userid")));
        s.serve("/wcarunionschedule/busqueuingcs/getMyTaskInfo", r -> {
            JsonObject mine = s.find("bindings", "userid", r.get("userid"));
            JsonObject task = mine == null || holder(s, str(mine, "busid")) != mine ? null
                    : s.find("tasks", "busid", str(mine, "busid"));
            if (task == null) {
                return new JsonObject();
            }
            JsonObject info = task.deepCopy();
            JsonObject car = s.find("cars", "busid", str(mine, "busid"));
            info.add("buslicplate", car.get("buslicplate"));
            info.add("ownercode", car.get("busownercode"));
            info.addProperty("distance", String.valueOf(Math.round(metres(
                    num(task, "lan"), num(task, "lon"), num(task, "plan"), num(task, "plon")))));
            return info;
        });
    }

    /** A Mymission: the driver's car, its state in its plant's line (-2 bound by another user, -1 not in line,
     *  0 loading, else the cars waiting before it, at least 1) and the plant's loading and waiting lists. */
    private static JsonObject myTask(StubServer s, String userid) {
        JsonObject m = new JsonObject();
        JsonObject mine = s.find("bindings", "userid", userid);
        m.addProperty("flag", mine == null ? "0" : "1");
        m.addProperty("busstate", "");
        m.addProperty("ownercode", "");
        if (mine == null) {
            return m;
        }
        String busid = str(mine, "busid");
        JsonObject car = s.find("cars", "busid", busid);
        m.addProperty("currentuserid", userid);
        m.add("platenum", car.get("buslicplate"));
        m.add("ownercode", car.get("busownercode"));
        m.add("companyname", s.find("companies", "companyID", str(mine, "companyid")).get("companyName"));
        JsonObject holder = holder(s, busid);
        if (holder != mine) {
            m.addProperty("busstate", "-2");
            m.add("cname", s.find("users", "UserID", str(holder, "userid")).get("Name"));
            return m;
        }
        String state = "-1";
        JsonArray loading = new JsonArray();
        JsonArray waiting = new JsonArray();
        for (JsonElement e : s.table("queue")) {
            JsonObject o = e.getAsJsonObject();
            if (!str(o, "companyid").equals(str(mine, "companyid")) || !str(o, "pointname").equals(str(mine, "pointname"))) {
                continue;
            }
            JsonObject other = s.find("cars", "busid", str(o, "busid"));
            JsonObject info = new JsonObject();
            info.add("buslicplate", other == null ? null : other.get("buslicplate"));
            info.add("ownercode", o.get("bown"));
            info.add("productionline", o.get("pl"));
            info.add("busstate", o.get("busstate"));
            boolean me = busid.equals(str(o, "busid"));
            if ("0".equals(str(o, "busstate"))) {
                state = me ? "0" : state;
                loading.add(info);
            } else {
                state = me ? String.valueOf(Math.max(1, waiting.size())) : state;
                waiting.add(info);
            }
            if (me) {
                m.add("productionline", o.get("pl"));
            }
        }
        m.addProperty("busstate", state);
        m.add("list0", loading);
        m.add("list1", waiting);
        return m;
    }

    /** The line-up socket's front: SOCKS5 (no authentication, CONNECT to any address), then one framed
     *  DuMomClient each way on the connection. */
    static ServerSocket front(StubServer s) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                boolean counted = false;
                try (Socket c = server.accept()) {
                    s.busy(counted = true);
                    c.setSoTimeout(10000);
                    DataInputStream in = new DataInputStream(c.getInputStream());
                    OutputStream out = c.getOutputStream();
                    if (in.readUnsignedByte() != 5) {
                        continue;
                    }
                    in.skipNBytes(in.readUnsignedByte());
                    // Answers method 0 (no authentication) without looking at the methods the
                    // client offered, which were skipped just above; a SOCKS5 server picks one of
                    // the offered methods and answers 0xFF when none of them fits.
                    out.write(new byte[]{5, 0});
                    in.readUnsignedByte();
                    int cmd = in.readUnsignedByte();
                    in.readUnsignedByte();
                    int atyp = in.readUnsignedByte();
                    // The CONNECT target's address and port are read past and dropped, and no
                    // outbound connection is made, whereas a SOCKS5 server connects to that target
                    // and relays the traffic both ways.
                    in.skipNBytes((atyp == 1 ? 4 : atyp == 4 ? 16 : in.readUnsignedByte()) + 2);
                    out.write(new byte[]{5, (byte) (cmd == 1 ? 0 : 7), 0, 1, 0, 0, 0, 0, 0, 0});
                    if (cmd != 1) {
                        continue;
                    }
                    byte[] body = new byte[in.readUnsignedShort()];
                    in.readFully(body);
                    byte[] answer = lineUp(s, CarProtos.DuMomClient.parseFrom(body)).toByteArray();
                    out.write(ByteBuffer.allocate(answer.length + 2).putShort((short) answer.length).put(answer).array());
                    out.flush();
                } catch (IOException | RuntimeException e) {
                    if (!server.isClosed()) {
                        e.printStackTrace();
                    }
                } finally {
                    if (counted) {
                        s.busy(false);
                    }
                }
            }
        }, "lineup-socks");
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** USERLOGIN with 1001 = the company's operator id, 1002 = the car, 1003 = 1 (join): the bound car joins
     *  the end of its plant's line in the board's "queue" (pl -1: no line yet), unless it is in the line already. */
    private static CarProtos.DuMomClient lineUp(StubServer s, CarProtos.DuMomClient request) {
        Map<Integer, String> p = new HashMap<>();
        for (CarProtos.ParamData d : request.getExtraParamList()) {
            int v = 0;
            for (byte b : d.getValue().toByteArray()) {
                v = v << 8 | (b & 0xFF);
            }
            p.put(d.getParamid(), String.valueOf(v));
        }
        boolean ok = false;
        synchronized (s.store) {
            JsonObject binding = holder(s, p.get(1002));
            JsonObject company = binding == null ? null : s.find("companies", "companyID", str(binding, "companyid"));
            if (request.getType() == CarProtos.ClientId.USERLOGIN && "1".equals(p.get(1003)) && company != null
                    && str(company, "cuserid").equals(p.get(1001)) && s.find("queue", "busid", p.get(1002)) == null) {
                JsonObject row = new JsonObject();
                row.add("cuserid", company.get("cuserid"));
                row.addProperty("busid", p.get(1002));
                row.add("bown", s.find("cars", "busid", p.get(1002)).get("busownercode"));
                row.add("cusername", company.get("companyName"));
                row.addProperty("busstate", "1");
                row.addProperty("pl", "-1");
                row.add("companyid", binding.get("companyid"));
                row.add("pointname", binding.get("pointname"));
                s.table("queue").add(row);
                ok = true;
            }
        }
        return CarProtos.DuMomClient.newBuilder().setType(request.getType())
                .setResult(ok ? CarProtos.LoginId.LOGIN_SUCCESS : CarProtos.LoginId.LOGIN_FAILED).build();
    }

    /** A car in the shape of BindingCompany, with its company's plants. */
    private static JsonObject bindingCar(StubServer s, JsonObject car) {
        JsonObject company = s.find("companies", "companyID", str(car, "companyid"));
        JsonObject operator = s.find("users", "CUserID", str(company, "cuserid"));
        JsonObject o = new JsonObject();
        o.addProperty("busid", str(car, "busid"));
        o.add("busownercode", car.get("busownercode"));
        o.add("companyid", car.get("companyid"));
        o.add("companyname", company.get("companyName"));
        o.add("cuserid", company.get("cuserid"));
        o.add("cusername", operator == null ? null : operator.get("Name"));
        o.add("platenum", car.get("buslicplate"));
        JsonArray points = new JsonArray();
        for (JsonElement e : s.table("plants")) {
            if (str(e.getAsJsonObject(), "companyid").equals(str(car, "companyid"))) {
                points.add(e);
            }
        }
        o.add("pointxylist", points);
        return o;
    }

    private static JsonObject plant(StubServer s, String companyid, String pointname) {
        for (JsonElement e : s.table("plants")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "companyid").equals(companyid) && str(o, "pointname").equals(pointname)) {
                return o;
            }
        }
        return null;
    }

    /** The binding that holds the car now: the latest one made for it. */
    private static JsonObject holder(StubServer s, String busid) {
        JsonObject last = null;
        for (JsonElement e : s.table("bindings")) {
            if (str(e.getAsJsonObject(), "busid").equals(busid)) {
                last = e.getAsJsonObject();
            }
        }
        return last;
    }

    private static boolean unbind(StubServer s, String userid) {
        JsonArray bindings = s.table("bindings");
        boolean removed = false;
        for (int i = bindings.size() - 1; i >= 0; i--) {
            if (str(bindings.get(i).getAsJsonObject(), "userid").equals(userid)) {
                bindings.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private static Map<String, String> result(boolean ok) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultcode", ok ? "1" : "0");
        return answer;
    }


    private static double num(JsonObject o, String field) {
        return Double.parseDouble(str(o, field));
    }

}
