/*
 * Serializable holder for one account's task data: account and company fields plus two lists of
 * MymissionInfo entries. It is filled through plain setters and read back through getters, with no
 * conversion and no defaults.
 */
package com.velmevex.carsunion.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object walks into list0 and list1, so the lists set here must be
 * Serializable implementations such as ArrayList; MymissionInfo itself is Serializable.
 */
public class Mymission implements Serializable {

	private String account;
	private String busstate;
	private String cname;
	private String companyname;
	private String currentuserid;
	/**
	 * flag is kept as a String, and no method here reads or checks it.
	 */
	private String flag;
	/**
	 * The getters return these lists themselves, not copies, and they return null if the setter
	 * was never called.
	 */
	private List<MymissionInfo> list0;
	private List<MymissionInfo> list1;
	private String ownercode;
	private String platenum;
	private String productionline;

	public String getPlatenum() {
		return platenum;
	}

	public void setPlatenum(String platenum) {
		this.platenum = platenum;
	}

	public String getOwnercode() {
		return ownercode;
	}

	public void setOwnercode(String ownercode) {
		this.ownercode = ownercode;
	}

	public String getProductionline() {
		return productionline;
	}

	public void setProductionline(String productionline) {
		this.productionline = productionline;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getBusstate() {
		return busstate;
	}

	public void setBusstate(String busstate) {
		this.busstate = busstate;
	}

	public List<MymissionInfo> getList0() {
		return list0;
	}

	public void setList0(List<MymissionInfo> list0) {
		this.list0 = list0;
	}

	public List<MymissionInfo> getList1() {
		return list1;
	}

	public void setList1(List<MymissionInfo> list1) {
		this.list1 = list1;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCurrentuserid() {
		return currentuserid;
	}

	public void setCurrentuserid(String currentuserid) {
		this.currentuserid = currentuserid;
	}
}
