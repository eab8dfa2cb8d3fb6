/*
 * Groups a company's cars under its id and name, with a checked flag that starts as true.
 */
package com.velmevex.carsunion.model;

import com.velmevex.carsunion.bean.Car;
import java.util.ArrayList;
import java.util.List;

public class Company {
	private String companyid;
	private String companyname;
	private List<Car> cars;
	private boolean isChecked = true;
	public String getCompanyid() {
		return companyid;
	}
	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public List<Car> getCars() {
		
		// Each read stamps the current company id and name onto every car. A null list yields a
		// new empty list that is not stored, so adding to it does not change this company.
		if(cars!=null)
		{
			for(Car car : cars)
			{
				car.setCompanyid(companyid);
				car.setCompanyname(companyname);
					
			}
			return cars;
		}		
		return new ArrayList<Car>();
	}
	public void setCars(List<Car> cars) {
		this.cars = cars;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	
}
