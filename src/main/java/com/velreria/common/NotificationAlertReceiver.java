/*
 * Turns a fired alarm into a visible notification. It reads the NotificationData that the alarm
 * intent carries, builds a notification that opens the game activity when tapped, and posts it
 * under its notify_id. It then starts NotificationService so the service can schedule the next
 * alarm.
 */
package com.velreria.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velreria.common.datastruct.NotificationData;

/**
 * Receives NotificationService.NOTIFICATION_ALERT_ACTION when an alarm fires: posts the
 * notification the alarm carries, then starts NotificationService in alert mode to set the next
 * alarm.
 */
public class NotificationAlertReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationData data = NotificationService.getNotificationIntentData(intent);

		Intent open = new Intent();
		open.setClassName(context, NotificationService.ACTIVITY_NAME);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT means that every notification shares one
		// PendingIntent, updated to the latest intent.
		PendingIntent content = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(data.smallIcon)
				.setContentTitle(data.title)
				.setContentText(data.text)
				.setAutoCancel(true)
				.setContentIntent(content)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under a notify_id that is already shown replaces that notification rather than
		// adding another.
		nm.notify(data.notify_id, notification);

		// Without the start extra the service runs as SERVICE_START_BY_ALERT.
		context.startService(new Intent(context, NotificationService.class));
	}
}
