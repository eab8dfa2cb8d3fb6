/*
 * Serializable entry held in the Mymission lists, made of fourteen String fields. Each setter
 * stores its value and each getter returns it unchanged.
 */
package com.velmevex.carsunion.model;

import java.io.Serializable;

/**
 * Being Serializable lets it travel inside Mymission when that object is serialized. No
 * serialVersionUID is declared, so the runtime derives one from the class structure, and adding or
 * removing fields changes it.
 */
public class MymissionInfo implements Serializable {

	private String buslicplate;
	private String busstate;
	private String companyname;
	/**
	 * distance, speed and weight are Strings like every other field here, so callers must parse
	 * them before doing any arithmetic.
	 */
	private String distance;
	/**
	 * lan, lon, plan and plon are stored exactly as received, with no validation or conversion.
	 */
	private String lan;
	private String lon;
	private String ownercode;
	private String plan;
	private String plon;
	private String pointname;
	private String productionline;
	private String scheduleid;
	private String speed;
	private String weight;

	public String getBuslicplate() {
		return buslicplate;
	}

	public void setBuslicplate(String buslicplate) {
		this.buslicplate = buslicplate;
	}

	public String getOwnercode() {
		return ownercode;
	}

	public void setOwnercode(String ownercode) {
		this.ownercode = ownercode;
	}

	public String getProductionline() {
		return productionline;
	}

	public void setProductionline(String productionline) {
		this.productionline = productionline;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getBusstate() {
		return busstate;
	}

	public void setBusstate(String busstate) {
		this.busstate = busstate;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLan() {
		return lan;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getPlan() {
		return plan;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public String getPlon() {
		return plon;
	}

	public void setPlon(String plon) {
		this.plon = plon;
	}

	public String getPointname() {
		return pointname;
	}

	public void setPointname(String pointname) {
		this.pointname = pointname;
	}

	public String getScheduleid() {
		return scheduleid;
	}

	public void setScheduleid(String scheduleid) {
		this.scheduleid = scheduleid;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
