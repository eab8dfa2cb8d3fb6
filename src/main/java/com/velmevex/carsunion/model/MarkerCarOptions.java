/*
 * Pairs a map MarkerOptions with the Car it stands for, plus an on-screen flag.
 */
package com.velmevex.carsunion.model;

import com.velmevex.carsunion.bean.Car;
import com.amap.api.maps.model.MarkerOptions;

public class MarkerCarOptions {
	public MarkerOptions markerOptions;
	public Car car;
	public boolean isInScreen = true ; //true 不处理  ， false 发送点聚合请求
}
