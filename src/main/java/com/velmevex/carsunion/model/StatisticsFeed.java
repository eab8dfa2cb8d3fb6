/*
 * Bean for one statistics row with user id, date, grade, totals, point and company name. Every
 * field is a String and passes through its getter and setter unchanged.
 */
package com.velmevex.carsunion.model;

/**
 * Unlike TotalStatistics, it has no mileage or time fields and no formatting getter.
 */
public class StatisticsFeed {
	private String cuserid;
	private String rdate;
	private String sgrade;
	/**
	 * totalweight and totalnum stay as Strings, so summing or sorting needs parsing first, and the
	 * getters return null when unset.
	 */
	private String totalweight;
	private String totalnum;
	private String pointname;
	private String pointid;
	private String comname;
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
	public String getComname() {
		return comname;
	}
	public void setComname(String comname) {
		this.comname = comname;
	}
	
}
