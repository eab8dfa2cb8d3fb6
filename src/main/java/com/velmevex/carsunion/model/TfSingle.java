/*
 * Bean for licp, ts, tavg and rq, in which getTavg turns a stored minute count into display text.
 */
package com.velmevex.carsunion.model;

public class TfSingle {
	private String licp;
	private String ts;
	private String tavg;
	private String rq;
	
	public String getLicp() {
		return licp;
	}
	public void setLicp(String licp) {
		this.licp = licp;
	}
	public String getTs() {
		return ts;
	}
	public void setTs(String ts) {
		this.ts = ts;
	}
	public String getTavg() {
		// Example: "135" gives 2小时15分 and "45" gives 45分; null or non-integer text throws
		// NumberFormatException.
		int totaltime_m = Integer.valueOf(this.tavg);
		int h = totaltime_m / 60;
		int f = totaltime_m % 60;	
		return h==0? this.tavg+"分": h+"小时"+f+"分";
	}
	public void setTavg(String tavg) {
		this.tavg = tavg;
	}
	public String getRq() {
		return rq;
	}
	public void setRq(String rq) {
		this.rq = rq;
	}
	
	
}
