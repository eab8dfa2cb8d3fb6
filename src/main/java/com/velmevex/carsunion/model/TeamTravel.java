/*
 * A read-only invitation or join-request message. MsgType is an int, so a missing value reads 0
 * and falls into the non-invitation case; endflag stays a string compared with "1".
 */
package com.velmevex.carsunion.model;

/**
 * 组团邀请或入队申请消息
 */
public class TeamTravel {

	private String teamid;
	private String title;
	private String starttime;
	private String endtime;
	private String endflag;// 1 进行中
	private int msgType;// 1 邀请, 其他 申请
	private String name;
	private String userid;
	private String memberid;

	public String getTeamid() {
		return teamid;
	}
	public String getTitle() {
		return title;
	}
	public String getStarttime() {
		return starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public String getEndflag() {
		return endflag;
	}
	public int getMsgType() {
		return msgType;
	}
	public String getName() {
		return name;
	}
	public String getUserid() {
		return userid;
	}
	public String getMemberid() {
		return memberid;
	}
}
