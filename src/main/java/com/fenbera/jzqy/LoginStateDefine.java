package com.fenbera.jzqy;

/**
 * Login progress values; SHOW_LOGIN_BOX (50) sits between LOGINED_IDLE and LOGINED_PLATFORM.
 */
class LoginStateDefine
{
	public static final int NONE = 0;			//	未登陆SDK
	public static final int LOGINED_IDLE = 1;
	public static final int LOGINED_PLATFORM = 100;	//已登陆平台以及SDK
	public static final int LOGINED_SERVER = 200;	//已登陆服务器
	public static final int SHOW_LOGIN_BOX = 50;	//显示注册与登陆页面
	public static final int INTO_GAME = 300;		//已进入游戏
}
