/*
 * A read-only location record of a nearby user or team member. Coordinates, distance and upload
 * time stay strings as sent, so a map or list must parse userlat and userlon itself and handle
 * null or unparsable values.
 */
package com.velmevex.carsunion.model;

/**
 * 周边用户(或组团队员)的位置, from ulocationcs/getUserLocation, teamtravelcs/getMemberLocation
 */
public class NearFriend {

	private String userid;
	private String account;
	private String name;
	private String userheadimage;
	private String userlat;
	private String userlon;
	private String uploadtime;
	private String flag;// 1 好友, 0 等待验证, 2 非好友
	private String distance;// 米

	public String getUserid() {
		return userid;
	}
	public String getAccount() {
		return account;
	}
	public String getName() {
		return name;
	}
	public String getUserheadimage() {
		return userheadimage;
	}
	public String getUserlat() {
		return userlat;
	}
	public String getUserlon() {
		return userlon;
	}
	public String getUploadtime() {
		return uploadtime;
	}
	public String getFlag() {
		return flag;
	}
	public String getDistance() {
		return distance;
	}
}
