/*
 * Variant of the Unity bridge activity built on UnityContextActivity: it shares AppCommon's
 * settings, HTTP thread and checkpoint thread and forwards checkpoint, request, notification and
 * voice-record calls the same way, but has no battery, network or brightness handling. initialize
 * must run after AppCommon.onCreate, and messages to Unity use the "event;payload" form on
 * CMainwork.
 */
package com.velreria.common;

import android.content.Intent;
import android.widget.Toast;

import com.velreria.common.datastruct.CallBackDataStruct;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.HashMap;

public class BaseContextActivity extends UnityContextActivity implements IUnityMsgTranslator{
	protected IniFile m_Settings = null;
	private HttpThread httpThread = null;
	private VoiceRecord voiceRecord = null;

	protected boolean haveShowSplashScreen = false;


	public boolean initialize() {
		try {
			m_Settings = AppCommon.getInstance().settings;
			httpThread = AppCommon.getInstance().httpThread;
			voiceRecord = new VoiceRecord(this, this);
			// Reports checkpoint "0" at startup with the device info as func value; any exception
			// makes initialize return false.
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

	public void sendCheckPoint(String CheckPoint, String FuncValue, String PlayerID) {
		AppCommon.getInstance().checkPointThread.sendCheckPoint(PlayerID, CheckPoint, getDeviceId_2(), FuncValue, "");
	}

	protected void sendCheckPointByU3D(String value) {
		//value: checkpoint:playerid:funcvalue
		String [] arr = value.split(":");
		UnityPlayer.UnitySendMessage("DebugConsole", "LogJava", "sendCheckPointByU3D   " + value );

		// "12:1001:abc" becomes checkpoint 12, player 1001, func value "abc"; fewer than three
		// fields throws.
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

	protected void MappingSettingsByU3D(String value) {
		if (value != null && value != "") {
			IniFile _settings = AppCommon.getInstance().settings;
			try {
				// After parsing into the shared settings, reset rebuilds the checkpoint URL for
				// the crash handler and checkpoint thread.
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
		// A non-integer funcID throws NumberFormatException.
		voiceRecord.onCall(Integer.parseInt(funcID), arg);
	}

	///发送消息到U3D
	@Override
	public void onSendToU3D(String event_id, String msg)
	{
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
		// IMEI carries AppCommon's generated UUID.
		dataStruct.setData("IMEI", getDeviceId_2());
		onSendToU3D("ON_SET_GLOBAL_VALUE", dataStruct.serialize());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		NotificationService.startService(this);
		// Shown once per activity instance, not on every onStart.
		if (!haveShowSplashScreen) {
			SplashScreenActivity.startSplashScreen(this, 0);
			haveShowSplashScreen = true;
		}
	}

	@Override
	public void onStop()
	{
		// No receiver is registered in onStart here, so onStop only stops the notification
		// service.
		NotificationService.stopService(this);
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
			// Stops the HTTP thread shared through AppCommon.
			httpThread.stop();
		}
		super.finish();
	}

	public void onQuit(String state) {
		String info = "\u95b8\u612c\u79f5\u7035\u6ec4\u7a09\u951f\u85c9\u258e\u9647\u7efb\u6226\u5d36\u9410\u7334\u62f7\u951f\u4ecb\u5d19\u951f\ufffd";
		// "true" finishes and ends the process, "wait" shows a toast, and any other state does
		// nothing.
		if ("true".equals(state)) {
			finish();
			System.exit(0);
		} else if ("wait".equals(state)) {
			Toast.makeText(this, info, Toast.LENGTH_LONG).show();
		}
	}
}
