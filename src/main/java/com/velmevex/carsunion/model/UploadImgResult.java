/*
 * A read-only head-image upload reply. Url is relative, so it is joined to a server base, and only
 * when resultcode is "1".
 */
package com.velmevex.carsunion.model;

/**
 * 头像上传结果, from usercs/uploadHeadIcon; resultcode "1" = ok
 */
public class UploadImgResult {

	private String resultcode;
	private String url;// 图片相对路径
	private String msg;

	public String getResultcode() {
		return resultcode;
	}
	public String getUrl() {
		return url;
	}
	public String getMsg() {
		return msg;
	}
}
