// Stand-in for the channel SDK's entry point (sign-in and billing), which can't be had here: the
// real SDK is a closed vendor library. No real sign-in or billing: every call is printed and kept
// in calls, and init, login, logout, pay and exit are answered later on the main looper, as the
// real SDK answers after its own screens. Login gives a fixed guest account; pay answers unpaid
// unless a test called setPaid(true).
package com.pgame.sdkall;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pgame.sdkall.entity.CallbackInfo;
import com.pgame.sdkall.entity.QYPayInfo;
import com.pgame.sdkall.entity.RoleInfos;
import com.pgame.sdkall.entity.SdkInitInfo;
import com.pgame.sdkall.listener.SDKListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class QYManager
{
	private static final QYManager instance = new QYManager();

	/** Every call, as "name values" (the printed line without "[SDK] "), oldest first. */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private volatile SDKListener listener;
	private volatile boolean paid = false;

	public static QYManager getInstace()
	{
		return instance;
	}

	/** For tests only: when true, pay answers onPay(0) (paid) instead of onPay(1). */
	public void setPaid(boolean paid)
	{
		this.paid = paid;
	}

	public void init(SdkInitInfo info, SDKListener listener)
	{
		record("init");
		this.listener = listener;
		answer(l -> l.onInit(0));
	}

	public void login()
	{
		record("login");
		answer(l -> l.onLogin(guest(), 0));
	}

	public void logout()
	{
		record("logout");
		answer(l -> l.onLogout(0));
	}

	public void pay(QYPayInfo info)
	{
		record("pay " + info);
		int code = paid ? 0 : 1;
		answer(l -> l.onPay(code));
	}

	public void sdkRoleInfo(RoleInfos info)
	{
		record("sdkRoleInfo " + info);
	}

	public void onPause(Activity activity)
	{
		record("onPause");
	}

	public void onResume(Activity activity)
	{
		record("onResume");
	}

	public void onStart(Activity activity)
	{
		record("onStart");
	}

	public void onStop(Activity activity)
	{
		record("onStop");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		record("onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
	}

	public void onNewIntent(Activity activity, Intent intent)
	{
		record("onNewIntent " + intent);
	}

	public void sdkDestroy()
	{
		record("sdkDestroy");
	}

	public void sdkExit()
	{
		record("sdkExit");
		answer(l -> l.onExit(0));
	}

	private void record(String call)
	{
		System.out.println("[SDK] " + call);
		calls.add(call);
	}

	/** Runs the answer on the main looper after the current call returns; no listener, no answer. */
	private void answer(Consumer<SDKListener> reply)
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			SDKListener l = listener;
			if (l != null)
			{
				reply.accept(l);
			}
		});
	}

	private static CallbackInfo guest()
	{
		CallbackInfo info = new CallbackInfo();
		info.userId = "guest_1001";
		info.platformUserId = "1001";
		info.platfromId = "pgame";
		info.desc = "guest";
		info.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		info.sign = md5(info.userId + info.platfromId + info.timestamp);
		return info;
	}

	private static String md5(String text)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			{
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
