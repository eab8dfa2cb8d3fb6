/*
 * Collects app-wide constants: the HTTP server base that other classes append request paths to, a
 * debug switch, special list-item keys, message extension attribute names, broadcast action
 * strings and a queue-data socket endpoint. As static final strings and primitives they are
 * compile-time constants copied into callers, so changing one needs every user recompiled.
 */
package com.velmevex.carsunion;

/**
 * 公用的常量
 */
public class Constant {


	
	
	// ////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////
	// 以下是开发配置
	// ////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////
	
	/** 服务器根目录地址 */
 	public static final String SERVER_PROJECT_URL = "http://203.0.113.10:8030";
	
	
	
	
	
    //调试开关
	public static final boolean IS_DEBUG = true;
	
	
	
	
	
	
	
	
	
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	
	public static final String ACCOUNT_REMOVED = "account_removed";
	//扩展字段
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	
	//广播相关
	//有新消息到来
	public static final String ACTION_NEW_MESSAGE = "com.velmevex.carsunion.chat";
	//显示指定的任务界面
	public static final String ACTION_CONCRETE_MYTASK = "com.velmevex.carsunion.mytask";
	//定位成功后更新界面
	public static final String ACTION_ONLOCATION_CHANGED = "com.velmevex.carsunion.onLocationChanged";


	/* 排队数据服务器Socket */
	public static final String LINEUP_SOCKT_IP = "203.0.113.11";
	/**
	 * Paired with LINEUP_SOCKT_IP; as a TCP port it must stay within 0–65535.
	 */
	public static final int LINEUP_SOCKT_PORT = 8189;

}
