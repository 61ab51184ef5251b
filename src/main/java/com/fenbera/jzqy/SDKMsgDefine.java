/*
 * Integer message IDs that VendorSDKEnter.onCall receives, either from JzqyActivity's SDK hooks or
 * from the broadcast "type" extra. All the values are distinct. IDs 1000 and above are custom
 * messages. OPEN_TEST is 0, the same value the broadcast receiver uses for a missing extra, so it
 * cannot be sent by broadcast.
 */
package com.fenbera.jzqy;

class SDKMsgDefine
{
	static final public int OPEN_TEST = 0;
	static final public int ON_PLATFORM_LOGIN = 1;	//平台登陆
	static final public int ON_PLATFORM_LOGOUT = 2; //平台注销
	static final public int ON_SERVER_LOGIN = 3;	//向服务器发出登陆
	static final public int ON_USER_PAY = 4; 	// 用户付款 -- 请求
	static final public int ON_PLATFORM_SDK_PAY = 13; // 平台SDK付款 -- 返回
	static final public int ON_UPLOAD_DATA = 14;	//上传数据给第三方SDK
	
	static final public int OP_CALLBACK_PLATFORM_LOGIN = 5; //平台登陆回调
	static final public int OP_CALLBACK_PLATFORM_LOGOUT = 6; //平台注销回调
	static final public int OP_CALLBACK_SERVER_LOGIN = 7; //服务器登陆回调
	static final public int OP_CALLBACK_USER_PAY = 8; //付款回调
	
	static final public int ON_PLATFORM_QUIT = 9;	//平台退出(登陆与SDK)
	static final public int OP_PLATFORM_QUIT = 15;	//平台的关闭按钮被点击
	
	static final public int ON_UPLOAD_GAME_DATA = 10; //上传游戏数据给平台

	static final public int OP_CHANGE_ACCOUNT_IN_GAME = 12; //游戏内切换账号
	
	static final public int ON_GAME_RESTART = 11;//服务器上传的数据，点击channel选择后的确定按钮后执行
	
	static final public int ON_GAME_QUIT = 16; //游戏退出回调
	
	//以下为自定义msg
	static final public int ON_LOG_INFO = 1001;		//服务器上传的日志信息，IOS接收
	static final public int ON_SHOW_TOAST = 1000;
}
