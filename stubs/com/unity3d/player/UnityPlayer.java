// Stand-in for the Unity engine's player bridge, which can't be had here: the real one comes with
// the Unity engine library. Messages meant for the game are printed and kept for tests.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer
{
	/** Every message sent, as "receiver.method: msg", oldest first. */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Calls no game object's method, unlike Unity, which runs it.
	 */
	public static void UnitySendMessage(String receiver, String method, String msg)
	{
		String line = receiver + "." + method + ": " + msg;
		System.out.println("[Unity] " + line);
		messages.add(line);
	}
}
