/*
 * Records microphone audio to AMR files and plays files back, reporting each outcome to the U3D
 * side as a serialized CallBackDataStruct through IUnityMsgTranslator. Requests and results travel
 * as Messages through one Handler. The Handler returned by getMsgHandler takes ON_ IDs from
 * VoiceMsgDefine and runs speakStart, speakStop, playVoice or stopPlay. Those methods then post
 * OP_CALLBACK_ IDs, which handleMessage sends out under event names such as
 * SDK_CALLBACK_SPEAK_STOP. mRecorder and mPlayer each hold at most one live object, and filePath
 * keeps the last recording path for speakStop to measure.
 */
package com.velreria.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.velreria.common.datastruct.CallBackDataStruct;

public class VoiceRecord {
	private MediaRecorder mRecorder = null; 
	private MediaPlayer mPlayer =null;
	/**
	 * speakStart sets this even when permission is denied, and speakStop reads it to measure the
	 * recording.
	 */
	private String filePath = "";
	/**
	 * Callback states: 1 success, 0 error. speakStart also sends 3 for a missing permission, and
	 * the recorder error listener sends 2.
	 */
	private  static final int SUCCESSCODE = 1;
	private  static final int ERRORCODE = 0;

	private  IUnityMsgTranslator mUnityMsgTranslator = null;
    private Activity baseActivity;
    
    
	/**
	 * The Handler created here is bound to the looper of the constructing thread, so every request
	 * and callback runs on that thread.
	 */
	public VoiceRecord(Activity activity, IUnityMsgTranslator iumt)
	{
		baseActivity = activity;
		mUnityMsgTranslator = iumt;
		init_Handler();
	}



	public  Handler getMsgHandler()
	{
		// The constructor already builds the handler, so this only rebuilds it if it was cleared.
		if( null == msgHandler )
		{
			init_Handler();
		}
		return msgHandler;
	}
	
	public void speakStart(String path)
	{
		boolean permission = false;
		int code = SUCCESSCODE;
	       PackageManager pm = baseActivity.getPackageManager();
	       // If permission is not granted, the recorder is left untouched and the callback carries
	       // state 3 with the path.
	       permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.RECORD_AUDIO", baseActivity.getPackageName()));
	       System.out.println("...............permission = " + permission);
	       this.filePath = path;
		 System.out.println("调用录音接口:" + this.filePath);
	       if(permission)
	       {
	    	   try 
		       {
	    		   // A recording still running is let go first, so the microphone is free.
	    		   if(mRecorder != null)
	    		   {
	    			   mRecorder.release();
	    		   }
	    		   mRecorder=new MediaRecorder();
				   // MediaRecorder needs this order: source, then format, then file and encoder,
				   // then prepare and start. A call out of order throws IllegalStateException,
				   // which the catch turns into state 0.
				   mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				   mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				   mRecorder.setOutputFile(this.filePath);
				   mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				   // The limit is in milliseconds. When it is reached, the info listener receives
				   // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED and stops recording.
				   mRecorder.setMaxDuration(20300);
				   mRecorder.setAudioEncodingBitRate(4000);
				   mRecorder.setAudioSamplingRate(8000);
				   
				   mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
					   
					@Override
					public void onInfo(MediaRecorder mr, int what, int extra){
						if(MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what){
							// Ends the recording as if stop were requested, so the caller still
							// gets one OP_CALLBACK_SPEAK_STOP with the measured length.
							speakStop();
						}
					}
				});
				   
				   //录音遇到错误
				   mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
					
					@Override
					public void onError(MediaRecorder mr, int what, int extra) {
						System.out.println("录音出错。。。。。。。。。。。。。。。。");
						CallBackDataStruct backData = new CallBackDataStruct();
						// This arrives after the success callback that speakStart already posted,
						// so a failing recording produces two SPEAK_START callbacks.
						backData.setState(2);
						onCall(VoiceMsgDefine.OP_CALLBACK_SPEAK_START,backData);
					}
				});
				   mRecorder.prepare();
				   mRecorder.start();
		       } 
		       catch (Exception e) 
		       {
		    	 // The recorder is released and cleared, so a later speakStop reports state 0
		    	 // rather than stopping a broken recorder.
		    	 code = ERRORCODE;
		    	 System.out.println("Error：录音失败" + e.getMessage());
		    	 e.printStackTrace();
		    	 if(mRecorder != null)
		    	 {
		    		 mRecorder.release();
		    		 mRecorder = null;
		    	 }
			   }
	       }else
	       {
	    	   code = 3;
	       }
	       // Exactly one SPEAK_START callback is posted per call from here. For example, a granted
	       // permission and a successful start give state 1 with msg set to the path.
	       CallBackDataStruct backData = new CallBackDataStruct();
	       backData.setState(code);
	       backData.setMsg(filePath);
	       onCall(VoiceMsgDefine.OP_CALLBACK_SPEAK_START,backData);
	}
	
	/**
	 * Opens the file with a throwaway player and returns its length in milliseconds. The player is
	 * released in finally, and any exception from setDataSource or prepare goes to the caller.
	 */
	public int getVoiceDuration(String f_string) throws Exception
	{
		System.out.println("路径：" + f_string);
		MediaPlayer mp= new MediaPlayer();
		int len = 0;
		try {
			mp.setDataSource(f_string);
			mp.prepare();  
			len = mp.getDuration();
		} finally {
			mp.release();
		}
		System.out.println("getVoiceDuration:" + len);
		return len;
	}
	
	public void speakStop()
	{
		System.out.println("停止录音");
			int len = 0;
			int code = SUCCESSCODE;
			try {
				if(null != mRecorder){
				mRecorder.stop();  
				mRecorder.release();  
				mRecorder = null; 
				// Measured only after release, so the file is complete. msg then carries the
				// length as text, for example "3200", or "0" on any failure.
				len = getVoiceDuration(this.filePath);
				}else{
					System.out.println("停止录音失败！！！");
					code = ERRORCODE;
				}
			} catch (Exception e) {
				e.printStackTrace();
				code = ERRORCODE;
				// If stop() threw, mRecorder is still set and is released here. If the duration
				// read failed, it is already null.
				if(null != mRecorder){
					mRecorder.release();
					mRecorder = null;
				}
			}
			CallBackDataStruct backData = new CallBackDataStruct();
			backData.setState(code);
			backData.setMsg(len + "");
	        onCall(VoiceMsgDefine.OP_CALLBACK_SPEAK_STOP,backData);
	}
	
	public void playVoice(String path)
	{
		System.out.println("playVoice:" + path);
		int code = SUCCESSCODE;
		try 
		{
			// A previous player is released before a new one replaces it, and stopped first if it
			// is still playing.
			if(mPlayer != null) {
				if(mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// A natural end of playback also posts VOICE_PLAY_STOP with state 1, because
					// stopPlay then finds the player.
					stopPlay();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} 
		catch (Exception e) 
		{
			code = ERRORCODE;
			System.out.println("Error：播放失败" + e.getMessage());
			// A player that could not open the file is let go, so stopPlay finds none to stop.
			if(mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		}
		// One VOICE_PLAY callback per call: state 1 if start succeeded, 0 otherwise.
		CallBackDataStruct backData = new CallBackDataStruct();
		backData.setState(code);
        onCall(VoiceMsgDefine.OP_CALLBACK_VOICE_PLAY,backData);
	}
	
	public void stopPlay()
	{
		int code = SUCCESSCODE;
		// Calling stopPlay twice, before playVoice, or after a failed playVoice, reports state 0.
		if(mPlayer != null)
		{
			mPlayer.stop();  
			mPlayer.release();  
			mPlayer=null;  
		}
		else
		{
			code = ERRORCODE;
			System.out.println("停止播放失败");
		}
		CallBackDataStruct backData = new CallBackDataStruct();
		backData.setState(code);
        onCall(VoiceMsgDefine.OP_CALLBACK_VOICE_PLAY_STOP,backData);
	}

    /*
    * 执行回调函数
    */
 	public void op_callback(String event_id, CallBackDataStruct dataBack)
	{
		// Without a translator the callback is dropped.
		if( mUnityMsgTranslator != null )
		{
			mUnityMsgTranslator.onSendToU3D(event_id, dataBack.serialize());
		}
	}
 	
 	/*************************************MsgHandler*********************************************/

    private Handler msgHandler = null;
    /**
     * Posts rather than runs, so even on the handler's own thread the work happens after the
     * current method returns. msgHandler has to be set, and the constructor sets it.
     */
    protected void onCall(int funcID, Object arg)
    {
	    Message msg = new Message();
	    msg.what = funcID;
	    msg.obj = arg;
	    msgHandler.sendMessage(msg);
    }

	/* init  Handler*/
    public void init_Handler()
    {
    	msgHandler = new Handler(){
	    	@Override
	        public void handleMessage(Message msg){

				// IDs outside these cases are ignored. Request messages must carry the path in
				// obj, because toString is called on it, and callback messages must carry a
				// CallBackDataStruct.
				switch (msg.what)
				{
					case VoiceMsgDefine.ON_SPEAK_START:
						speakStart(msg.obj.toString());
						break;
					case VoiceMsgDefine.ON_SPEAK_STOP:
						speakStop();
						break;
					case VoiceMsgDefine.ON_VOICE_PLAY:
						playVoice(msg.obj.toString());
						break;
					case VoiceMsgDefine.ON_VOICE_PLAY_STOP:
						stopPlay();
						break;
					case VoiceMsgDefine.OP_CALLBACK_SPEAK_START:
					{
						op_callback("SDK_CALLBACK_SPEAK_START", (CallBackDataStruct) msg.obj);
					}
					break;
					case VoiceMsgDefine.OP_CALLBACK_SPEAK_STOP:
					{
						op_callback("SDK_CALLBACK_SPEAK_STOP", (CallBackDataStruct) msg.obj);
					}
						break;
					case VoiceMsgDefine.OP_CALLBACK_VOICE_PLAY:
					{
						op_callback("SDK_CALLBACK_VOICE_PLAY", (CallBackDataStruct) msg.obj);
					}
						break;
					case VoiceMsgDefine.OP_CALLBACK_VOICE_PLAY_STOP:
					{
						op_callback("SDK_CALLBACK_VOICE_PLAY_STOP", (CallBackDataStruct) msg.obj);
					}
						break;

				}
	        }
    	};
    }
}
