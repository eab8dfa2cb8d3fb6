/*
 * Holds one area coordinate pair as two doubles, longitude and latitude, both 0.0 until set.
 */
package com.velmevex.carsunion.model;

public class AreaPoint {
	
	private double arealon;// 经度
	private double arealan;// 纬度
	
	public double getArealon() {
		return arealon;
	}
	public void setArealon(double arealon) {
		this.arealon = arealon;
	}
	public double getArealan() {
		return arealan;
	}
	public void setArealan(double arealan) {
		this.arealan = arealan;
	}
	
	
}
