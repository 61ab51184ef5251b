// Stand-in for the channel SDK's listener interface, which can't be had here: the real SDK is a
// closed vendor library. Code 0 means success in every answer.
package com.pgame.sdkall.listener;

public interface SDKListener
{
	void onInit(int code);

	void onLogin(Object info, int code);

	void onLogout(int code);

	void onPay(int code);

	void onExit(int code);
}
