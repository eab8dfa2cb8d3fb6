/*
 * Bean for aggregated statistics with totals, averages, point and date fields, all stored as
 * Strings. Only getTotaltime changes its value on the way out, formatting a stored minute count as
 * hours and minutes; every other getter returns its field unchanged.
 */
package com.velmevex.carsunion.model;

public class TotalStatistics {
	private String cuserid;
	private String rdate;
	private String sgrade;
	private String totalweight;
	private String totalnum;
	private String totalmile;
	/**
	 * Must hold an integer string, since getTotaltime parses it, and setTotaltime does not check
	 * this.
	 */
	private String totaltime;
	private String pointname;
	private String pointid;
	private String avgmile;
	private String avgweight;
	public String getCuserid() {
		return cuserid;
	}
	public void setCuserid(String cuserid) {
		this.cuserid = cuserid;
	}
	public String getRdate() {
		return rdate;
	}
	public void setRdate(String rdate) {
		this.rdate = rdate;
	}
	public String getSgrade() {
		return sgrade;
	}
	public void setSgrade(String sgrade) {
		this.sgrade = sgrade;
	}
	public String getTotalweight() {
		return totalweight;
	}
	public void setTotalweight(String totalweight) {
		this.totalweight = totalweight;
	}
	public String getTotalnum() {
		return totalnum;
	}
	public void setTotalnum(String totalnum) {
		this.totalnum = totalnum;
	}
	public String getTotalmile() {
		return totalmile;
	}
	public void setTotalmile(String totalmile) {
		this.totalmile = totalmile;
	}
	public String getTotaltime() {
		
		// Parsing happens on every read, so null, or text such as "12.5", throws
		// NumberFormatException here rather than when the value is set.
		int totaltime_m = Integer.valueOf(this.totaltime);
		int h = totaltime_m / 60;
		int f = totaltime_m % 60;
		
		// Example: "200" gives h=3 and f=20, so 3小时20分; below 60 minutes the raw string is echoed,
		// so "59" gives 59分.
		return h==0? this.totaltime+"分": h+"小时"+f+"分";
	}
	public void setTotaltime(String totaltime) {
		this.totaltime = totaltime;
	}
	public String getPointname() {
		return pointname;
	}
	public void setPointname(String pointname) {
		this.pointname = pointname;
	}
	public String getPointid() {
		return pointid;
	}
	public void setPointid(String pointid) {
		this.pointid = pointid;
	}
	public String getAvgmile() {
		return avgmile;
	}
	public void setAvgmile(String avgmile) {
		this.avgmile = avgmile;
	}
	public String getAvgweight() {
		return avgweight;
	}
	public void setAvgweight(String avgweight) {
		this.avgweight = avgweight;
	}
	
}
