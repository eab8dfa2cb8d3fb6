/*
 * Spinner item pairing a region code with a display name, serializable with a fixed version id.
 */
package com.velmevex.carsunion.model;

import java.io.Serializable;

public class CitySpinnerBean implements Serializable{
	private static final long serialVersionUID = -8371721952403644279L;

	public String code;
	public String name;
	
	public CitySpinnerBean(String code, String name) {
		this.code = code;
		this.name = name;
	}
	public String getCode()
	{
		return code;
	}
	@Override
	public String toString() {
		// The name is trimmed for display; a null name throws NullPointerException here.
		return name.trim();
	}
	
	
	//截掉 “市辖区”、“县”、“全市”、“全省”，去掉“不限”
	public static String toEmptyString(String str)
	{
		// str must be non-null, and only exact matches are blanked, so a value with extra spaces
		// is returned unchanged.
		if(str.equals("不限") || str.equals("市辖区") || str.equals("县") || str.equals("全市") || str.equals("全省"))
			return "";
		else
			return str;
	}
}
