/*
 * Carries per-address recycling totals for one user: the date, address name and id, accumulated
 * points, weight and count, and the company name. Every value, including the numeric totals, is a
 * String that defaults to null, so callers must parse the totals before doing arithmetic.
 */
package com.velmevex.carsunion.model;

public class FeedQyPoint {
	
	private String cuserid;// 用户账号
	private String rdate;//回收日期
	private String pointname;//地址名称
	private String pointid;//地址点ID
	/**
	 * Points, weight and count are kept as text exactly as received; a non-numeric value is not
	 * rejected here.
	 */
	private String sgrade;//累计积分
	private String totalweight;//累计回收重量
	private String totalnum;// 累计回收次数
	private String comname;//公司名称

	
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
