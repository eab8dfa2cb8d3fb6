/*
 * Carries one car's over-speed figures from a server reply to the screens that show them. It has
 * getters only, so its values arrive solely through deserialisation, and every figure is kept as a
 * string, counts and rates included; a caller must parse them before any numeric sort or
 * comparison.
 */
package com.velmevex.carsunion.bean;

import java.io.Serializable;

/**
 * Over-speed data of one car: the ranking lists fill busid, licp, mrate (highest rate over the
 * limit, %) and ts (number of events); the detail list fills one event per item. Serializable:
 * it is passed as the "overSpeed" extra.
 */
public class OverSpeed implements Serializable {
    private String busid;
    private String licp;
    private String mrate;
    private String ts;
    /**
     * These event fields stay null in any item whose reply did not carry them, as in a ranking
     * entry.
     */
    private String starttime;
    private String endtime;
    private String slimit;
    private String mspeed;
    private String last;
    private String area;
    private String road;

    public String getBusid() {
        return busid;
    }

    public String getLicp() {
        return licp;
    }

    public String getMrate() {
        return mrate;
    }

    public String getTs() {
        return ts;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getSlimit() {
        return slimit;
    }

    public String getMspeed() {
        return mspeed;
    }

    public String getLast() {
        return last;
    }

    public String getArea() {
        return area;
    }

    public String getRoad() {
        return road;
    }
}
