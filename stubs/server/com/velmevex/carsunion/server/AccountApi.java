/*
 * Part of the backend stand-in (not the real server): phone-account SMS codes, login, registration,
 * password and profile changes, head-icon upload, and the company (GPS) account login.
 */
package com.velmevex.carsunion.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class AccountApi {
    static void register(StubServer s) {
        s.serve("/netzetong/login", r -> {
            JsonObject user = s.find("users", "Account", r.get("username"));
            Map<String, Object> answer = new HashMap<>();
            // loginType 2 is the SMS-code login: the app checked the code and sends a fixed password
            if (user == null || !"2".equals(r.get("loginType")) && !user.get("password").getAsString().equals(r.get("password"))) {
                answer.put("code", 0);
                answer.put("msg", "用户名或密码错误");
                return answer;
            }
            JsonObject result = user.deepCopy();
            result.remove("password");
            answer.put("code", 1);
            answer.put("msg", "登录成功");
            answer.put("result", result);
            answer.put("jwtToken", UUID.randomUUID().toString());
            return answer;
        });
        s.serve("/netzetong/bus/getCarListByUserID", r -> {
            Map<String, Object> answer = new HashMap<>();
            JsonArray companies = companiesOf(s, r.get("CUserID"));
            answer.put("code", companies.size() > 0 ? 1 : 0);
            answer.put("msg", companies.size() > 0 ? "" : "该账号下没有车辆");
            answer.put("data", companies);
            return answer;
        });
        s.serve("/netzetong/user/mobile/getUserSms", r -> {
            Map<String, Object> answer = new HashMap<>();
            boolean phone = r.get("phonenumber").matches("1\\d{10}");
            answer.put("code", phone ? 1 : 0);
            answer.put("msg", phone ? "发送成功" : "手机号码不正确");
            if (phone) {
                answer.put("data", Map.of("code", StubServer.md5(s.sendSms(r.get("phonenumber")))));
            }
            return answer;
        });
        s.serve("/wcarunionread/usercs/getUserSms", r -> r.get("phonenumber").matches("1\\d{10}")
                ? reply("1", "发送成功", "code", StubServer.md5(s.sendSms(r.get("phonenumber"))))
                : reply("0", "手机号码不正确"));
        s.serve("/wcarunion/usercs/addUser", r -> {
            if (s.find("users", "Account", r.get("account")) != null) {
                return reply("2", "该手机号已注册");
            }
            if (r.get("account").isEmpty() || r.get("password").isEmpty()) {
                return reply("0", "注册失败");
            }
            int id = 0;
            for (JsonElement e : s.table("users")) {
                id = Math.max(id, e.getAsJsonObject().get("UserID").getAsInt());
            }
            JsonObject user = new JsonObject();
            user.addProperty("Account", r.get("account"));
            user.addProperty("password", r.get("password"));
            user.addProperty("UserID", id + 1);
            user.addProperty("CUserID", 0);
            user.addProperty("CompanyID", 0);
            user.addProperty("Name", r.get("name"));
            user.addProperty("Nick", "");
            user.addProperty("roleID", 0);
            user.addProperty("ifcation", r.get("ifcation"));
            user.addProperty("Flag", "1");
            user.addProperty("RegTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            user.addProperty("UserHeadImage", "");
            user.addProperty("locationshare", "0");
            s.table("users").add(user);
            return reply("1", "注册成功", "id", String.valueOf(id + 1));
        });
        s.serve("/wcarunion/usercs/updatePassword", r -> {
            JsonObject user = s.find("users", "Account", r.get("account"));
            if (user == null || r.get("password").length() < 6) {
                return reply("0", "密码设置失败");
            }
            user.addProperty("password", r.get("password"));
            return reply("1", "密码设置成功");
        });
        s.serve("/wcarunion/usercs/updateUserInfo", r -> {
            JsonObject user = s.find("users", "UserID", r.get("userid"));
            if (user == null) {
                return reply("0", "修改失败");
            }
            String[][] fields = {{"name", "Name"}, {"nick", "Nick"}, {"userheadimage", "UserHeadImage"}};
            for (String[] f : fields) {
                if (r.params.containsKey(f[0])) {
                    user.addProperty(f[1], r.get(f[0]));
                }
            }
            return reply("1", "修改成功");
        });
        s.serve("/wcarunion/usercs/uploadHeadIcon", r -> {
            if (r.file == null || r.file.length == 0) {
                return reply("0", "上传失败");
            }
            String url = "/upload/headicon/" + UUID.randomUUID() + "_" + r.fileName;
            s.files.put(url, r.file);
            return reply("1", "上传成功", "url", url);
        });
        s.serve("/wcarunionread/usercs/userLogin", r -> {
            JsonObject user = s.find("users", "Account", r.get("account"));
            if (user == null || !user.get("password").getAsString().equals(r.get("password"))) {
                return reply("0", "用户名或密码错误");
            }
            JsonObject result = user.deepCopy();
            result.remove("password");
            result.addProperty("resultcode", "1");
            return result;
        });
        s.serve("/wcaruniongps/gpsusercs/gpsUserLogin", r -> {
            String personal = r.get("ispersonal").isEmpty() ? "0" : r.get("ispersonal");
            for (JsonElement e : s.table("gpsaccounts")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("account").getAsString().equals(r.get("account"))
                        && a.get("password").getAsString().equals(r.get("password"))
                        && a.get("ispersonal").getAsString().equals(personal)) {
                    Map<String, Object> answer = reply("1", "登录成功", "userid", a.get("userid").getAsString());
                    answer.put("companys", companiesOf(s, a.get("userid").getAsString()));
                    return answer;
                }
            }
            return reply("0", "账号或密码错误");
        });
    }

    /** The flat reply of the usercs paths: resultcode, msg and optional name/value pairs. */
    static Map<String, Object> reply(String resultcode, String msg, String... more) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("resultcode", resultcode);
        answer.put("msg", msg);
        for (int i = 0; i + 1 < more.length; i += 2) {
            answer.put(more[i], more[i + 1]);
        }
        return answer;
    }

    /** The companies a company user owns, each with its cars. */
    static JsonArray companiesOf(StubServer s, String cuserid) {
        JsonArray companies = new JsonArray();
        for (JsonElement e : s.table("companies")) {
            JsonObject company = e.getAsJsonObject().deepCopy();
            if (!company.get("cuserid").getAsString().equals(cuserid)) {
                continue;
            }
            JsonArray cars = new JsonArray();
            for (JsonElement c : s.table("cars")) {
                if (c.getAsJsonObject().get("companyid").getAsString().equals(company.get("companyID").getAsString())) {
                    cars.add(c.getAsJsonObject().deepCopy());
                }
            }
            company.add("cars", cars);
            companies.add(company);
        }
        return companies;
    }
}
