/*
 * Keeps the CPU running through a static partial wake lock. The acquire method makes and takes a
 * new lock only when none is held, and releaseCpuLock lets the lock go and forgets it, so the two
 * calls must be paired around the work.
 */
package com.velreria.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * Partial wake lock held while the alarm-started NotificationService sets the next alarm.
 */
public class NotificationAlertWakeLock
{
	private static PowerManager.WakeLock sCpuWakeLock = null;

	public static synchronized void acquireCpuWakeLock(Context context)
	{
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld())
		{
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "velreria:NotificationAlert");
		// acquire without a timeout holds the lock until releaseCpuLock is called.
		sCpuWakeLock.acquire();
	}

	public static synchronized void releaseCpuLock()
	{
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld())
		{
			sCpuWakeLock.release();
		}
		sCpuWakeLock = null;
	}
}
