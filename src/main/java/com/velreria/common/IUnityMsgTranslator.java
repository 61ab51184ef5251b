package com.velreria.common;

/**
 * Sends messages to Unity; implemented by the host activities.
 */
public interface IUnityMsgTranslator
{
	/** Sends event and msg to Unity's main message receiver. */
	public void onSendToU3D(String event, String msg);

	/** Calls method on the Unity object named receiver with msg. */
	public void sendMsgToU3D(String receiver, String method, String msg);
}
