/*
 * Runs AppCommon's startup once when the process creates the application, printing any failure
 * instead of crashing.
 */
package com.velreria.common;

import android.app.Application;

public class CApplication extends Application {
	
	private AppCommon appCommon;

	@Override
	public void onCreate(){
		try {
			super.onCreate();
			appCommon = AppCommon.getInstance();
			appCommon.onCreate(this);
			
		} catch (Throwable e) {
			
			e.printStackTrace();
		} 
	}

}
