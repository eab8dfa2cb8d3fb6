/*
 * A mutable row for the phone-book screen. Display_name and number come from the phone, and the
 * other fields are copied in from the matching server record. Sort_key and first decide where
 * letter-group headers go.
 */
package com.velmevex.carsunion.model;

/**
 * 手机通讯录的一个号码, merged with its ContactInfo
 */
public class ContactMember {

	private String display_name;
	private String number;
	private String sort_key;// 首字母
	/**
	 * This defaults to false and is not derived from sort_key here, so it must be recomputed
	 * whenever the list order changes.
	 */
	private boolean first;// 本字母组的第一个
	private String name;
	private String account;
	private String flag;
	private String image;
	private String userid;

	public String getDisplay_name() {
		return display_name;
	}
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getSort_key() {
		return sort_key;
	}
	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}
	public boolean isFirst() {
		return first;
	}
	public void setFirst(boolean first) {
		this.first = first;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
