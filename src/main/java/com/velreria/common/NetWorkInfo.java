/*
 * Gives the device's connection type through the static methods, read fresh from
 * ConnectivityManager on each call. It also keeps the latest mobile signal level from a telephony
 * listener that onCreate registers. The listener writes the level on its callback thread, and
 * getMobileSignal reads it from any thread.
 */
package com.velreria.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Network type of the device, and the mobile signal level once onCreate has started following it.
 */
public class NetWorkInfo
{
	private static final int NETWORK_NONE = 0;
	/**
	 * The value 2 differs from ConnectivityManager.TYPE_WIFI, which is 1, so the three codes stay
	 * distinct in getTypeDesc.
	 */
	private static final int NETWORK_MOBILE = 2;

	/**
	 * volatile because the listener callback writes it while other threads read it.
	 */
	private volatile int mobileSignal = 0;
	private PhoneStateListener signalListener = null;

	/**
	 * 0 without a connection, ConnectivityManager.TYPE_WIFI on Wi-Fi, 2 on mobile data.
	 */
	public static int getNetWorkType(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			return NETWORK_NONE;
		}
		// Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return ConnectivityManager.TYPE_WIFI;
		}
		return NETWORK_MOBILE;
	}

	/** Text of a getNetWorkType code. */
	public static String getTypeDesc(int type)
	{
		switch (type)
		{
			case NETWORK_NONE:
				return "NONE";
			case ConnectivityManager.TYPE_WIFI:
				return "WIFI";
			case NETWORK_MOBILE:
				return "MOBILE";
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * Starts following the mobile signal. Call it on a thread with a Looper (the main thread);
	 * calling it again re-registers the same listener.
	 */
	public void onCreate(Context context)
	{
		// The listener is made only once, so later calls register the same object rather than
		// adding a new one.
		if (signalListener == null)
		{
			signalListener = new PhoneStateListener()
			{
				@Override
				public void onSignalStrengthsChanged(SignalStrength signalStrength)
				{
					mobileSignal = signalStrength.getLevel();
				}
			};
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/** Level 0..4 of the last reading, 0 before any. */
	public int getMobileSignal()
	{
		return mobileSignal;
	}
}
