/*
 * Holds one row of string values; getTavg turns a minute count into hours-and-minutes text.
 */
package com.velmevex.carsunion.bean;

public class TfSingle {
    private String ts, bown, rq, busid, tavg,licp;

    public String getLicp() {
        return licp;
    }

    public void setLicp(String licp) {
        this.licp = licp;
    }

    public String getTs() {


        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    /**
     * Parses tavg as whole minutes, so null or non-numeric text throws NumberFormatException. An
     * input of 135 gives h 2 and mm 15, producing "2小时15分"; 45 gives h 0, so the raw text plus "分"
     * is returned.
     */
    public String getTavg() {
        int m = Integer.valueOf(tavg);
        int h=m/60;
        int mm=m%60;
        if (h==0) {
            return tavg+"分";
        }
        return h+ "小时"+mm+"分";
    }

    public void setTavg(String tavg) {
        this.tavg = tavg;
    }

    public String getRq() {
        return rq;
    }

    public void setRq(String rq) {
        this.rq = rq;
    }

    public String getBown() {
        return bown;
    }

    public void setBown(String bown) {
        this.bown = bown;
    }

    public String getBusid() {
        return busid;
    }

    public void setBusid(String busid) {
        this.busid = busid;
    }
}
