/*
 * Unity-facing activity that bridges game calls to the shared services in AppCommon: it sends
 * checkpoints, HTTP requests and voice-record calls, and answers Unity with system, device and
 * permission state. Messages to Unity go to the CMainwork object's Activity_Msg_Receiver as
 * "event;payload". initialize must run after AppCommon.onCreate, since it copies the shared
 * settings and HTTP thread. onStart registers the battery receiver and network monitor that
 * onGetSystemInfo reads, and onStop unregisters the battery receiver; the write-settings grant is
 * tracked on the brightness manager.
 */
package com.velreria.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.velreria.common.datastruct.CallBackDataStruct;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.IOException;
import java.util.HashMap;

public class BaseActivity extends UnityPlayerNativeActivity implements IUnityMsgTranslator {

	protected IniFile m_Settings = null;
	private HttpThread httpThread = null;
	private VoiceRecord voiceRecord = null;
	protected boolean haveShowSplashScreen = false;
	protected NetWorkInfo _NetWorkInfo = new NetWorkInfo();
	protected int _BatteryLevel = 100;
	private BroadcastReceiver battery_receiver = null;
	///屏幕亮度管理
	protected ScreenBrightnessMgr _screenBrightnessMgr= null;

	protected int REQUEST_CODE_WRITE_SETTINGS = 0;
	/**
	 * Returns false on any exception, leaving later fields unset; on success it reports checkpoint
	 * "0" with the device info as its func value and player "0".
	 */
	public boolean initialize() {
		try {
			ScreenBrightnessMgr.init(this);//初始化
			_screenBrightnessMgr = ScreenBrightnessMgr.getInstance();
			
			m_Settings = AppCommon.getInstance().settings;
			httpThread = AppCommon.getInstance().httpThread;		

			voiceRecord = new VoiceRecord(this, this);
			sendCheckPoint("0", AppCommon.getInstance().getDeviceInfo(), "0");
			
			NotificationService.startService(this);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public String getDeviceId_2() {
		return AppCommon.getInstance().getDeviceID();
	}

	public void sendCheckPoint(Object obj) {
		sendCheckPoint(obj.toString(), "", "");
	}

	/**
	 * Arguments are reordered into the thread's player, checkpoint, device, func value, crash
	 * order with empty crash info; the thread skips a checkpoint already confirmed or still
	 * queued.
	 */
	public void sendCheckPoint(String CheckPoint, String FuncValue, String PlayerID) {
		AppCommon.getInstance().checkPointThread.sendCheckPoint(PlayerID, CheckPoint, getDeviceId_2(), FuncValue, "");
	}

	protected void sendCheckPointByU3D(String value) {
		// Expects "checkpoint:playerid:funcvalue"; "12:1001:abc" sends checkpoint 12 for player
		// 1001 with func value "abc". Fewer than three fields throws, and a func value containing
		// ':' keeps only its part before that colon.
		String [] arr = value.split(":");
		UnityPlayer.UnitySendMessage("DebugConsole", "LogJava", "sendCheckPointByU3D   " + value );

		sendCheckPoint( arr[0], arr[2], arr[1]);
	}

	public void sendRequest(String url, HashMap Params, HttpCallBack CallBack) {
		httpThread.sendRequest(url, Params, CallBack);
	}

	public void log_u3d(String info )
	{
		System.out.println(info);
		UnityPlayer.UnitySendMessage("DebugConsole", "LogJava", info);
	}

	///发送系统信息到Unity
	public void onGetSystemInfo()
	{
		int networktype = NetWorkInfo.getNetWorkType(this);
		
		int signallevel = 0;
		if (networktype == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifimgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifimgr.getConnectionInfo();
			if (wifiinfo.getBSSID() != null) {
				// Wi-Fi strength is bucketed into six levels, 0 to 5; with no BSSID the device is
				// not associated and reports 0.
				signallevel = WifiManager.calculateSignalLevel(wifiinfo.getRssi(), 6);
			}else{
				signallevel = 0;
			}
		} else if (networktype == 0) {
			// A network type of 0 reports signal -1; any other non-Wi-Fi type takes the mobile
			// signal that _NetWorkInfo tracks after onStart.
			signallevel = -1;
		} else {
			signallevel = _NetWorkInfo.getMobileSignal();
		}

		//临时变量在封装成 类 以方便协议的修改 实现向前兼容
		CallBackDataStruct dataStruct = new CallBackDataStruct();
		dataStruct.setData( "NETWORK_TYPE", NetWorkInfo.getTypeDesc(networktype) );
		dataStruct.setData( "NETWORK_SIGNAL", String.valueOf(signallevel) );
		// _BatteryLevel stays 100 until the first battery broadcast arrives.
		dataStruct.setData( "BATTERY_LEVEL", String.valueOf(_BatteryLevel) );
		onSendToU3D("ON_GET_SYSTEM_INFO", dataStruct.serialize() );
	}
	
	protected void MappingSettingsByU3D(String value) {
		if (value != null && value != "") {
			IniFile _settings = AppCommon.getInstance().settings;
			try {
				// The Unity string is parsed into the shared settings, then reset pushes the
				// rebuilt checkpoint URL to the crash handler and checkpoint thread; already
				// queued checkpoints keep the URLs they were built with.
				_settings.open_string(value);
				AppCommon.getInstance().reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void updateNotification(String value)
	{
		Intent intent = new Intent();
		intent.setAction(NotificationService.NOTIFICATION_DATA_ACTION);
		intent.putExtra("data", value);
		sendBroadcast(intent);
	}
	
	public void onCallVoiceRecord(String funcID, String arg) {
		// funcID must be a decimal integer, otherwise parseInt throws NumberFormatException to the
		// caller.
		voiceRecord.onCall(Integer.parseInt(funcID), arg);
	}
	
	@Override
	public void onSendToU3D(String event_id, String msg) {
		String str_data = event_id + ";" + msg;
		UnityPlayer.UnitySendMessage("CMainwork","Activity_Msg_Receiver", str_data);
	}

	@Override
	public void sendMsgToU3D(String receiver, String method, String msg) {
		UnityPlayer.UnitySendMessage(receiver,method,msg);
	}

	public void onGetDevicesInfo()
	{
		CallBackDataStruct dataStruct = new CallBackDataStruct();
		// The IMEI key carries the generated UUID from AppCommon, not a hardware identifier.
		dataStruct.setData("IMEI", getDeviceId_2());
		onSendToU3D("ON_SET_GLOBAL_VALUE", dataStruct.serialize());
	}

	private void monitorSystemState()
	{
		monitorBatteryState();
		_NetWorkInfo.onCreate(this);
	}
	
	/**
	 * ACTION_BATTERY_CHANGED is sticky, so the current level arrives as soon as the receiver
	 * registers. It is registered at each start and unregistered at each stop.
	 */
	private void monitorBatteryState() {
		battery_receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				int rawlevel = intent.getIntExtra("level", -1);  
		        int scale = intent.getIntExtra("scale", -1);  
		        // Converts to a percentage with integer division; level 45 with scale 50 gives 90.
		        _BatteryLevel = (rawlevel * 100) / scale;
			}
		};
		registerReceiver(battery_receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onStart() {
		super.onStart();

		NotificationService.startService(this);

		monitorSystemState();
		// The flag lives on the activity instance, so the splash shows once per instance although
		// onStart runs on every return to the foreground.
		if (!haveShowSplashScreen) {
			SplashScreenActivity.startSplashScreen(this, 0);
			haveShowSplashScreen = true;
		}
	}

	@Override
	public void onStop()
	{
		NotificationService.stopService(this);
		// Balances the registration made in onStart; each start creates a new receiver, and this
		// removes the latest one.
		unregisterReceiver(battery_receiver);
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		NotificationService.stopService(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		if (httpThread != null) {
			// Stops the HTTP thread shared through AppCommon, not one owned by this activity.
			httpThread.stop();
		}
		super.finish();
	}
	
	public void onQuit(String state) {
		// Brightness is reset for every state; "true" finishes and ends the process, "wait" only
		// shows the toast, and other values do nothing more.
		_screenBrightnessMgr.resetData(this);
		String info = "Press the return key to exit";
		if ("true".equals(state)) {
			finish();
			System.exit(0);
		} else if ("wait".equals(state)) {
			Toast.makeText(this, info, Toast.LENGTH_LONG).show();
		}
	}

	///解放/设定屏幕亮度
	public void setScreenBrightness(String strValue){
		int value = Integer.valueOf(strValue);
		// Zero restores default brightness; any other number, negative included, selects the dark
		// setting, and a non-numeric string throws NumberFormatException.
		if(value == 0){
			//还原屏幕亮度
			_screenBrightnessMgr.onSetData(ScreenBrightnessMgr.ScreenBrightnessEnum.DEFAULT, this,0);
		}else{
			//改变屏幕亮度
			_screenBrightnessMgr.onSetData(ScreenBrightnessMgr.ScreenBrightnessEnum.DARK, this,1);
		}
	}

	//-----Android23權限相關
	///请求改变设置的权限(要在必要的时候调用这个)
    public void RequestWriteSettings(){
    	// From API 23 writing system settings needs a grant the user gives in a settings screen,
    	// and the answer is read in onActivityResult under REQUEST_CODE_WRITE_SETTINGS; older
    	// versions are treated as granted.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                _screenBrightnessMgr.havePermission = false;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);//跳转到修改系统设置权限界面
            } else {
            	_screenBrightnessMgr.havePermission = true;
            }
        }else{
        	_screenBrightnessMgr.havePermission = true;
         }
    }
    //回调
   	@Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           super.onActivityResult(requestCode, resultCode, data);
           if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   // The grant is re-read with canWrite; resultCode is not consulted.
                   if (Settings.System.canWrite(getApplicationContext())){
                	   System.out.println("onActivityResult true");
                	   _screenBrightnessMgr.havePermission = true;
                   }else{
                	   System.out.println("onActivityResult false");
                	   _screenBrightnessMgr.havePermission = false;
                   }
               }
           }
       }
   	//获取當前權限狀態并告知當前的狀態
   	public void GetWersionState(){
		// Sends "NET_EVENT_WRITE_PERMISSION;1" when writing is allowed and ";0" otherwise, to the
		// same receiver as onSendToU3D; below API 23 it always sends 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (Settings.System.canWrite(getApplicationContext())){
            	//当前有写权限
				sendMsgToU3D("CMainwork","Activity_Msg_Receiver", "NET_EVENT_WRITE_PERMISSION" +";" + "1");
           	}else{
           		//当前无写权限
           		sendMsgToU3D("CMainwork","Activity_Msg_Receiver", "NET_EVENT_WRITE_PERMISSION" +";" + "0");
           		
           	}
		}else{
			//低版本默认有写权限
			sendMsgToU3D("CMainwork","Activity_Msg_Receiver", "NET_EVENT_WRITE_PERMISSION" +";" + "1");
		}
   	}
}
