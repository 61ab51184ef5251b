/*
 * Base of the app tests. Before each test it clears the static records that persist between tests,
 * launches the app through Host and waits for it to settle; after each test it stops the server.
 * The helpers filter those records: the messages Unity received, the checkpoint requests the
 * server got, and the calls recorded on QYManager.
 */
package com.fenbera.jzqy;

import com.pgame.sdkall.QYManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does: VendorApplication from the manifest, the game-server
 * stand-in, then JzqyActivity created, started and resumed, with its splash closed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase
{
	protected Host host;
	protected JzqyActivity game;

	@Before
	public void launch() throws Exception
	{
		// These static lists outlive a test, so they are emptied before the launch adds its own
		// entries.
		UnityPlayer.messages.clear();
		QYManager.getInstace().calls.clear();
		QYManager.getInstace().setPaid(false);
		host = new Host();
		game = host.launch();
		host.settle();
	}

	@After
	public void stopServer()
	{
		host.server.stop();
	}

	/** What Unity's CMainwork received for event, e.g. "SDK_CALLBACK_USER_PAY", oldest first. */
	protected static List<String> received(String event)
	{
		List<String> found = new ArrayList<String>();
		// Iterates over a copy, since worker threads may add entries while the loop runs.
		for (String message : new ArrayList<String>(UnityPlayer.messages))
		{
			// The ';' after the event name stops a longer event name that starts with the same
			// text from matching.
			if (message.startsWith("CMainwork.Activity_Msg_Receiver: " + event + ";"))
			{
				found.add(message);
			}
		}
		return found;
	}

	/** The funcid of each checkpoint that reached the game server, oldest first. */
	protected List<String> checkpoints()
	{
		List<String> found = new ArrayList<String>();
		for (String request : new ArrayList<String>(host.server.requests))
		{
			// The funcid must sit between two '&'; for example,
			// "/checkpoint?x=1&playerid=0&funcid=3&imei=..." gives "3".
			Matcher m = Pattern.compile("^/checkpoint\\?.*&funcid=([^&]*)&").matcher(request);
			if (m.find())
			{
				found.add(m.group(1));
			}
		}
		return found;
	}

	/** The SDK stand-in's calls that start with name, e.g. "pay". */
	protected static List<String> sdkCalls(String name)
	{
		List<String> found = new ArrayList<String>();
		for (String call : new ArrayList<String>(QYManager.getInstace().calls))
		{
			if (call.startsWith(name))
			{
				found.add(call);
			}
		}
		return found;
	}
}
