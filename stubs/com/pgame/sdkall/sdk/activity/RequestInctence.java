// Stand-in for the channel SDK's request helper, which can't be had here: the real SDK is a
// closed vendor library. initApp only prints that it was called.
package com.pgame.sdkall.sdk.activity;

import android.app.Application;

public class RequestInctence
{
	private static final RequestInctence instance = new RequestInctence();

	public static RequestInctence getInstance()
	{
		return instance;
	}

	public void initApp(Application app)
	{
		System.out.println("[SDK] initApp " + app.getClass().getName());
	}
}
