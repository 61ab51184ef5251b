/*
 * Application subclass whose onCreate runs the parent's setup, then initialises the crash
 * reporter, the RequestInctence singleton and AppCommon with this application. Any Throwable is
 * printed and skips the remaining steps.
 */
package com.fenbera.jzqy;

import com.velreria.common.AppCommon;
import com.pgame.sdkall.sdk.activity.QYApplication;
import com.pgame.sdkall.sdk.activity.RequestInctence;
import com.tencent.bugly.crashreport.CrashReport;

public class VendorApplication extends QYApplication
{
	
	private AppCommon appCommon;
	
	public VendorApplication(){
		super();
	}
	
	@Override
	public void onCreate(){
		try{
			super.onCreate();
			CrashReport.initCrashReport(getApplicationContext());
			RequestInctence.getInstance().initApp(this);
			
			appCommon = AppCommon.getInstance();
			appCommon.onCreate(this);
		}catch (Throwable e) 
		{
			e.printStackTrace();
		}		
	}

	
}
