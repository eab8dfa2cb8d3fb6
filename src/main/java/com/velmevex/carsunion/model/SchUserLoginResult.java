/*
 * A read-only login reply. Resultcode is compared as the string "1", and id counts only in that
 * case.
 */
package com.velmevex.carsunion.model;

/**
 * 订单管理(调度)账号登录结果, from scheduleusercs/schUserLogin; resultcode "1" = ok, id = cuserid
 */
public class SchUserLoginResult {

	private String resultcode;
	private String id;
	private String msg;

	public String getResultcode() {
		return resultcode;
	}
	public String getId() {
		return id;
	}
	public String getMsg() {
		return msg;
	}
}
