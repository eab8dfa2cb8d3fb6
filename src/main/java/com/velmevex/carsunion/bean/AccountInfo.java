/*
 * Groups a company account's user id and companies, and flattens all their cars into one list on
 * request. resultcode has only a getter, while userid and companys can be set by whoever builds
 * the object.
 */
package com.velmevex.carsunion.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A company (GPS) account: its user id and the companies with their cars. The root screens build
 * it from a user id and a company list, the GPS login returns it with a resultcode.
 */
public class AccountInfo {
    private String resultcode;
    private String userid;
    /**
     * May be null; getCars then returns an empty list.
     */
    private List<Company> companys;

    public String getResultcode() {
        return resultcode;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public List<Company> getCompanys() {
        return companys;
    }

    public void setCompanys(List<Company> companys) {
        this.companys = companys;
    }

    /** The cars of all its companies, the same instances that the companies hold. */
    public List<Car> getCars() {
        // A new list on every call, so adding to it or removing from it leaves the companies
        // unchanged; companies with a null car list are skipped, so lists of 3 cars, 2 cars and
        // null give 5.
        List<Car> cars = new ArrayList<Car>();
        if (companys != null) {
            for (Company company : companys) {
                if (company.getCars() != null) {
                    cars.addAll(company.getCars());
                }
            }
        }
        return cars;
    }
}
