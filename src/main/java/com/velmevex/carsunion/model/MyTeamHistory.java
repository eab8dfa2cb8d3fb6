/*
 * A serializable team trip record that is passed whole between screens. Only teamid, endflag, flag
 * and ishost have setters, so only they can change after loading; the rest come solely from
 * deserialisation. Deslat and deslon stay strings.
 */
package com.velmevex.carsunion.model;

import java.io.Serializable;

/**
 * A team trip as the team-travel screens list and edit it.
 */
public class MyTeamHistory implements Serializable {

	/**
	 * Fixed at 1, so a serialised trip reads back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String teamid;
	private String teamno;
	private String title;
	private String introduction;
	private String destination;
	private String deslat;
	private String deslon;
	private String starttime;
	private String endtime;
	private String createtime;
	private String endflag;// 1 进行中, 0 已结束
	private String flag;// 入队状态
	private String userid;// 发起人
	private String name;
	private String userheadimage;
	/**
	 * Count and distance are ints, so an absent value reads 0, while absent string fields read
	 * null.
	 */
	private int count;// 人数
	private int distance;// 米
	private boolean ishost;

	public String getTeamid() {
		return teamid;
	}
	public void setTeamid(String teamid) {
		this.teamid = teamid;
	}
	public String getTeamno() {
		return teamno;
	}
	public String getTitle() {
		return title;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getDestination() {
		return destination;
	}
	public String getDeslat() {
		return deslat;
	}
	public String getDeslon() {
		return deslon;
	}
	public String getStarttime() {
		return starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public String getCreatetime() {
		return createtime;
	}
	public String getEndflag() {
		return endflag;
	}
	public void setEndflag(String endflag) {
		this.endflag = endflag;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getUserid() {
		return userid;
	}
	public String getName() {
		return name;
	}
	public String getUserheadimage() {
		return userheadimage;
	}
	public int getCount() {
		return count;
	}
	public int getDistance() {
		return distance;
	}
	public boolean isIshost() {
		return ishost;
	}
	public void setIshost(boolean ishost) {
		this.ishost = ishost;
	}
}
