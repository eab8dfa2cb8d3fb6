/*
 * A read-only service order record. Billtype, traid and pid are ints, so values missing from the
 * reply read 0, which matches none of the listed codes; missing text fields read null.
 */
package com.velmevex.carsunion.model;

/**
 * 工地服务订单, from pointordercs/getPointorderInfo
 */
public class Order {

	private String orderno;
	private int billtype;// 1 公司, 2 个人
	private int traid;// 1/2/3 年
	private String billtitle;
	private String linkman;
	private String linktel;
	private String billaddress;
	private String cusername;
	private String pointname;
	private int pid;

	public String getOrderno() {
		return orderno;
	}
	public int getBilltype() {
		return billtype;
	}
	public int getTraid() {
		return traid;
	}
	public String getBilltitle() {
		return billtitle;
	}
	public String getLinkman() {
		return linkman;
	}
	public String getLinktel() {
		return linktel;
	}
	public String getBilladdress() {
		return billaddress;
	}
	public String getCusername() {
		return cusername;
	}
	public String getPointname() {
		return pointname;
	}
	public int getPid() {
		return pid;
	}
}
