/*
 * Plain holder of one statistics row with every value as a string; two getters substitute defaults
 * for missing data.
 */
package com.velmevex.carsunion.bean;

public class Pstatiscs {
    private String  rq, q, w, pointname, cabit, taskid;
    private String unload;
    public String getRq() {

        return rq;
    }

    public void setRq(String rq) {
        this.rq = rq;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    public String getPointname() {
        return pointname;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    /**
     * Replaces a null cabit with an empty string and stores it, so later calls return that same
     * empty string.
     */
    public String getCabit() {
        if (cabit==null) {
            cabit="";
        }
        return cabit;
    }

    public void setCabit(String cabit) {
        this.cabit = cabit;
    }

    /**
     * Returns the placeholder "未知" for a null unload without changing the field. An empty string
     * is returned as is.
     */
    public String getUnload() {
        return unload==null?"未知":unload;
    }

    public void setUnload(String unload) {
        this.unload = unload;
    }
}
