/*
 * Plain mutable record of one vehicle's queue entry: five text fields and one integer status, each
 * with a getter and setter and no checks. Unlike Car it is not Serializable, so it cannot go
 * through Java serialization as it stands. The string fields start as null and dstatus starts at
 * 0.
 */
package com.velmevex.carsunion.bean;

public class CarQueue {

    private String busid;
    private String cusername;
    private String bown;
    private String busstate;
    private String pl;
    private int dstatus;

    public String getBusid() {
        return busid;
    }

    public void setBusid(String busid) {
        this.busid = busid;
    }

    public String getCusername() {
        return cusername;
    }

    public void setCusername(String cusername) {
        this.cusername = cusername;
    }

    public String getBown() {
        return bown;
    }

    public void setBown(String bown) {
        this.bown = bown;
    }

    public String getBusstate() {
        return busstate;
    }

    public void setBusstate(String busstate) {
        this.busstate = busstate;
    }

    public String getPl() {
        return pl;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public int getDstatus() {
        return dstatus;
    }

    public void setDstatus(int dstatus) {
        this.dstatus = dstatus;
    }
}
