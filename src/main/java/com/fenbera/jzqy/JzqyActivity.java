/*
 * Game activity that, when created, points NotificationService at its icon and class, runs the
 * base initialize, starts a VendorSDKEnter, registers an in-app broadcast receiver and initialises
 * the voice engine. vendorSDKEnter is set only in init_vendorSDK, and everything else then goes to
 * it. Each lifecycle callback, activity result and new intent is handed to it after the superclass
 * runs. SDK requests from the engine side (onSDKOpen, onSDKQuit, onSDKCall) or from broadcasts
 * become onCall IDs from SDKMsgDefine. In the other direction, sendPlatformCallMsg and
 * sendGameReset send messages to the CMainwork object through sendMsgToU3D.
 */
package com.fenbera.jzqy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.velreria.common.BaseActivity;
import com.velreria.common.NotificationService;
import com.game.tiangongcs.R;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

public class JzqyActivity extends BaseActivity
{
	/**
	 * Set once in init_vendorSDK, and every lifecycle override below dereferences it.
	 */
	protected VendorSDKEnter vendorSDKEnter;
	/**
	 * The receiver is registered for this action string. A matching broadcast has an effect only
	 * if it carries a nonzero int "type" extra.
	 */
	public final static String MOWANG_SDK_BROADCAST_ACTION = "MOWANG_SDK_BROADCAST_ACTION";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // Any Throwable in setup is only printed, so the activity still starts, but the steps
        // after the failing one are skipped.
        try
        {
	        NotificationService.ICON_ID = R.drawable.app_icon;//设置图标
	        // Stores the fully qualified class name, com.fenbera.jzqy.JzqyActivity.
	        NotificationService.ACTIVITY_NAME = JzqyActivity.class.getName();
	        initialize();
	        sendCheckPoint(2);
	
	        init_vendorSDK();   

	        /* 初始化语音. */
	        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
        }catch ( Throwable e) 
        {
        	System.out.print("Exception: " + e.getMessage());
		}
	}

	/**
	 * The wrapper is created and its init_SDK run before the receiver is registered, so a
	 * broadcast can reach onReceive only after vendorSDKEnter is set.
	 */
	private void init_vendorSDK()
	{
		vendorSDKEnter = new VendorSDKEnter(this);

		sendCheckPoint(3);
		vendorSDKEnter.init_SDK();//SDK登陆等业务初始化
		sendCheckPoint(1);
        
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction(MOWANG_SDK_BROADCAST_ACTION);  
        // RECEIVER_NOT_EXPORTED exists from API 33. It limits delivery to broadcasts sent by this
        // app; below 33 a signature permission that only this app holds does the same.
        if (Build.VERSION.SDK_INT >= 33)
        {
        	registerReceiver(mDynamicReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
        	// With a null scheduler, onReceive runs on the main thread.
        	registerReceiver(mDynamicReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
	}

	protected void onSDKQuit(String data)
	{
		// The quit payload is passed through unchanged under ID 9.
		vendorSDKEnter.onCall(SDKMsgDefine.ON_PLATFORM_QUIT, data);
	}
	
	protected void onU3DInitOver()
	{
	}
	
	protected void onSDKOpen()
	{
		// Login is requested with an empty payload.
		vendorSDKEnter.onCall(SDKMsgDefine.ON_PLATFORM_LOGIN, "");
	}
	
	protected void onSDKCall(String mid, String data)
	{
		// mid arrives as decimal text, so "4" reaches onCall as ON_USER_PAY. A non-numeric mid
		// throws NumberFormatException before anything is forwarded.
		vendorSDKEnter.onCall(Integer.parseInt(mid), data);
	}

	@Override
	protected void onPause()
	{
		super.onPause();	
		vendorSDKEnter.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		vendorSDKEnter.onResume();
	}
	
    @Override
	public void onDestroy() 
    {
		super.onDestroy();
			
		vendorSDKEnter.onDestroy();	
		// Removes the receiver added in init_vendorSDK, after the wrapper's own onDestroy has run.
		unregisterReceiver(mDynamicReceiver);
	}
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	vendorSDKEnter.onStart();
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    	vendorSDKEnter.onStop();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		vendorSDKEnter.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		vendorSDKEnter.onNewIntent(intent);
	}
	/*
     * 动态注册广播接收器,将广播中的type转发给SDK处理
     */
    private BroadcastReceiver mDynamicReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra yields 0, which is dropped. For example, type 16 forwards
            // ON_GAME_QUIT with empty data.
            int action_id = intent.getIntExtra("type", 0);
            if( action_id != 0 )
            {
            	vendorSDKEnter.onCall(action_id, "");
            }
        }
    };
    
    //通知U3D执行广播接收函数(跨平台调用U3D内的方法)
    public void sendPlatformCallMsg(String serverName, String msg)
    {
    	StringBuilder builder = new StringBuilder();
    	// Joins the two parts with a semicolon, so serverName "login" and msg "ok" become
    	// "login;ok".
    	builder.append(serverName).append(";").append(msg);
		
		sendMsgToU3D("CMainwork", "Activity_Msg_Receiver", builder.toString());
    }

	//游戏重置，返回到游戏开始界面
    public void sendGameReset()
    {
    	// Sends an empty payload to backToStartView on CMainwork.
    	sendMsgToU3D("CMainwork","backToStartView","");
    }
}
