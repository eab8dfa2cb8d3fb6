/*
 * A read-only history line with only String fields, which keeps it serialisable together with the
 * list that holds it. The fixed version id lets it read back while the fields stay compatible.
 */
package com.velmevex.carsunion.model;

import java.io.Serializable;

/**
 * 工地订单历史, element of Sate.orderlist (so Serializable)
 */
public class OrderHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderno;// 订单号
	private String traname;
	private String starttime;
	private String endtime;

	public String getOrderno() {
		return orderno;
	}
	public String getTraname() {
		return traname;
	}
	public String getStarttime() {
		return starttime;
	}
	public String getEndtime() {
		return endtime;
	}
}
