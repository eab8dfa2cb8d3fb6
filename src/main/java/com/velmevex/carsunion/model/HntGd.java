/*
 * A read-only site entry whose numeric fields are primitives. Any field the reply omits reads as
 * 0, which for the coordinates means the point 0,0.
 */
package com.velmevex.carsunion.model;

/**
 * 企业的工地, from platformcs/getSearchPlatformPointList
 */
public class HntGd {

	private int pointid;
	private int startpid;
	private String pointname;// 工地名称
	private double pdimx;// 经度
	private double pdimy;// 纬度

	public int getPointid() {
		return pointid;
	}
	public int getStartpid() {
		return startpid;
	}
	public String getPointname() {
		return pointname;
	}
	public double getPdimx() {
		return pdimx;
	}
	public double getPdimy() {
		return pdimy;
	}
}
