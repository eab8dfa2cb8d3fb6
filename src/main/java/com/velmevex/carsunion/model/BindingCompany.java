/*
 * Holds one company binding record for a vehicle: application, owner, company and staff
 * identifiers, plate number, ERP and queue type strings, plus a list of BindingPoint addresses.
 * Every field is set and read through plain accessors with no validation, so nulls and empty
 * strings pass through unchanged.
 */
package com.velmevex.carsunion.model;

import java.util.List;

public class BindingCompany {
	
	private String busid;    //应用ID
	private String busownercode;    //车主编号   米柜代码
	private String companyid;    // 公司编号
	private String companyname;    // 公司名称
	private String cuserid;    // 物管人员账号
	private String cusername;    // 物管人员姓名
	private String erptype;    // ERP类型
	private String platenum;    // 车牌号码
	private String queuetype;    // 排序类型
	/**
	 * The getter returns the same list instance that was set; each BindingPoint converts its own
	 * string coordinates into a LatLng.
	 */
	private List<BindingPoint> pointxylist;    //地址
	/**
	 * This class gives flag no meaning or default, so it stays null until set.
	 */
	private String flag;
	
	public String getBusid() {
		return busid;
	}
	public void setBusid(String busid) {
		this.busid = busid;
	}
	public String getBusownercode() {
		return busownercode;
	}
	public void setBusownercode(String busownercode) {
		this.busownercode = busownercode;
	}
	public String getCompanyid() {
		return companyid;
	}
	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public String getCuserid() {
		return cuserid;
	}
	public void setCuserid(String cuserid) {
		this.cuserid = cuserid;
	}
	public String getCusername() {
		return cusername;
	}
	public void setCusername(String cusername) {
		this.cusername = cusername;
	}
	public String getErptype() {
		return erptype;
	}
	public void setErptype(String erptype) {
		this.erptype = erptype;
	}
	
	public String getPlatenum() {
		return platenum;
	}
	public void setPlatenum(String platenum) {
		this.platenum = platenum;
	}
	public String getQueuetype() {
		return queuetype;
	}
	public void setQueuetype(String queuetype) {
		this.queuetype = queuetype;
	}
	public List<BindingPoint> getPointxylist() {
		return pointxylist;
	}
	public void setPointxylist(List<BindingPoint> pointxylist) {
		this.pointxylist = pointxylist;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	
}
