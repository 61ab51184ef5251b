/*
 * Singleton that records the system brightness mode and level at its first init, then changes
 * brightness either for one window through its layout params or in system settings. init must run
 * before getInstance, which returns null until then. onSetData posts DEFAULT or DARK to a Handler
 * made in init, so setDefault and setDark run on the looper of the thread that called init. Window
 * brightness and setBrightnessMode act only when callers have set havePermission to true. The
 * other settings writers do not check it.
 */
package com.velreria.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.WindowManager;

public class ScreenBrightnessMgr {

	/**
	 * Message codes used as msg.what in onSetData.
	 */
	public class ScreenBrightnessEnum{
		
		public static final int DEFAULT = 1;
		public static final int DARK = 2;
	}
	
	private static ScreenBrightnessMgr sInstance = null; 
	private Context        mContext             = null;
	
	private Handler _msgHandler       = null;
	public int defaultBrightnessMode  = 0;
	private int defaultScreenBrightness = 0;
	public Boolean havePermission = false;
	
	

	private ScreenBrightnessMgr(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call's context is kept. Later calls ignore their argument and return the same
	 * instance.
	 */
	public static ScreenBrightnessMgr init(
			Context context){
		if(sInstance == null){
			sInstance 		 = new ScreenBrightnessMgr(context);
			// These snapshots are what setDefault and resetData restore later.
			sInstance.defaultBrightnessMode = sInstance.getBrightnessMode();
			sInstance.defaultScreenBrightness = sInstance.getScreenBrightness();
			
			sInstance.init_Handler();
		}
		return sInstance;
	}

	public static ScreenBrightnessMgr getInstance()
	{
		return sInstance;
	}

	@SuppressLint("HandlerLeak")
	private void init_Handler(){
		// The no-argument Handler binds to the looper of the thread running init.
		_msgHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				switch(msg.what)
				{
				case ScreenBrightnessEnum.DEFAULT:
						// msg.obj must be the Activity passed to onSetData. DARK also uses arg1 as
						// the level.
						setDefault((Activity)msg.obj);
					break;
				case ScreenBrightnessEnum.DARK:
					setDark((Activity)msg.obj, msg.arg1);
					break;
				default:
					break;
				}
			}
		};
	}	
	
	/***************************************************************************************************
	 * Brightness
	 ***************************************************************************************************/
	 
	public void setDark(Activity activity, int value)
	{
		setBrightness(activity, value);
	}
	
	public void setDefault(Activity activity)
	{
		setBrightness(activity, defaultScreenBrightness);
	}
	
	/**
	 * 
	 * @return boolean : 是否开启了自动调节亮度
	 */
	public boolean isAutoBrightness(){
		// Reports false when the setting is missing, because the exception is caught.
		boolean automaticBrightness = false;
		
		try {
			if(Settings.System.getInt(mContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
				automaticBrightness = true;
			} else 
				automaticBrightness = false;
		} catch (Settings.SettingNotFoundException e) {		
			e.printStackTrace();
		}
		
		return automaticBrightness;
	}
	
	/**
	 * 
	 * @param activity
	 * 			当前游戏的activity
	 * @param value
	 * 			亮度的信息
	 */
	public void setBrightness(Activity activity, int value){

		if(havePermission)
		{
			System.out.println("setBrightness");
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			// Scales a 0–255 setting value to the 0.0–1.0 window range. Example: 128 becomes about
			// 0.502. It affects only this activity's window.
			lp.screenBrightness = Float.valueOf(value) * (1f / 255f);
			activity.getWindow().setAttributes(lp);
		}
	}

	
	/**
	 * 保存亮度设置状态
	 * @param value 亮度
	 */
	public  void saveBrightness(int value) {
		// Switches to manual mode first, so the stored level is the one the system applies.
		stopAutoBrightness();
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = Settings.System
				.getUriFor("screen_brightness");
		
			Settings.System.putInt(resolver, "screen_brightness", value);
		
		// Notifies content observers of the brightness URI so they pick up the new value.
		resolver.notifyChange(uri, null);
	}
	
	public  void startAutoBrightness()
	{
		ContentResolver resolver = mContext.getContentResolver();
		Settings.System.putInt(resolver,
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		
		Uri uri = Settings.System
				.getUriFor("screen_brightness");
		
		resolver.notifyChange(uri, null);
	}
	
	public  void stopAutoBrightness()
	{
		ContentResolver resolver = mContext.getContentResolver();
		Settings.System.putInt(resolver,
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		
		Uri uri = Settings.System
				.getUriFor("screen_brightness");
		
		resolver.notifyChange(uri, null);
	}
	
	/**
	 * 获取当前亮度
	 * @return
	 * 			亮度信息
	 */
	public int getScreenBrightness() {
		int nowBrightnessValue = 0;

		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	public void setBrightnessMode(int mode){
		if(havePermission)
		{
			System.out.println("setBrightnessMode");
			android.provider.Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		}
	}
	
	public  int getBrightnessMode() {
		// If the mode setting is missing, it counts as automatic.
		int screenMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

		try {
			screenMode = Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException localException) {

		}
		return screenMode;
	}
	
	
	public void resetData(Activity activity)
	{
		// Restores both mode and level captured at init, still subject to havePermission.
		setBrightnessMode(defaultBrightnessMode);
		setBrightness(activity, defaultScreenBrightness);
	}
	
	public void onSetData(int funcID, Object arg, int arg1){
		
		Message msg = new Message();
		msg.what 	= funcID;
		// A null arg becomes an empty string.
		msg.obj 	= (arg == null) ? "" : arg;
		msg.arg1	= arg1;
		_msgHandler.sendMessage(msg);
	}
}
