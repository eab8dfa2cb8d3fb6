/*
 * Describes one site point with coordinates, project details and two view flags for expanded and
 * checked state, and is Parcelable. writeToParcel and the Parcel constructor handle fourteen
 * strings, two doubles and the two flags in one shared order; ptcount is not written. Several
 * getters swap a null or empty value for a placeholder at read time, leaving the stored field
 * untouched.
 */
package com.velmevex.carsunion.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SatePoint implements Parcelable{
    private String pointid, pointname, createtime, firstcar, firsttime, buildunit, projectname, conunit, linkman, phone, startdate, lastdate, roadname, startpid;
    /**
     * getLatLng passes pdimy as latitude and pdimx as longitude.
     */
    private double pdimx, pdimy;
    /**
     * Not carried through the parcel, so a rebuilt copy has null here, and getPtcount then returns
     * null.
     */
    private List<PTC> ptcount;
    /**
     * UI state kept with the data; both flags go through the parcel as single bytes.
     */
    private boolean isExpend=false;
    private boolean checked=false;



    /**
     * Leaves every field at its default, with both flags false.
     */
    public SatePoint() {

    }

    /**
     * Reads in the exact order writeToParcel writes, with the two doubles right after pointname. A
     * change on one side only shifts later values into the wrong fields. A nonzero flag byte reads
     * back as true.
     */
    public SatePoint(Parcel in) {
        pointid = in.readString();
        pointname = in.readString();
        pdimx = in.readDouble();
        pdimy = in.readDouble();
        createtime = in.readString();
        firstcar = in.readString();
        firsttime = in.readString();
        buildunit = in.readString();
        projectname = in.readString();
        conunit = in.readString();
        linkman = in.readString();
        phone = in.readString();
        startdate = in.readString();
        lastdate = in.readString();
        roadname = in.readString();
        startpid = in.readString();
        isExpend = in.readByte() != 0;
        checked = in.readByte() != 0;
    }

    public static final Creator<SatePoint> CREATOR = new Creator<SatePoint>() {
        @Override
        public SatePoint createFromParcel(Parcel in) {
            return new SatePoint(in);
        }

        @Override
        public SatePoint[] newArray(int size) {
            return new SatePoint[size];
        }
    };

    /**
     * AMap's LatLng takes latitude first, so pdimx 120.0 and pdimy 30.0 give latitude 30.0 and
     * longitude 120.0. Each call builds a new object.
     */
    public LatLng getLatLng(){
        return new LatLng(pdimy,pdimx);
    }

    public String getPointid() {
        return pointid;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public String getPointname() {
        return pointname;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }

    public double getPdimx() {
        return pdimx;
    }

    public void setPdimx(double pdimx) {
        this.pdimx = pdimx;
    }

    public double getPdimy() {
        return pdimy;
    }

    public void setPdimy(double pdimy) {
        this.pdimy = pdimy;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * "".endsWith(s) is true only when s is empty, so null or "" yields "暂无". Any other value,
     * even all spaces, is returned unchanged.
     */
    public String getFirstcar() {
        return firstcar==null||"".endsWith(firstcar)?"暂无":firstcar;
    }

    public void setFirstcar(String firstcar) {
        this.firstcar = firstcar;
    }

    /**
     * Follows the same placeholder rule as getFirstcar.
     */
    public String getFirsttime() {
        return firsttime==null||"".endsWith(firsttime)?"暂无":firsttime;
    }

    public void setFirsttime(String firsttime) {
        this.firsttime = firsttime;
    }

    public String getBuildunit() {
        return buildunit;
    }

    public void setBuildunit(String buildunit) {
        this.buildunit = buildunit;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getConunit() {
        return conunit;
    }

    public void setConunit(String conunit) {
        this.conunit = conunit;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Works like getFirstcar but uses the placeholder "未知".
     */
    public String getStartdate() {
        return startdate==null||"".endsWith(startdate)?"未知":startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    /**
     * Follows the same rule as getStartdate.
     */
    public String getLastdate() {
        return lastdate==null||"".endsWith(lastdate)?"未知":lastdate;
    }

    public void setLastdate(String lastdate) {
        this.lastdate = lastdate;
    }

    public String getRoadname() {
        return roadname;
    }

    public void setRoadname(String roadname) {
        this.roadname = roadname;
    }

    public List<PTC> getPtcount() {
        return ptcount;
    }

    public void setPtcount(List<PTC> ptcount) {
        this.ptcount = ptcount;
    }

    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean expend) {
        isExpend = expend;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getStartpid() {
        return startpid;
    }

    public void setStartpid(String startpid) {
        this.startpid = startpid;
    }

    /**
     * Static accessor returning the same CREATOR instance.
     */
    public static Creator<SatePoint> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor. Booleans are written as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pointid);
        parcel.writeString(pointname);
        parcel.writeDouble(pdimx);
        parcel.writeDouble(pdimy);
        parcel.writeString(createtime);
        parcel.writeString(firstcar);
        parcel.writeString(firsttime);
        parcel.writeString(buildunit);
        parcel.writeString(projectname);
        parcel.writeString(conunit);
        parcel.writeString(linkman);
        parcel.writeString(phone);
        parcel.writeString(startdate);
        parcel.writeString(lastdate);
        parcel.writeString(roadname);
        parcel.writeString(startpid);
        parcel.writeByte((byte) (isExpend ? 1 : 0));
        parcel.writeByte((byte) (checked ? 1 : 0));
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing SatePoint. It holds a
     * grade string and a weight and is not Parcelable.
     */
    public class PTC {
        String sgrade;
        double weight;

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public String getSgrade() {
            return sgrade;
        }

        public void setSgrade(String sgrade) {
            this.sgrade = sgrade;
        }
    }
}
