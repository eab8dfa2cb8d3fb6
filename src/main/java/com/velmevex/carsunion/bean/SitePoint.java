/*
 * Holds a site point's name, two integer ids, coordinates kept as strings, a conunit string and a
 * checked flag, and is Parcelable so it can travel between Android components. All seven fields,
 * checked included, go through the parcel in the same order on write and read.
 */
package com.velmevex.carsunion.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SitePoint implements Parcelable{

    private String pointname;
    private int pointid;
    private int startpid;
    /**
     * Unlike SatePoint, coordinates here are strings, and nothing in this class parses them into
     * numbers.
     */
    private String pdimx;
    private String pdimy;
    private String conunit;

    /**
     * 用来标记是否被选中
     */
    private boolean checked=false;

    /**
     * Field order must match writeToParcel exactly, or later values land in the wrong fields; a
     * nonzero byte reads back as checked true.
     */
    protected SitePoint(Parcel in) {
        pointname = in.readString();
        pointid = in.readInt();
        startpid = in.readInt();
        pdimx = in.readString();
        pdimy = in.readString();
        conunit = in.readString();
        checked = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild instances from a parcel; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<SitePoint> CREATOR = new Creator<SitePoint>() {
        @Override
        public SitePoint createFromParcel(Parcel in) {
            return new SitePoint(in);
        }

        @Override
        public SitePoint[] newArray(int size) {
            return new SitePoint[size];
        }
    };

    public String getPointname() {
        return pointname;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }

    public int getPointid() {
        return pointid;
    }

    public void setPointid(int pointid) {
        this.pointid = pointid;
    }

    public int getStartpid() {
        return startpid;
    }

    public void setStartpid(int startpid) {
        this.startpid = startpid;
    }

    public String getPdimx() {
        return pdimx;
    }

    public void setPdimx(String pdimx) {
        this.pdimx = pdimx;
    }

    public String getPdimy() {
        return pdimy;
    }

    public void setPdimy(String pdimy) {
        this.pdimy = pdimy;
    }

    public String getConunit() {
        return conunit;
    }

    public void setConunit(String conunit) {
        this.conunit = conunit;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes checked as byte 1 or 0; keep the order in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pointname);
        dest.writeInt(pointid);
        dest.writeInt(startpid);
        dest.writeString(pdimx);
        dest.writeString(pdimy);
        dest.writeString(conunit);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
