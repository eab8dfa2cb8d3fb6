/*
 * A serializable friend or member record. Setters for id, account, name, head image and relation
 * let a screen build one locally, while userid and flag come only from deserialisation.
 */
package com.velmevex.carsunion.model;

import java.io.Serializable;

/**
 * A friend or team member, passed between screens as the "user" extra.
 */
public class MyUser implements Serializable {

	/**
	 * Fixed at 1, so a serialised user extra reads back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String userid;// 队员的用户ID(teamuserlist)
	private String account;
	private String name;
	private String userheadimage;
	private String flag;// 0 已申请, 1 已是好友
	private String relation;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserheadimage() {
		return userheadimage;
	}
	public void setUserheadimage(String userheadimage) {
		this.userheadimage = userheadimage;
	}
	public String getFlag() {
		return flag;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
}
