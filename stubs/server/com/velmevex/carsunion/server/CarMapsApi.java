/*
 * Part of the backend stand-in (not the real server): the GPS paths of the activity/ car maps, the
 * same answers as the root monitoring's (MonitorApi) under the wcaruniongps service.
 */
package com.velmevex.carsunion.server;

class CarMapsApi {
    static void register(StubServer s) {
        s.serve("/wcaruniongps/gpsmemcs/getLastMessage", r -> MonitorApi.lastMessage(s, r));
        s.serve("/wcaruniongps/gpsusercs/getGpsCarInfo", r -> MonitorApi.carInfo(s, r));
    }
}
