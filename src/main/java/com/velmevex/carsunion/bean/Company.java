/*
 * Groups a company's id and name with the list of cars under it, plus a display-selection flag.
 * The id and the name are each held in two fields under two spellings. Each setter writes both
 * fields, so either getter returns the last value set. getCars stamps the company's id and name
 * onto every car each time the list is read.
 */
package com.velmevex.carsunion.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Company implements Serializable{
    private String companyid;//公司id
    private String companyname;//公司名字
    private String companyID;//公司id
    private String companyName;//公司名字
    private List<Car> cars;//该公司下所有车
    private boolean isChecked = true;//是否展示该车

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
        this.companyID = companyid;
    }

    public String getCompanyname() {
        return companyName;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
        this.companyName = companyname;
    }

    public List<Car> getCars() {
        // With no list set, a fresh empty list is returned but not stored, so adding to it does
        // not reach this company.
        if (cars == null) return new ArrayList<>();
        // Overwrites each car's company fields with this company's current values on every call.
        // Cars read through here therefore carry the owning company's id and name even if they
        // held other values.
        for (Car car : cars) {
            car.setCompanyid(companyID);
            car.setCompanyname(companyName);
        }
        return cars;
    }

    public void setCars(List<Car> cars) {
        this.cars = cars;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
        this.companyid = companyID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
        this.companyname = companyName;
    }
}
