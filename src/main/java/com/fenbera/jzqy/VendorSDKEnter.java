/*
 * Connects the game activity to the QYManager login, payment and role-data SDK, and reports the
 * SDK's results back to the game. Game requests enter through onCall as Handler messages, and the
 * switch in init_Handler runs them. SDK results arrive in mListener, are wrapped in
 * CallBackDataStruct objects and posted through the same Handler; op_callback then serializes each
 * one to mainActivity.sendPlatformCallMsg under an event name. Login needs the SDK to be
 * initialized first, and onLogin stores the platform credentials in static fields that
 * onCall_server_login later appends to the server login URL. m_loginType follows the flow from
 * NONE through SHOW_LOGIN_BOX and LOGINED_PLATFORM to INTO_GAME.
 */
package com.fenbera.jzqy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.velreria.common.AppCommon;
import com.velreria.common.HttpCallBack;
import com.velreria.common.IniFile;
import com.velreria.common.datastruct.CBData_PlatformLogin;
import com.velreria.common.datastruct.CBData_ServerLogin;
import com.velreria.common.datastruct.CallBackDataStruct;
import com.pgame.sdkall.QYManager;
import com.pgame.sdkall.entity.CallbackInfo;
import com.pgame.sdkall.entity.QYPayInfo;
import com.pgame.sdkall.entity.RoleInfos;
import com.pgame.sdkall.entity.SdkInitInfo;
import com.pgame.sdkall.listener.SDKListener;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class VendorSDKEnter 
{
	public static final boolean ACTIVE_SDK = true;
	private static final String APP_ID = "0";
	private static final String APP_KEY = "test";
	public static final String GAME_DATA_TAG = "game_data";
	
	// user info
	private static String USER_TOKEN = "";
	private static String USER_UID = "";
	private static String USER_NAME = "";
	/**
	 * Static, so every instance shares one login state; it holds LoginStateDefine values written
	 * through set_loginType.
	 */
	private static int m_loginType = 0;// 0:未登录  50：渠道登陆中  100：渠道登陆完成  300：用户选择服务器登陆中
	private static String LOG_TAG = "SDK_ENTER";
	
	/**
	 * Static cache of the last pay request; each parse_pay_info replaces it, and it is null after
	 * a parse error, so get_pay_info then returns its defaults.
	 */
	private static IniFile Pay_Item_Info_Cache = null;
	
	/**
	 * These static credentials are written by mListener.onLogin on success and read by
	 * onCall_server_login when it builds the login URL.
	 */
	public static String _platform_user_id = "";
	public static String _platform_id = "";
	public static String _desc = "";
	public static String _timestamp = "";
	public static String _sign = "";
	
	/**
	 * Created once in the constructor; every request, toast, log and callback passes through it,
	 * so all of them run on the thread that owns its Looper.
	 */
	private Handler m_Msg_Handler = null;
	
	private JzqyActivity mainActivity = null;
	
	private Boolean isExitGame = false;
	
	private Boolean _sdkInit = false;// SDK是否初始化
	
	/**
	 * Set by onCall_platform_login when the SDK is not yet ready, and cleared by onInit after it
	 * replays the login.
	 */
	private Boolean _initCallLogin = false;// SDK初始化完成后是否需要调用登录方法
	
	/**
	 * Passed as the notice URL of every payment; it stays empty when the settings lookup throws.
	 */
	private String callbackUrl = "";// 充值成功后回调服务器的地址
	
	/**
	 * The Handler is built before anything else because later calls post through it; the state
	 * starts at NONE.
	 */
	public VendorSDKEnter (JzqyActivity obj)
	{
		this.mainActivity = obj;
		
		init_Handler();
		
		set_loginType(LoginStateDefine.NONE);
		
		try{
			callbackUrl = AppCommon.getInstance().settings.
					getString("app settings",
							"CHARGE_CALLBACK_URL",
							null,
							true);
		}
		catch(Exception e){}
	}
	
	@SuppressLint("HandlerLeak")
	private void init_Handler()
	{
		// A Handler made without a Looper argument binds to the current thread's Looper, so the
		// constructor must run on a thread that has one.
		m_Msg_Handler = new Handler()
						{
							@Override
					        public void handleMessage(Message msg) 
					        {
								switch (msg.what) 
								{
								// call
								case SDKMsgDefine.ON_PLATFORM_LOGIN:
								{// onCall_platform_login
									onCall_platform_login();							
									break;
								}
								case SDKMsgDefine.ON_PLATFORM_LOGOUT:
								{// onCall_platform_logout
									onCall_platform_logout();
									break;
								}
								case SDKMsgDefine.ON_SERVER_LOGIN:
								{// onCall_server_login
									onCall_server_login(msg.obj.toString());
									break;
								}
								case SDKMsgDefine.ON_USER_PAY:
								{// onCall_user_pay
									onCall_user_pay(msg.obj.toString());
									break;
								}
								case SDKMsgDefine.OP_CALLBACK_PLATFORM_LOGIN:
								{// callback_platform_login
									// Every OP_CALLBACK case needs msg.obj to be a
									// CallBackDataStruct, as sendCallBack supplies, because
									// op_callback casts it.
									op_callback("SDK_CALLBACK_PLATFORM_LOGIN", msg.obj);
									break;
								}
								case SDKMsgDefine.OP_CALLBACK_PLATFORM_LOGOUT:
								{// callback_platform_logout
									op_callback("SDK_CALLBACK_PLATFORM_LOGOUT", msg.obj);
									break;
								}
								case SDKMsgDefine.OP_CALLBACK_SERVER_LOGIN:
								{// callback_server_login
									op_callback("SDK_CALLBACK_SERVER_LOGIN", msg.obj);
									break;
								}
								case SDKMsgDefine.OP_CALLBACK_USER_PAY:
								{// callback_user_pay
									op_callback("SDK_CALLBACK_USER_PAY", msg.obj);
									break;
								}
								case SDKMsgDefine.ON_PLATFORM_QUIT:
								{// onCall_platform_quit
									onCall_platform_quit(msg.obj.toString());
									break;
								}
								case SDKMsgDefine.ON_UPLOAD_GAME_DATA:
								{// onCall_upload_game_data
									onCall_upload_game_data(msg.obj.toString());
									break;
								}
								case SDKMsgDefine.OP_CHANGE_ACCOUNT_IN_GAME:
								{// callback_user_change_account
									op_callback("SDK_CALLBACK_CHANGE_ACCOUNT_IN_GAME", msg.obj);
									break;
								}
								case SDKMsgDefine.ON_PLATFORM_SDK_PAY:
								{
									on_platform_sdk_pay(msg.obj.toString());
									break;
								}
								case SDKMsgDefine.ON_UPLOAD_DATA:
								{
									// 上传数据
									onCall_upload_data(msg.obj.toString());
									break;
								}
								// Toasts and logs are routed through the Handler so that HTTP
								// callbacks on other threads can still show a Toast on the
								// Handler's thread.
								case SDKMsgDefine.ON_SHOW_TOAST: 
									on_show_Toast(msg.obj.toString());
									break;
								case SDKMsgDefine.ON_LOG_INFO:
									on_gLog(msg.obj.toString());
									break;
								// Message codes with no case here are dropped without any action.
								default:
									break;
								}
					        }	
						};
	}
	
	///////////////////// other
	
	public void onCall(int msgType, Object message)
	{
		// A null message becomes "" so that the msg.obj.toString() calls in the switch never
		// throw; sendMessage may be called from any thread.
		Message msg = new Message();
		msg.what = msgType;
		msg.obj = message == null ? "" : message;
		
		this.m_Msg_Handler.sendMessage(msg);
	}

	public int get_loginType()
	{
		return this.m_loginType;
	}
	
	public void set_loginType(int loginType)
	{
		this.m_loginType = loginType;
	}
	
	public void init_SDK()
	{
		// initialize the SDK
		SdkInitInfo info = new SdkInitInfo();
		// The outcome comes back in mListener.onInit, where code 0 marks the SDK as ready.
		info.setmCtx(this.mainActivity);
		QYManager.getInstace().init(info, this.mListener);
	}
	
	/**
	 * 登陆SDK平台
	 */
	public void onCall_platform_login()
	{
		// If the SDK is not initialized yet, remember the request and start init. onInit runs the
		// login once init reports success.
		if(_sdkInit == false)
		{
			_initCallLogin = true;
			init_SDK();
			return;
		}
		QYManager.getInstace().login();
		// The state is set as soon as the login box is requested; onLogin moves it to
		// LOGINED_PLATFORM only when it succeeds.
		set_loginType(LoginStateDefine.SHOW_LOGIN_BOX);
	}
	
	public void onCall_platform_logout()
	{
		// The result arrives in mListener.onLogout, which resets the state and reports only for
		// code 0.
		QYManager.getInstace().logout();
	}
	
	public void onCall_server_login(String loginUrl)
	{
		//执行用户选择服务器登陆
		if((loginUrl.isEmpty()) || (loginUrl.length() == 1))
		{
			// An empty or one-character URL is rejected here, so no request is sent and no
			// server-login callback is reported.
			this.show_toast("登录服务器异常，请重新选择服务器");
			return;
		}
		
		// loginUrl must already carry a query string, because every parameter is appended with
		// '&'. For example, "<url>?sid=3" becomes
		// "<url>?sid=3&username=<uid>&platformId=<id>&timestamp=<ts>&sign=<sign>".
		String urlString = String.format("%s" + "&username=%s" 
				+ "&platformId=%s" + "&timestamp=%s" + "&sign=%s",
				loginUrl, USER_UID, _platform_id, _timestamp, _sign);
		this.mainActivity.log_u3d(urlString);
		// The HTTP retCode becomes the state and the raw response the message of the server-login
		// callback, and this is posted whatever the outcome.
		AppCommon.getInstance().httpThread.sendRequest(
				urlString,
				null,
				new HttpCallBack(){
					@Override
					public void onResponse(
							int retCode, String response) 
					{
						callback_server_login(retCode, response);
					}});
	}

	private static void parse_pay_info(String pay_info)
	{
		try {
			// A fresh IniFile is built for each pay request, so fields from an earlier order never
			// leak into this one.
			Pay_Item_Info_Cache = new IniFile();
			Pay_Item_Info_Cache.open_string(pay_info);
		} catch (IOException e) {
			e.printStackTrace();
			Pay_Item_Info_Cache = null;
		}
	}
	
	private static String get_pay_info(String key, String default_str)
	{
		// Keys are read from the "pay_item" section; a missing key or an absent cache both give
		// default_str.
		if(Pay_Item_Info_Cache != null)
			return Pay_Item_Info_Cache.getString("pay_item", key, default_str);
		
		return default_str;
	}
	
	@SuppressWarnings("unused")
	private static void clear_pay_info()
	{
		Pay_Item_Info_Cache = null;
	}
	
	public void onCall_user_pay(String pay_info)
	{
		try {
			parse_pay_info(pay_info);
			
			String orderId = get_pay_info("order_id", "0");
			String productId = get_pay_info("good_id", "0");
			String productName = get_pay_info("good_name", "0");
			String productDesc = get_pay_info("good_desc", "0");
			String price_str = get_pay_info("good_price", "0");
			// The price is parsed as a float and then truncated, so "6.8" becomes 6.8f and then 6,
			// and "abc" throws.
			int price = Float.valueOf(price_str).intValue();
			String count_str = get_pay_info("good_count", "0");
			// Parsing "2.0" or an empty value throws NumberFormatException; the catch below logs
			// it and no pay callback is sent.
			int count = Integer.valueOf(count_str).intValue();
			String role_name = get_pay_info("nick_name", "");// 角色昵称
			String role_id = get_pay_info("player_id", "");// 角色id
			
			QYPayInfo payInfo = new QYPayInfo();
			payInfo.setCpOrderId(orderId); // 自定义订单号
			payInfo.setRoleId(role_id);
			payInfo.setRoleName(role_name);
			// The same order id serves as the CP order id, the callback string and the extra
			// string, so the server notice can match it.
			payInfo.setCallBackStr(orderId);
			payInfo.setPayType(1);
			payInfo.setMoney(price); // 订单金额
			payInfo.setNoticeUrl(callbackUrl); // 充值成功后服务器回调地址
			payInfo.setProductName(productName); // 游戏内商品名称
			payInfo.setRate(10); 
			payInfo.setGameGold("元宝");
			payInfo.setExStr(orderId);
			
			// The result comes back in mListener.onPay, and only code 0 is reported, as SUCCESS.
			QYManager.getInstace().pay(payInfo);
		} 
		catch (Exception ex) 
		{ 
			gLog(ex.getMessage());
			return; 
		}
	}
	
	public void Request_Order_ID_And_Pay(String urlString, HashMap reqParams)
	{
		AppCommon.getInstance().httpThread.sendRequest(
				urlString,
				null,
				new HttpCallBack(){
					@Override
					public void onResponse(
							int retCode, String response) 
					{
						// A successful, non-empty response is posted as ON_PLATFORM_SDK_PAY so its
						// JSON is parsed on the Handler thread; any other case shows a toast and
						// reports FAIL.
						if(retCode == OperaStateDefine.HTTP_REQUEST_SUCCESS && response != null && !response.equals("")){
							Message msg = new Message();
							msg.what = SDKMsgDefine.ON_PLATFORM_SDK_PAY;
							msg.obj = response;
							m_Msg_Handler.sendMessage(msg);
							return;
						}
						show_toast("购买失败！");
						callback_user_pay(OperaStateDefine.FAIL);
					}});
	}
	
	private void on_platform_sdk_pay(String orderInfo)
	{
		try
		{
			JSONObject obj = new JSONObject(orderInfo);
			int code = obj.getInt("retcode");
			// Any retcode other than 1 reports pay state -1. A JSON error is logged and reports -1
			// too.
			if(code == 1){
				String order = obj.getString("order");
				String purchaseToken = obj.getString("token");
			}
			else{
				this.show_toast("购买失败！");
				callback_user_pay(OperaStateDefine.FAIL);
			}
		}
		catch(Exception ex){on_gLog(ex.getMessage()); callback_user_pay(OperaStateDefine.FAIL);}
	}
	
	/**
	 * Every field comes from the game_data section, and a missing key falls back to the default
	 * shown, such as "无帮派" for the guild or "1" for VIP.
	 */
	private void upload_player_data(IniFile pInfo)
	{
		// player_id , nick_name , level , server_name , server_id ,
		// create_player_time , guild_name , vip_level , money , scene_id
		
		String player_id = pInfo.getString(
				GAME_DATA_TAG, "player_id", "");
		String nick_name = pInfo.getString(
				GAME_DATA_TAG, "nick_name", "");
		String level = pInfo.getString(
				GAME_DATA_TAG, "level", "");
		String server_name = pInfo.getString(
				GAME_DATA_TAG, "server_name", "");
		String server_id = pInfo.getString(
				GAME_DATA_TAG, "server_id", "");
		String player_ct_time = pInfo.getString(
				GAME_DATA_TAG, "create_player_time", "");
		String guild_name = pInfo.getString(
				GAME_DATA_TAG, "guild_name", "无帮派");
		String vip_level = pInfo.getString(
				GAME_DATA_TAG, "vip_level", "1");
		String yuanbao = pInfo.getString(
				GAME_DATA_TAG, "money", "0");
		String scene_id = pInfo.getString(
				GAME_DATA_TAG, "scene_id", "");
		
		
		// 设置上传的数据的类型
		int reason = 0;
		// The scene maps to the info type: createRole gives 0, enterServer 1 and levelUp 2; any
		// other scene also gives 0.
		if(scene_id.equals("createRole")){
			//createRole
			reason = 0;
		}
		else if(scene_id.equals("enterServer")){
			//enterServer
			reason = 1;
		}
		else if(scene_id.equals("levelUp")){
			//levelUp
			reason = 2;
		}
		
		RoleInfos roleInfo = new RoleInfos();
		
		roleInfo.setInfoType(reason);
		roleInfo.setRoleName(nick_name);
		roleInfo.setRoleId(player_id);
		roleInfo.setRoleLevel(level);
		roleInfo.setServerId(server_id);
		roleInfo.setServerName(server_name);
		roleInfo.setCreateRoleTime(player_ct_time);
		// Current time in whole seconds as a string; for example, 12345678 ms becomes "12345".
		roleInfo.setRoleUpLevelTime(System.currentTimeMillis()/1000+"");
		roleInfo.setPartyName(guild_name);
		roleInfo.setVip(vip_level);
		roleInfo.setBalance(yuanbao);
		
		QYManager.getInstace().sdkRoleInfo(roleInfo);
	}
	
	private void upload_gift_data(IniFile pInfo)
	{
		String gift_code = pInfo.getString(
				GAME_DATA_TAG, "gift_code", "");
	}
	
	/**
	 * The type key picks the handler; an unknown type is ignored, and a parse failure is only
	 * logged.
	 */
	public void onCall_upload_data(String game_data)
	{
		try{
			IniFile profileInfo = new IniFile();
			profileInfo.open_string(game_data);
			
			String type = profileInfo.getString(
					GAME_DATA_TAG, "type", "");
			
			if(type.equals("player_data")){
				// player data is uploaded through onCall_upload_game_data
			}
			else if(type.equals("gift_data")){
				upload_gift_data(profileInfo);
			}
		}
		catch(Exception ex){ on_gLog(ex.getMessage());}
	}
	
	public void onCall_upload_game_data(String game_data)
	{
		try {
			IniFile profileInfo = new IniFile();
			profileInfo.open_string(game_data);
			
			// INTO_GAME is set only after the data parsed; if open_string throws, the login state
			// is unchanged.
			set_loginType(LoginStateDefine.INTO_GAME);
			upload_player_data(profileInfo);
		} catch (Exception ex) {
			on_gLog(ex.getMessage());
		}
	}
	
	// reset game
	public void on_game_reset()
	{
		mainActivity.sendGameReset();
	}
	
	
	/////sdk others
	public void onPause()
	{
		QYManager.getInstace().onPause(this.mainActivity);
	}
	
	public void onResume()
	{
		QYManager.getInstace().onResume(this.mainActivity);
	}
	
	public void onDestroy()
	{
		QYManager.getInstace().sdkDestroy();
	}
	
	public void onStart()
	{
		QYManager.getInstace().onStart(this.mainActivity);
	}
	
	public void onStop()
	{
		QYManager.getInstace().onStop(mainActivity);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		QYManager.getInstace().onActivityResult(mainActivity, 
				requestCode, resultCode, data);
	}
	
	public void onNewIntent(Intent intent)
	{
		QYManager.getInstace().onNewIntent(mainActivity, intent);
	}
	
	public void onCall_platform_quit(String state)
	{
		// The activity is told first, then sdkExit runs; the SDK's answer arrives in
		// mListener.onExit.
		this.mainActivity.onQuit(state);
		
		QYManager.getInstace().sdkExit();
	}
	
	///////////////////////////////////
	
	public void onCall_server_list(String json_address)
	{
	}
	
	/**
	 * Posts rather than showing directly, so it can be called from any thread.
	 */
	public void show_toast(String msg)
	{
		onCall(SDKMsgDefine.ON_SHOW_TOAST, msg);
	}
	public void on_show_Toast(String message){
		Log.i(LOG_TAG, message);
		// The text is logged and also shown as a long Toast.
		Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
	}
	
	public void gLog(String msg)
	{
		onCall(SDKMsgDefine.ON_LOG_INFO, msg);
	}
	
	public void on_gLog(String message){
		Log.i(LOG_TAG, message);
		// Each log line is written to logcat and passed to the game side as well.
		mainActivity.log_u3d(message);
	}
	
	/**
	 * The message code decides the event name that op_callback uses, for example
	 * OP_CALLBACK_USER_PAY becomes SDK_CALLBACK_USER_PAY.
	 */
	public void sendCallBack(int msg_code, CallBackDataStruct callBack_data)
	{
		onCall(msg_code, callBack_data);
	}	
	
	public void op_callback(String event_type, Object args)
	{
		// Any object that is not a CallBackDataStruct throws ClassCastException here.
		mainActivity.sendPlatformCallMsg(event_type, 
				((CallBackDataStruct)args).serialize());
	}
	
	private void callback_platform_login(int state, String user_name)
	{
		CBData_PlatformLogin login_data = new CBData_PlatformLogin();
		
		login_data.setState(state);
		login_data.setUserName(user_name);
		
		callback_platform_login(login_data);
	}
	
	private void callback_platform_login(CBData_PlatformLogin login_data)
	{
		sendCallBack(SDKMsgDefine.OP_CALLBACK_PLATFORM_LOGIN, login_data);
	}
	
	private void callback_platform_logout(int state, String user_id)
	{
		// Logout data reuses the login data class, with the user id carried in the message field.
		CallBackDataStruct logout_data = new CBData_PlatformLogin();
		
		logout_data.setState(state);
		logout_data.setMsg(user_id);
		
		callback_platform_logout(logout_data);
	}
	
	private void callback_platform_logout(CallBackDataStruct logout_data)
	{
		sendCallBack(SDKMsgDefine.OP_CALLBACK_PLATFORM_LOGOUT, logout_data);
	}
	
	private void callback_server_login(int state, String api_msg)
	{
		CBData_ServerLogin servLoginData = new CBData_ServerLogin();
		
		servLoginData.setState(state);
		servLoginData.setRequestMsg(api_msg);
		
		callback_server_login(servLoginData);
	}
	
	private void callback_server_login(CBData_ServerLogin servLoginData)
	{
		sendCallBack(SDKMsgDefine.OP_CALLBACK_SERVER_LOGIN, servLoginData);
	}
	
	private void callback_user_pay(int state)
	{
		// Pay data sets only the state; the game gets no order details.
		CallBackDataStruct pay_data = new CBData_PlatformLogin();
		
		pay_data.setState(state);
				
		callback_user_pay(pay_data);
	}
	
	private void callback_user_pay(CallBackDataStruct pay_data)
	{
		sendCallBack(SDKMsgDefine.OP_CALLBACK_USER_PAY, pay_data);
	}
	
	private void callback_user_change_account(int state, String user_name)
	{
		CBData_PlatformLogin login_data = new CBData_PlatformLogin();
		
		login_data.setState(state);
		login_data.setUserName(user_name);
		
		callback_user_change_account(login_data);
	}
	
	private void callback_user_change_account(CBData_PlatformLogin login_data)
	{
		// The game side receives this as SDK_CALLBACK_CHANGE_ACCOUNT_IN_GAME.
		sendCallBack(SDKMsgDefine.OP_CHANGE_ACCOUNT_IN_GAME, login_data);
	}

	// sdk listener
	SDKListener mListener=new SDKListener() {

		
		@Override
		public void onLogin(Object jsonObj, int code) {
			// Code 0 is success, and only then is jsonObj cast to CallbackInfo; any other code
			// prints a line, sends no callback and leaves the state at SHOW_LOGIN_BOX.
			if(code == 0){
				// CallbackInfo
				CallbackInfo info = (CallbackInfo)jsonObj;
				
				String userId = info.userId;
				String platform_user_id = info.platformUserId;
				String platformId = info.platfromId;
				String desc = info.desc;
				String timestamp = info.timestamp;
				String sign = info.sign;
				
				Log.i("kk","登陆结果userId:"+userId+
						"|platformUserId:"+platform_user_id+
						"|platfromId:"+platformId+
						"|desc:"+desc+
						"|timestamp:"+timestamp);
				set_loginType(LoginStateDefine.LOGINED_PLATFORM);
				
				// The credentials are stored before the callback is posted, so a server login
				// started in response already sees them; the user id also serves as the user name.
				USER_UID = userId;
				USER_NAME = userId;
				_platform_user_id = platform_user_id;
				_platform_id = platformId;
				_desc = desc;
				_timestamp = timestamp;
				_sign = sign;
				
				callback_platform_login(OperaStateDefine.SUCCESS, USER_NAME);
			}else{
				System.out.println("yjly_msg:onCall_platform_login:fail");
			}
		}
		
		@Override
		public void onLogout(int code) {
			// Non-zero codes are ignored, so both the state and the game side stay logged in.
			if(code == 0){
				set_loginType(LoginStateDefine.NONE);
				
				callback_platform_logout(OperaStateDefine.SUCCESS, "");
			}
		}
		
		@Override
		public void onInit(int code) {
			if(code == 0){
				_sdkInit = true;
				// Clear the flag before calling login again. With _sdkInit now true, that call
				// skips init and does not come back here, so the pending login runs once.
				if(_initCallLogin == true){
					_initCallLogin = false;
					onCall_platform_login();
				}
			}
			else{
				// On failure _initCallLogin stays set, so the next onCall_platform_login starts
				// init again and the login is replayed once init succeeds.
				_sdkInit = false;
			}
		}
		
		@Override
		public void onPay(int code) 
		{
			// 0 支付成功
			if(code == 0){
				callback_user_pay(OperaStateDefine.SUCCESS);
			}
		}
		
		@Override
		public void onExit(int code) {
			if(code == 0){
				// After the quit callback is posted, the SDK is destroyed and killProcess ends
				// this app's own process.
				isExitGame = true;
				set_loginType(LoginStateDefine.NONE);
				
				CallBackDataStruct exit_data = new CBData_PlatformLogin();
				
				exit_data.setState(OperaStateDefine.SUCCESS);
				exit_data.setMsg("");
				
				sendCallBack(SDKMsgDefine.OP_PLATFORM_QUIT, exit_data);
				
				QYManager.getInstace().sdkDestroy();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	};


}
