/*
 * Serializable model of one tracked vehicle: identity, video login, position, speed, heading,
 * status code, company and trip details, and UI flags for the list and map. Setting the
 * last-upload time also decides the monitor flag, by comparing the parsed time with the device
 * clock. getFormtTime re-renders that same text for display with a second pattern. getLatLng
 * builds a map point from the two coordinate fields, and compareTo orders cars by the text of
 * their owner code.
 */
package com.velmevex.carsunion.bean;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Car implements Serializable, Comparable<Car> {
    private String deviceid;//车辆唯一编号:设备ID
    private String vusername;//视频用户名
    private String vpassword;//视频密码
    private int busid;
    private String buslicplate;//车牌
    private double dimx;
    private double dimy;
    private String time;//最后一次上传的时间
    private double speed;//速度
    private String busownercode;//车主编号
    private int carstatus;//忙状态
    private Camera camera;
    private float angle;//角度
    private String companyid;//公司id
    private String companyname;//公司名字
    /**
     * setTime recomputes this flag on each call, and setMonitor can also change it directly.
     */
    private boolean isMonitor = false;//是否在监控
    private boolean isChecked = true;//是否展示该车
    private boolean isExpend = false;//是否展开点开展开车列表条目
    private String weight;
    private String distance;
    private String totdistance;
    private String sgrade;//站点名称
    private String arrtime;//到达时间
    private String outfaclong;//出厂拌合时间
    private String pointname;//车主姓名
    private String videodevice;//视频ID
    private int channelnum;
    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean expend) {
        isExpend = expend;
    }

    /**
     * Each car holds its own pair of formats. The compact fourteen-digit upload time is parsed
     * with the first pattern and shown with the second, which adds dashes, a space and colons.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getVusername() {
        return vusername;
    }

    public void setVusername(String vusername) {
        this.vusername = vusername;
    }

    public String getVpassword() {
        return vpassword;
    }

    public void setVpassword(String vpassword) {
        this.vpassword = vpassword;
    }

    public int getBusid() {
        return busid;
    }

    public void setBusid(int busid) {
        this.busid = busid;
    }

    public String getBuslicplate() {
        return buslicplate;
    }

    public void setBuslicplate(String buslicplate) {
        this.buslicplate = buslicplate;
    }

    /**
     * Takes whichever coordinate is smaller as latitude, so the result does not depend on which
     * field holds which value. For example, dimx 116.4 and dimy 39.9 give latitude 39.9 and
     * longitude 116.4. The swap is correct only while latitude is numerically below longitude.
     */
    public LatLng getLatLng() {
        return dimx < dimy ? new LatLng(dimx, dimy) : new LatLng(dimy,dimx);
    }

    public double getDimx() {
        return dimx;
    }

    public void setDimx(double dimx) {
        this.dimx = dimx;
    }

    public double getDimy() {
        return dimy;
    }

    public void setDimy(double dimy) {
        this.dimy = dimy;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getBusownercode() {
        return busownercode;
    }

    public void setBusownercode(String busownercode) {
        this.busownercode = busownercode;
    }

    public String getTime() {
        return time;
    }

    public String getFormtTime() {
        // Null, empty and zero-leading text is returned untouched; these are the same inputs,
        // apart from null, that setTime treats as not monitored.
        if (time == null || "".equals(time) || time.startsWith("0"))
            return time;
        // When parsing fails, the stack trace is printed and the raw text is returned instead.
        try {
            return dateFormat2.format(dateFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }

    /**
     * Derives the monitor flag before storing the text. An empty or zero-leading time clears the
     * flag, a parsable time less than 600000 ms (ten minutes) old sets it, and an older parsable
     * time clears it.
     */
    public void setTime(String time) {
        if ("".equals(time) || time.startsWith("0")) {
            setMonitor(false);
        } else {
            try {
                // For example, an upload 300000 ms before now gives a difference below 600000 and
                // marks the car monitored, while one 900000 ms old does not. A time ahead of the
                // device clock gives a negative difference and also counts as monitored.
                if (System.currentTimeMillis() - dateFormat.parse(time).getTime() < 600000) {
                    setMonitor(true);
                } else {
                    setMonitor(false);
                }
            } catch (ParseException e) {
                // A parse failure leaves the flag at its previous value, yet the text is still
                // stored below.
                e.printStackTrace();
            }
        }
        this.time = time;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public boolean isMonitor() {
        return isMonitor;
    }

    public void setMonitor(boolean monitor) {
        isMonitor = monitor;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTotdistance() {
        return totdistance;
    }

    public void setTotdistance(String totdistance) {
        this.totdistance = totdistance;
    }

    public String getArrtime() {
        return arrtime;
    }

    public void setArrtime(String arrtime) {
        this.arrtime = arrtime;
    }

    public String getOutfaclong() {
        return outfaclong;
    }

    public void setOutfaclong(String outfaclong) {
        this.outfaclong = outfaclong;
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public SimpleDateFormat getDateFormat2() {
        return dateFormat2;
    }

    public void setDateFormat2(SimpleDateFormat dateFormat2) {
        this.dateFormat2 = dateFormat2;
    }

    public int getCarstatus() {
        return carstatus;
    }

    public void setCarstatus(int carstatus) {
        this.carstatus = carstatus;
    }

    public String getSgrade() {
        return sgrade;
    }

    public void setSgrade(String sgrade) {
        this.sgrade = sgrade;
    }

    public String getPointname() {
        // Replaces null with an empty string and keeps it, so after this call the field is no
        // longer null.
        if (pointname == null) pointname="";
        return pointname;
    }

    public String getVideodevice() {
        return videodevice;
    }

    public void setVideodevice(String videodevice) {
        this.videodevice = videodevice;
    }

    public int getChannelnum() {
        return channelnum;
    }

    public void setChannelnum(int channelnum) {
        this.channelnum = channelnum;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }

    /**
     * Maps codes 1 through 12 to a label. Any other code, 0 included, keeps the default label set
     * on the first line.
     */
    public String getCarstatusStr() {
        String status = "正常";
        switch (carstatus) {
            case 12:
                status = "停止(熄火)";
                break;
            case 11:
                status = "GPS异常";
                break;
            case 10:
                status = "超时停车";
                break;
            case 9:
                status = "偏离线路";
                break;
            case 8:
                status = "非法卸料";
                break;
            case 7:
                status = "正常卸料";
                break;
            case 6:
                status = "维修";
                break;
            case 5:
                status = "休假/停运";
                break;
            case 4:
                status = "待命";
                break;
            case 3:
                status = "超速";
                break;
            case 2:
                status = "空车";
                break;
            case 1:
                status = "重车";
                break;
        }
        return status;
    }

    @Override
    public int compareTo(Car o) {
        // The same reference compares as equal without reading any owner code.
        if (this == o) {
            return 0;
        }
        // Uses String natural order on the owner codes, which compares them character by character
        // and is case-sensitive.
        return this.getBusownercode().compareTo(o.getBusownercode());
    }
}
