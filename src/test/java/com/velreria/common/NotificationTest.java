/*
 * Checks the path from updateNotification to an alarm and a posted notification. opt=1 adds an
 * entry kept in notification.ini, stopping the game sets an alarm at its time, and firing that
 * alarm posts it under notify_id. opt=2 or opt=4 removes the entry, so no alarm is set, even after
 * a restart rereads the file.
 */
package com.velreria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenbera.jzqy.GameCase;
import com.fenbera.jzqy.JzqyActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

public class NotificationTest extends GameCase
{
	/**
	 * Every payload starts with this section header, followed by key=value lines.
	 */
	private static final String HEAD = "[NOTIFICATION_SECTION_HEAD]\n";

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void addedNotificationIsKeptAlarmedAndPostedWhenTheAlarmGoesOff() throws Exception
	{
		// time is in seconds, an hour ahead; alarms are compared in milliseconds, hence time *
		// 1000.
		long time = System.currentTimeMillis() / 1000 + 3600;
		host.call("updateNotification", HEAD + "opt=1\nid=5\ntitle=Energy\ntext=Full again\ntime=" + time + "\nnotify_id=8");
		String kept = new String(Files.readAllBytes(new File(host.app.getFilesDir(), "notification.ini").toPath()), "UTF-8");
		assertTrue(kept, kept.contains("[Notification_1]\nid=5\ntitle=Energy\ntext=Full again\n"));

		host.input("stop");
		assertEquals(time * 1000, alarms().peekNextScheduledAlarm().triggerAtTime);
		host.input("alarm");
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getNotification(8);
		assertEquals("Energy", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Full again", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(JzqyActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		// The alarm-started service set the next alarm and let its wake lock go.
		assertEquals(time * 1000, alarms().peekNextScheduledAlarm().triggerAtTime);
		assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void repeatingNotificationAlarmsAtItsNextPeriod() throws Exception
	{
		long now = System.currentTimeMillis();
		// start is 3630 s in the past with a 600 s period, so the next trigger must be start plus
		// a whole number of periods after now. For example, with start exactly 3630 s ago, 7
		// periods give 4200 s, which is 570 s ahead.
		long start = now / 1000 - 3600 - 30;
		host.call("updateNotification", HEAD + "opt=1\nid=6\ntitle=Daily\ntime=" + start + "\ncd_time=600");
		host.input("stop");
		long next = alarms().peekNextScheduledAlarm().triggerAtTime;
		assertTrue(next > now && next <= now + 600 * 1000);
		assertEquals(0, (next - start * 1000) % (600 * 1000));
	}

	@Test
	public void removedAndClearedNotificationsSetNoAlarm() throws Exception
	{
		long time = System.currentTimeMillis() / 1000 + 3600;
		host.call("updateNotification", HEAD + "opt=1\nid=5\ntitle=A\ntime=" + time);
		host.call("updateNotification", HEAD + "opt=2\nid=5");
		host.input("stop");
		assertNull(alarms().peekNextScheduledAlarm());
		// The service started again reads notification.ini, which keeps the removal.
		host.input("start");
		host.input("stop");
		assertNull(alarms().peekNextScheduledAlarm());

		host.input("start");
		host.call("updateNotification", HEAD + "opt=1\nid=7\ntitle=B\ntime=" + time);
		// opt=4 is checked the same way as opt=2: after it, neither the running service nor a
		// restarted one sets an alarm.
		host.call("updateNotification", HEAD + "opt=4\nid=7");
		host.input("stop");
		assertNull(alarms().peekNextScheduledAlarm());
		host.input("start");
		host.input("stop");
		assertNull(alarms().peekNextScheduledAlarm());
	}
}
