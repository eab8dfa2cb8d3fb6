/*
 * Holds a named address whose coordinates arrive as strings and can be turned into a map LatLng.
 */
package com.velmevex.carsunion.model;

import com.amap.api.maps.model.LatLng;

public class BindingPoint {
	
	private String pointname;  // 地址名称
	private String pointx;  //X坐标
	private String pointy;  //Y坐标
	
	public String getPointname() {
		return pointname;
	}
	public void setPointname(String pointname) {
		this.pointname = pointname;
	}
	public String getPointx() {
		return pointx;
	}
	public void setPointx(String pointx) {
		this.pointx = pointx;
	}
	public String getPointy() {
		return pointy;
	}
	public void setPointy(String pointy) {
		this.pointy = pointy;
	}
	public LatLng getLatLng()
	{
		LatLng latLng = null;
		if(pointx!=null && pointy!=null)
		{
			// A non-numeric string throws NumberFormatException; if either coordinate is null the
			// method returns null.
			double lat= Double.valueOf(pointx);
			double lng=Double.valueOf(pointy);
			// The smaller value is taken as latitude, so the axis order in the strings doesn't
			// matter: pointx "116.4" and pointy "39.9" give LatLng(39.9, 116.4).
			if (lat < lng) {
				latLng = new LatLng(lat, lng);
			}
			else {
				latLng = new LatLng(lng, lat);
			}
		}
		return latLng;		
	}
	
	
}
