/*
 * A read-only weight entry for one task order. Its totals are primitive doubles, so a value
 * missing from the reply reads 0.0, not null.
 */
package com.velmevex.carsunion.model;

/**
 * 一个任务单的方量, element of PointCar.weights
 */
public class CarWeight {

	private String taskid;
	private String sgrade;
	private double totalweight;
	private double totalplanweight;

	public String getTaskid() {
		return taskid;
	}
	public String getSgrade() {
		return sgrade;
	}
	public double getTotalweight() {
		return totalweight;
	}
	public double getTotalplanweight() {
		return totalplanweight;
	}
}
