/*
 * A read-only record of one produced load, filled only by deserialisation. Weight and outtime stay
 * as the text the server sent, so callers parse them for totals or sorting.
 */
package com.velmevex.carsunion.bean;

/**
 * One load produced for a task (comstatistics/getComstatisticListPro): the car, its grade, the
 * volume in cubic metres and when it left the plant.
 */
public class ProductionInfo {
    private String licp;
    private String bown;
    private String sgrade;
    private String weight;
    private String outtime;

    public String getLicp() {
        return licp;
    }

    public String getBown() {
        return bown;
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
}
