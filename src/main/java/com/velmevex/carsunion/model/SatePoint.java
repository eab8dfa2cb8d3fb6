/*
 * Bean for a point record with project, unit, contact and road details, two coordinate values, and
 * a list of PTC entries that each pair a grade with a weight. The getters for firstcar, firsttime,
 * startdate and lastdate replace null or empty values with display text. getLatLng builds an AMap
 * LatLng from the coordinates, and isExpend holds a boolean flag.
 */
package com.velmevex.carsunion.model;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SatePoint {
	private String buildunit;
	private String conunit;
	private String createtime;
	private String firstcar;
	private String firsttime;
	private String lastdate;
	private String linkman;
	private double pdimx;
	private double pdimy;
	private String phone;
	private String pointid;
	private String pointname;
	private String projectname;
	private String startdate;
	private String roadname;
	private List<PTC> ptcount;
	
	
	/**
	 * Starts false; only setExpend changes it, and no other method here reads it.
	 */
	private boolean isExpend = false;
	
	/**
	 * pdimy goes in as latitude and pdimx as longitude, since LatLng takes latitude first; a new
	 * object is built on every call.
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

	public String getFirstcar() {
		// "".endsWith(x) holds only for an empty x, so null or empty gives the fallback text 暂无; a
		// blank string such as a single space is returned as it is.
		return firstcar==null||"".endsWith(firstcar)?"暂无":firstcar;
	}

	public void setFirstcar(String firstcar) {
		this.firstcar = firstcar;
	}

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

	public String getStartdate() {
		// Same null-or-empty test as getFirstcar, but the fallback text is 未知; getLastdate works
		// the same way.
		return startdate==null||"".endsWith(startdate)?"未知":startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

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

	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}

	/**
	 * PTC is a non-static inner class, so each instance holds a reference to its enclosing
	 * SatePoint and must be created through one.
	 */
	public class PTC{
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
