/*
 * Serializable holder of one camera device's settings and status, kept as plain ints and strings,
 * plus a nested list of channel entries that each pair a numeric id with a name. Every member is a
 * plain getter or setter with no validation, defaulting or derived value. So the ints start at 0,
 * and the string and list fields start at null until they are set.
 */
package com.velmevex.carsunion.bean;

import java.io.Serializable;
import java.util.List;

public class Camera implements Serializable{

    private int deviceid;
    private int channelnum;
    private int streamtype;
    private int transmitmode;
    private int onlinestatus;
    private String onlinetime;
    private String videodevice;
    /**
     * Starts as null and is stored by reference, so a caller that iterates it must handle null,
     * and it sees any later change made to the list that was passed in.
     */
    private List<ChannelidsBean> channelids;

    public int getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public int getChannelnum() {
        return channelnum;
    }

    public void setChannelnum(int channelnum) {
        this.channelnum = channelnum;
    }

    public int getStreamtype() {
        return streamtype;
    }

    public void setStreamtype(int streamtype) {
        this.streamtype = streamtype;
    }

    public int getTransmitmode() {
        return transmitmode;
    }

    public void setTransmitmode(int transmitmode) {
        this.transmitmode = transmitmode;
    }

    public int getOnlinestatus() {
        return onlinestatus;
    }

    public void setOnlinestatus(int onlinestatus) {
        this.onlinestatus = onlinestatus;
    }

    public String getOnlinetime() {
        return onlinetime;
    }

    public void setOnlinetime(String onlinetime) {
        this.onlinetime = onlinetime;
    }

    public String getVideodevice() {
        return videodevice;
    }

    public void setVideodevice(String videodevice) {
        this.videodevice = videodevice;
    }

    public List<ChannelidsBean> getChannelids() {
        return channelids;
    }

    public void setChannelids(List<ChannelidsBean> channelids) {
        this.channelids = channelids;
    }

    /**
     * Static nested, so it can be created and serialized without an enclosing Camera. It must
     * itself be Serializable because Camera serializes its channelids list.
     */
    public static class ChannelidsBean implements Serializable{

        private int channelid;
        private String channelname;

        public int getChannelid() {
            return channelid;
        }

        public void setChannelid(int channelid) {
            this.channelid = channelid;
        }

        public String getChannelname() {
            return channelname;
        }

        public void setChannelname(String channelname) {
            this.channelname = channelname;
        }
    }


}
