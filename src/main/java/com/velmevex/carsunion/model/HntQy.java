/*
 * A read-only company entry. Cuserid is an int, so a reply without it yields 0.
 */
package com.velmevex.carsunion.model;

/**
 * 混凝土企业(工地添加时搜索), from platformcs/getSearchPlatformUserList
 */
public class HntQy {

	private int cuserid;// 企业ID
	private String cusername;// 企业名称

	public int getCuserid() {
		return cuserid;
	}
	public String getCusername() {
		return cusername;
	}
}
