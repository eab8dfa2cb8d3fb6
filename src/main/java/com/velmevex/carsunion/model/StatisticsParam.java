/*
 * Parameter holder: the four-argument constructor fills cname, pname, licp and q, while pointname
 * stays null until setPointname is called.
 */
package com.velmevex.carsunion.model;

public class StatisticsParam {
  private String cname;
  private String pname;
  private String licp;
  private String q;
  private String pointname;
/**
 * The no-argument form leaves every field null, to be filled through the setters.
 */
public StatisticsParam(){}
public StatisticsParam(String cname, String pname, String licp, String q){
	this.cname = cname;
	this.pname = pname;
	this.licp = licp;
	this.q = q;
}
public String getCname() {
	return cname;
}
public void setCname(String cname) {
	this.cname = cname;
}
public String getPname() {
	return pname;
}
public void setPname(String pname) {
	this.pname = pname;
}
public String getLicp() {
	return licp;
}
public void setLicp(String licp) {
	this.licp = licp;
}
public String getQ() {
	return q;
}
public void setQ(String q) {
	this.q = q;
}
public String getPointname() {
	return pointname;
}
public void setPointname(String pointname) {
	this.pointname = pointname;
}

}
