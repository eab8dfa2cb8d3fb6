/*
 * Holds five string values as plain get and set pairs, with an optional constructor filling four
 * of them.
 */
package com.velmevex.carsunion.bean;

public class StatisticsParam {
    private String cname, pname, licp, q,pointname;


    /**
     * Leaves all five fields null.
     */
    public StatisticsParam() {
    }

    /**
     * Sets four of the five fields; pointname stays null until setPointname is called.
     */
    public StatisticsParam(String cname, String pname, String licp, String q) {
        this.cname = cname;
        this.pname = pname;
        this.licp = licp;
        this.q = q;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getLicp() {
        return licp;
    }

    public void setLicp(String licp) {
        this.licp = licp;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public String getPointname() {
        return pointname;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }
}
