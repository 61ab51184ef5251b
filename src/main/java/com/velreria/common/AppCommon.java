/*
 * Holds the process-wide state that the activities share: settings read from asset INI files,
 * device info and a generated device ID, the crash handler, a debug log, a general HTTP thread and
 * a checkpoint thread. CApplication.onCreate calls onCreate once at startup, and the activities
 * later read these fields through getInstance, so any field not reached before a startup failure
 * stays null. reset rebuilds the checkpoint URL after the settings change at run time.
 */
package com.velreria.common;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class AppCommon {
	/**
	 * Created eagerly when the class loads, so getInstance returns the same object on every call.
	 */
	private static AppCommon instance = new AppCommon();

	public IniFile settings;
	public LogFile debugLog;
	public HttpThread httpThread = null;
	public CheckPointThread checkPointThread = null;
	
	private String m_mobile_deviceInfo ="";
	private String m_mobile_deviceID = "";

	public static AppCommon getInstance() 
	{
		if (instance == null) {
			instance = new AppCommon();
		}
		return instance;
	}

	public void onCreate(Application app) {
		try {
			// Device info and ID are computed first, so they are set even if a later step throws.
			m_mobile_deviceInfo = get_deviceInfo(app);
			m_mobile_deviceID = get_deviceID(app);
			
			settings = new IniFile();
			tryOpenSettings(app, settings, "settings.ini");
			// Both asset files are read into the same IniFile, vendor_settings.ini after
			// settings.ini; a missing asset is only printed.
			tryOpenSettings(app, settings, "vendor_settings.ini");
			
			CrashHandlerMgr crashHandler = CrashHandlerMgr.getInstance();
			String checkPoint_head = settings.getString("app settings",
                    "check_point_url", null, true);
			String platform_args = settings.getString("app settings",
                    "HTTP_REQ_PARAM", "", true);
			// The checkpoint URL is the configured head, an ampersand, then the platform
			// parameters; head "h?a=b" with params "c=d" gives "h?a=b&c=d", and CheckPointThread
			// appends its own fields after this.
			String url_checkPoint = checkPoint_head + "&" + platform_args;
			// getExternalFilesDir returns null when external storage is unavailable; crashes then
			// go to the app's internal files dir.
			File crashDir = app.getExternalFilesDir("crash");
			if (crashDir == null) {
				crashDir = new File(app.getFilesDir(), "crash");
			}
			crashHandler.init(url_checkPoint, m_mobile_deviceID, m_mobile_deviceInfo, crashDir.getPath() + "/");
			
			debugLog = new LogFile();

			httpThread = new HttpThread();
			httpThread.start();
			
			// process.log in internal storage is where the checkpoint thread records the ids the
			// server confirmed, so confirmed checkpoints are not queued again after a restart.
			checkPointThread = new CheckPointThread(app.getFilesDir().getAbsolutePath()+"/process.log",url_checkPoint);
			checkPointThread.start();
			
			String logpath = app.getFilesDir().getAbsolutePath() + "/device.log";
			// A failed init throws into the catch below; debugLog is already assigned by then, so
			// the failure message is written to it.
			if ( !debugLog.init(logpath, 102400)) {
				throw new Exception("init logfile[" + logpath + "] error");
			}

		} catch (Throwable e) {
			e.printStackTrace();
			if (debugLog != null) {
				debugLog.error(e.getMessage());
			}
		}
	}
	
	//reset as you need
	public void reset(){
		// The URL is built as in onCreate: the head, then HTTP_REQ_PARAM.
		try {
			String checkPoint_head = settings.getString("app settings",
                    "check_point_url", null, true) + "&" + settings.getString("app settings",
                    "HTTP_REQ_PARAM", "", true);
			CrashHandlerMgr crashHandler = CrashHandlerMgr.getInstance();
			crashHandler.setUrlHead(checkPoint_head);
			checkPointThread.setUrlHead(checkPoint_head);
		
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	
	public String getDeviceInfo(){
		return m_mobile_deviceInfo;
	}
	
	public String getDeviceID(){
		return m_mobile_deviceID;
	}
	
	///设备信息：系统版本、型号、产品、显示、屏幕分辨率
	private String get_deviceInfo(Application app)
	{
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics outMetrics = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(outMetrics);  
		
		StringBuffer sb = new StringBuffer();
		sb.append( "VERSION:" + android.os.Build.VERSION.RELEASE +  " ");
		sb.append( "MODEL:" + android.os.Build.MODEL +  " ");
		sb.append( "PRODUCT:" + android.os.Build.PRODUCT +  " ");
		sb.append( "DISPLAY:" + android.os.Build.DISPLAY +  " ");
		
		sb.append( "DISPLAY MERTIC:" + outMetrics.widthPixels + "X" + outMetrics.heightPixels +  " ");

		return sb.toString();
	}
	
	///设备ID：由硬件信息拼成的号码与序列号生成的UUID
	private String get_deviceID(Application app)
	{
		// Builds "35" followed by thirteen digits, each the length of one build field mod 10; a
		// seven-character BOARD value contributes "7".
		String m_szDevIDShort = "35" + 
		         (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + 
		         (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + 
		         (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + 
		         (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + 
		         (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + 
		         (Build.TAGS.length()%10) + (Build.TYPE.length()%10) + 
		         (Build.USER.length()%10); 
		String serial = null;
		try {
			 // SERIAL is read by reflection; any exception, including a null value, falls back to
			 // the literal "serial" below.
			 serial = android.os.Build.class.getField("SERIAL").get(null).toString();
             // The two string hash codes become the high and low halves of the UUID, so the ID
             // repeats for the same build fields and serial.
             return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            serial = "serial";
        }
		return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	}
	
	private void tryOpenSettings(Application app, IniFile inifile, String fileName) {
		if (inifile  != null && fileName != null) {
			try {
				InputStream _is = app.getResources().getAssets().open(fileName);
				if (_is != null) {
					inifile.open(_is);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
