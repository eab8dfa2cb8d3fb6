/*
 * Read-only trip row; every field is kept as the server string, so no number or time is parsed
 * here.
 */
package com.velmevex.carsunion.bean;

/**
 * One trip of a car (comstatistics/getComstatisticCarListFP): the car, the site it delivered to,
 * grade, volume in cubic metres, and the times it left the plant and arrived.
 */
public class CarTrans {
    private String licp;
    private String bown;
    private String pointname;
    private String sgrade;
    /**
     * The volume stays as text and is shown as received.
     */
    private String weight;
    private String outtime;
    /**
     * The departure and arrival times are strings, so they are not compared or subtracted here.
     */
    private String arrtime;

    public String getLicp() {
        return licp;
    }

    public String getBown() {
        return bown;
    }

    public String getPointname() {
        return pointname;
    }

    public String getSgrade() {
        return sgrade;
    }

    public String getWeight() {
        return weight;
    }

    public String getOuttime() {
        return outtime;
    }

    public String getArrtime() {
        return arrtime;
    }
}
