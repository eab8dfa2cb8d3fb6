/*
 * Part of the backend stand-in (not the real server): the client version and the news list.
 */
package com.velmevex.carsunion.server;

import com.google.gson.JsonArray;

class HomeApi {
    static void register(StubServer s) {
        s.serve("/wcarunionread/clientversioncs/getLastestClientVersion", r -> s.store.get("version"));
        s.serve("/wcarunionschedule/contentcs/getContentList", r -> {
            JsonArray all = s.table("contents");
            JsonArray page = new JsonArray();
            int skip = r.get("skipcount").isEmpty() ? 0 : Integer.parseInt(r.get("skipcount"));
            int size = r.get("pagesize").isEmpty() ? all.size() : Integer.parseInt(r.get("pagesize"));
            for (int i = skip; i < all.size() && i < skip + size; i++) {
                page.add(all.get(i));
            }
            return page;
        });
    }
}
