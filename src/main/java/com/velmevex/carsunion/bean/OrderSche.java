/*
 * Read-only order record with getters only. The ids and status are ints and everything else,
 * including volume and times, stays a string.
 */
package com.velmevex.carsunion.bean;

/**
 * A scheduled concrete order: status 0 is not yet handled.
 */
public class OrderSche {
    /**
     * The numeric scheid is kept apart from schedorderno, the order number as text.
     */
    private int scheid;
    private String schedorderno;
    private String cusername;
    private String pointname;
    private String usetime;
    private String weight;
    private String sgrade;
    private String remark;
    private String createtime;
    /**
     * An int, where 0 marks an order that has not been handled yet.
     */
    private int status;

    public int getScheid() {
        return scheid;
    }

    public String getSchedorderno() {
        return schedorderno;
    }

    public String getCusername() {
        return cusername;
    }

    public String getPointname() {
        return pointname;
    }

    public String getUsetime() {
        return usetime;
    }

    public String getWeight() {
        return weight;
    }

    public String getSgrade() {
        return sgrade;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getStatus() {
        return status;
    }
}
