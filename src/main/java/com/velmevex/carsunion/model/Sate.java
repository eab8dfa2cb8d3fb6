/*
 * Serializable record holding point, start point, user, date, status and order fields plus a list
 * of OrderHistory entries. Its String fields start empty rather than null, and getOrderlist
 * creates and keeps an empty list on first use, so callers can read it and append to it without
 * null checks.
 */
package com.velmevex.carsunion.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sate implements  Serializable{

	/**
	 * Fixed at 1 so the runtime does not derive a version number from the class structure.
	 */
	private static final long serialVersionUID = 1L;
	
	private int pid;
	private int cuserid;
	private String cusername = "";
	private String enddate = "";
	private int pointid;
	private String pointname = "";
	private int startpid;
	private String startdate="";
	private int status;
	private int orderid;
	private List<OrderHistory> orderlist;
	
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getCuserid() {
		return cuserid;
	}
	public void setCuserid(int cuserid) {
		this.cuserid = cuserid;
	}
	public String getCusername() {
		return cusername;
	}
	public void setCusername(String cusername) {
		this.cusername = cusername;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public int getPointid() {
		return pointid;
	}
	public void setPointid(int pointid) {
		this.pointid = pointid;
	}
	public String getPointname() {
		return pointname;
	}
	public void setPointname(String pointname) {
		this.pointname = pointname;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public int getStartpid() {
		return startpid;
	}
	public void setStartpid(int startpid) {
		this.startpid = startpid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<OrderHistory> getOrderlist() {
		// The new list is stored rather than thrown away, so later adds through the returned
		// reference persist; after setOrderlist(null), the next read creates a fresh list.
		if(orderlist == null){
			orderlist = new ArrayList<OrderHistory>();
		}
		return orderlist;
	}
	public void setOrderlist(List<OrderHistory> orderlist) {
		this.orderlist = orderlist;
	}
	public int getOrderid() {
		return orderid;
	}
	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
	
}
