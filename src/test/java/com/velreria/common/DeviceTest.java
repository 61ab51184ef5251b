/*
 * Calls the game activity's methods through host, as Unity would, and reads the messages sent back
 * to Unity. It covers system info with and without a network, a single battery receiver across
 * stop/start cycles, and the device id. It also covers the numbered voice record and play steps,
 * quote escaping in a sent path, and the write-settings permission gating brightness.
 */
package com.velreria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;

import com.fenbera.jzqy.GameCase;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

public class DeviceTest extends GameCase
{
	@Test
	public void systemInfoGivesNetworkSignalAndBattery()
	{
		// The first call runs with the environment untouched, where the app must report a mobile
		// network, signal 0 and a full battery.
		host.call("onGetSystemInfo");
		String info = received("ON_GET_SYSTEM_INFO").get(0);
		assertTrue(info, info.contains("data.NETWORK_TYPE=\"MOBILE\"") && info.contains("data.NETWORK_SIGNAL=\"0\"")
				&& info.contains("data.BATTERY_LEVEL=\"100\""));

		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the type turns NONE and the signal -1; this answer is read with
		// get(1) because the first call's message stays in the list.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.call("onGetSystemInfo");
		info = received("ON_GET_SYSTEM_INFO").get(1);
		assertTrue(info, info.contains("data.NETWORK_TYPE=\"NONE\"") && info.contains("data.NETWORK_SIGNAL=\"-1\""));
	}

	@Test
	public void batteryIsWatchedOnceHoweverOftenTheGameRestarts() throws Exception
	{
		// Two stop/start cycles: a receiver registered on every start would make the count below 2
		// or more instead of 1.
		host.input("stop");
		host.input("start");
		host.input("stop");
		host.input("start");
		int watching = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(host.app).getRegisteredReceivers())
		{
			watching += receiver.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED) ? 1 : 0;
		}
		assertEquals(1, watching);
	}

	@Test
	public void devicesInfoGivesTheDeviceId()
	{
		host.call("onGetDevicesInfo");
		assertTrue(received("ON_SET_GLOBAL_VALUE").get(0).contains("data.IMEI=\"" + AppCommon.getInstance().getDeviceID() + "\""));
	}

	@Test
	public void voiceRecordAndPlayAnswerEachStep()
	{
		String path = new File(host.app.getFilesDir(), "voice.amr").getPath();
		// Step codes, as the answers show: 1 starts recording, 2 stops it, 3 plays, 4 stops
		// playing. A stop before any recording answers state 0.
		host.call("onCallVoiceRecord", "2", "");
		assertTrue(received("SDK_CALLBACK_SPEAK_STOP").get(0).contains("data.state=\"0\""));
		host.call("onCallVoiceRecord", "1", path);
		host.call("onCallVoiceRecord", "2", "");
		host.call("onCallVoiceRecord", "3", path);
		host.call("onCallVoiceRecord", "4", "");
		assertTrue(received("SDK_CALLBACK_SPEAK_START").get(0).contains("data.msg=\"" + path + "\""));
		String stop = received("SDK_CALLBACK_SPEAK_STOP").get(1);
		// The recorded length is the digits in data.msg of the second SPEAK_STOP answer, and it
		// must be above 0.
		Matcher length = Pattern.compile("data.msg=\"(\\d+)\"").matcher(stop);
		assertTrue(stop, stop.contains("data.state=\"1\"") && length.find() && Integer.parseInt(length.group(1)) > 0);
		assertTrue(received("SDK_CALLBACK_VOICE_PLAY").get(0).contains("data.state=\"1\""));
		assertTrue(received("SDK_CALLBACK_VOICE_PLAY_STOP").get(0).contains("data.state=\"1\""));
	}

	@Test
	public void stopAfterAFailedPlayFindsNothingToStop()
	{
		// none.amr is never written, so play fails with state 0 and the stop after it finds no
		// player, also answering 0.
		host.call("onCallVoiceRecord", "3", new File(host.app.getFilesDir(), "none.amr").getPath());
		host.call("onCallVoiceRecord", "4", "");
		assertTrue(received("SDK_CALLBACK_VOICE_PLAY").get(0).contains("data.state=\"0\""));
		assertTrue(received("SDK_CALLBACK_VOICE_PLAY_STOP").get(0).contains("data.state=\"0\""));
	}

	@Test
	public void pathWithQuotesReachesUnityAsOneLuaString()
	{
		String path = new File(host.app.getFilesDir(), "my \"best\" take.amr").getPath();
		host.call("onCallVoiceRecord", "1", path);
		// Each quote in the path must arrive escaped with a backslash, and the value must close
		// with a quote and a newline, so the Lua field stays one string.
		assertTrue(received("SDK_CALLBACK_SPEAK_START").get(0).contains("data.msg=\"" + path.replace("\"", "\\\"") + "\"\n"));
	}

	@Test
	public void brightnessFollowsTheWritePermission()
	{
		AppOpsManager appOps = (AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE);
		// With the permission errored, the request opens the system's manage-write-settings page,
		// the state message reports 0, and brightness stays -1, the window's value for no
		// override.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ERRORED);
		host.call("RequestWriteSettings");
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
		host.call("GetWersionState");
		assertTrue(UnityPlayer.messages.contains("CMainwork.Activity_Msg_Receiver: NET_EVENT_WRITE_PERMISSION;0"));
		host.call("setScreenBrightness", "1");
		assertEquals(-1f, game.getWindow().getAttributes().screenBrightness, 0.0001f);

		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		host.call("RequestWriteSettings");
		host.call("GetWersionState");
		assertTrue(UnityPlayer.messages.contains("CMainwork.Activity_Msg_Receiver: NET_EVENT_WRITE_PERMISSION;1"));
		// Once allowed, brightness 1 is applied on a 0 to 255 scale: 1 / 255, about 0.0039, in the
		// window's 0 to 1 range.
		host.call("setScreenBrightness", "1");
		assertEquals(1f / 255f, game.getWindow().getAttributes().screenBrightness, 0.0001f);
	}
}
