/*
 * Starts BaseContextActivity under CApplication in Robolectric. It then checks two things: the
 * first request to the game server carries the device id and a VERSION value, and onGetDevicesInfo
 * sends Unity one ON_SET_GLOBAL_VALUE message with an IMEI field.
 */
package com.velreria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A shell built on CApplication and BaseContextActivity starts and bridges the same way. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CApplication.class)
public class ContextShellTest
{
	@Test
	public void contextShellSendsDeviceCheckpointAndAnswersUnity() throws Exception
	{
		// The list is static and shared by the whole run, so it is emptied first; otherwise the
		// size check below would count older messages.
		UnityPlayer.messages.clear();
		// Made before the activity, so the server is already listening when initialize sends its
		// checkpoint request.
		Host host = new Host();
		try
		{
			BaseContextActivity shell = Robolectric.buildActivity(BaseContextActivity.class).setup().get();
			assertTrue(shell.initialize());
			host.settle();
			assertTrue(host.server.requests.get(0).contains("&playerid=0&funcid=0&imei=" + AppCommon.getInstance().getDeviceID()
					+ "&funcvalue=VERSION%3A"));
			shell.onGetDevicesInfo();
			assertEquals(1, UnityPlayer.messages.size());
			assertTrue(UnityPlayer.messages.get(0).contains("ON_SET_GLOBAL_VALUE;") && UnityPlayer.messages.get(0).contains("data.IMEI="));
		}
		finally
		{
			host.server.stop();
		}
	}
}
