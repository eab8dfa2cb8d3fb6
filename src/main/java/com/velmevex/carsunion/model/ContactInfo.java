/*
 * A read-only server record for one phone-book number. Flag is a string code to compare as text,
 * and fields missing from the reply are null.
 */
package com.velmevex.carsunion.model;

/**
 * 通讯录号码在服务器上的用户, from addressbookcs/getUserAddressBook
 */
public class ContactInfo {

	private String account;
	private String name;
	private String flag;// 0 未注册, 1 已是好友, 2 可添加
	private String image;
	private String userid;

	public String getAccount() {
		return account;
	}
	public String getName() {
		return name;
	}
	public String getFlag() {
		return flag;
	}
	public String getImage() {
		return image;
	}
	public String getUserid() {
		return userid;
	}
}
