/*
 * A read-only transport record. Both volumes read 0.0 when absent, so a progress ratio
 * totalweight/totalplanweight gives NaN for 0.0/0.0 unless the plan is checked.
 */
package com.velmevex.carsunion.model;

/**
 * 工地运料记录, from platformcs/getWeightsList
 */
public class SateWork {

	private String createtime;
	private String taskid;// 任务单号
	private String sgrade;// 强度
	private double totalweight;// 累计方量
	private double totalplanweight;// 计划方量

	public String getCreatetime() {
		return createtime;
	}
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
