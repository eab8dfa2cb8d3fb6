/*
 * Bean grouping a point with its start point, coordinate values, totals, a Car list, an AreaPoint
 * list and a CarWeight list. Every accessor reads or writes its field directly except getWeights,
 * which returns an empty list in place of null so callers can iterate without a null check.
 */
package com.velmevex.carsunion.model;

import com.velmevex.carsunion.bean.Car;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Sate and Mymission it does not implement Serializable, so it cannot be put into an Intent
 * extra as a Serializable.
 */
public class PointCar {
	private int pointid;
	private String pointname;
	private int startpid;
	private String startpname;
	/**
	 * The primitive doubles default to 0.0 when never set, so a missing value cannot be told apart
	 * from a real zero.
	 */
	private double pdimx;
	private double pdimy;
	private int cuserid;
	private double sdimx;
	private double sdimy;
	/**
	 * totalweight and totalplanweight are plain stored numbers; nothing here computes them from
	 * cars or weights.
	 */
	private double totalweight;
	private double totalplanweight;
	private List<Car> cars;
	private List<AreaPoint> areapoints;
	private int pid;
	/**
	 * These three Strings start empty rather than null, but their setters accept null and store
	 * it.
	 */
	private String cusername = "";
	private String startdate = "";
	private String enddate = "";
	private List<CarWeight> weights;

	public int getPointid() {
		return pointid;
	}

	public void setPointid(int pointid) {
		this.pointid = pointid;
	}

	public String getPointname() {
		return pointname;
	}

	public void setPointname(String pointname) {
		this.pointname = pointname;
	}

	public int getStartpid() {
		return startpid;
	}

	public void setStartpid(int startpid) {
		this.startpid = startpid;
	}

	public String getStartpname() {
		return startpname;
	}

	public void setStartpname(String startpname) {
		this.startpname = startpname;
	}

	public double getPdimx() {
		return pdimx;
	}

	public void setPdimx(double pdimx) {
		this.pdimx = pdimx;
	}

	public double getPdimy() {
		return pdimy;
	}

	public void setPdimy(double pdimy) {
		this.pdimy = pdimy;
	}

	public int getCuserid() {
		return cuserid;
	}

	public void setCuserid(int cuserid) {
		this.cuserid = cuserid;
	}

	public double getSdimx() {
		return sdimx;
	}

	public void setSdimx(double sdimx) {
		this.sdimx = sdimx;
	}

	public double getSdimy() {
		return sdimy;
	}

	public void setSdimy(double sdimy) {
		this.sdimy = sdimy;
	}

	public double getTotalweight() {
		return totalweight;
	}

	public void setTotalweight(double totalweight) {
		this.totalweight = totalweight;
	}

	public double getTotalplanweight() {
		return totalplanweight;
	}

	public void setTotalplanweight(double totalplanweight) {
		this.totalplanweight = totalplanweight;
	}

	public List<Car> getCars() {
		return cars;
	}

	public void setCars(List<Car> cars) {
		this.cars = cars;
	}

	public List<AreaPoint> getAreapoints() {
		return areapoints;
	}

	public void setAreapoints(List<AreaPoint> areapoints) {
		this.areapoints = areapoints;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getCusername() {
		return cusername;
	}

	public void setCusername(String cusername) {
		this.cusername = cusername;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public List<CarWeight> getWeights() {
		// The substitute list is new on every call and is never stored, so items added to it are
		// lost; call setWeights to keep a list.
		return weights == null ? new ArrayList<CarWeight>() : weights;
	}

	public void setWeights(List<CarWeight> weights) {
		this.weights = weights;
	}

}
