/*
 * Part of the backend stand-in (not the real server): phone-account login and a user's companies.
 */
package com.velmevex.carsunion.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class AccountApi {
    static void register(StubServer s) {
        s.serve("/netzetong/login", r -> {
            JsonObject user = s.find("users", "Account", r.get("username"));
            Map<String, Object> answer = new HashMap<>();
            if (user == null || !user.get("password").getAsString().equals(r.get("password"))) {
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
