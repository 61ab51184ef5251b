/*
 * Shows a timed sequence of full-screen asset images listed in an INI config, then finishes with
 * result code 1. startSplashScreen launches it for a result with an orientation value, which
 * onResume applies. onCreate loads the config from assets. If it lists images, a background thread
 * walks sections SlashScreen_1..count, posts each index to UpdateImageHandler and sleeps for that
 * section's period in milliseconds. The handler runs on the main thread, decodes the image and
 * sets the background colour. A final message 2 makes it finish.
 */
package com.velreria.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;

public class SplashScreenActivity extends Activity {
	//图片文件在"src/main/assets/splashImage"目录下
	//记录需要播放图片的相关配置信息
	public static String configFileName = "splash_screen_activity_config.ini";
	/**
	 * Section i of the config is this prefix followed by i, starting at 1.
	 */
	private static final String PRE_SPLASH_SECTIONNAME = "SlashScreen_";
	IniFile imgConfigFile;
	
	//屏幕设置
	private int showScreenType        = 0; //屏幕方向，由启动时传入的screen_type决定
	
	//界面布局
	private RelativeLayout splashScreenRelativeLayout;//显示图片的背景
	private ImageView splashScreenImageView;//显示图片
	
	
	private UpdateImageHandler updateImageHandler;//刷新图片消息队列

	/**
	 * Holds the current decoded image, which is recycled before the next one replaces it.
	 */
	private Bitmap showingBM = null;
	
	private void createView(){//初始化界面元素
		LinearLayout layout = new LinearLayout(this);
		
		splashScreenImageView = new ImageView(this);
		
		splashScreenRelativeLayout = new RelativeLayout(this);
						
		//设置图片等大小
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The image view is sized to the full display in pixels.
		splashScreenImageView.setLayoutParams(new ViewGroup.LayoutParams(metric.widthPixels, metric.heightPixels));
		
		splashScreenRelativeLayout.addView(splashScreenImageView);
		layout.addView(splashScreenRelativeLayout);

		setContentView(layout);
	}
	
	private Activity getContext() {
		return null;
	}
	
	public static void startSplashScreen(Activity cntx, int screen_type) 
	{	
		try {
			Intent i = new Intent(cntx, SplashScreenActivity.class);
			//设置屏幕方向
			// 从mainActivity直接调用，可以使用getRequestedOrientation()获取屏幕方向				
			i.putExtra("screen_type", screen_type);		
			
			// Started for a result with request code 1. Every finish path sets result 1.
			cntx.startActivityForResult(i, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		/*
			创建活动窗口隐藏标题
			创建界面点
			读取启动界面的图片文件
		*/
        super.onCreate(savedInstanceState);
        
        //获取屏幕类型
        Bundle extrasBundle = getIntent().getExtras();
        // A missing extra reads as 0. The value is used as the requested orientation in onResume.
        showScreenType = extrasBundle.getInt("screen_type");

		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//初始化UI
		createView();
		//读取配置文件
		imgConfigFile = new IniFile();
		try {
			//在assets文件夹下直接看到子目录
			InputStream in = getResources().getAssets().open(configFileName);	        
		
			// An open failure ends the activity at once, and the return skips the image thread.
			if(null != in)
				imgConfigFile.open(in);
			else
				finishSplashScreen();
				
		} catch(Exception e)
		{ 
			Log.i("splashScreenActivity","open file failed     "+e.toString());    
			finishSplashScreen();
			return ;
		} 
		
		int count = imgConfigFile.getInt("size", "count", 0);
		
		 // A config with no count, or count 0, finishes immediately.
		 if(count==0){
			 finishSplashScreen();
		 }else {
			 updateImageHandler = new UpdateImageHandler();
	         new Thread(new Runnable(){
	 	        @Override
	 	         public void run() {
	        	 int count = imgConfigFile.getInt("size", "count", 0);
	        	 Log.i("splashScreenActivity","Count " + String.valueOf(count));
	        	 if(count>0)
	        	 {
	        		 for (int i = 1; i <= count; i++) {
	 	          Message message = new Message();
	 	          try {
	 	        	  String sectionname = PRE_SPLASH_SECTIONNAME + String.valueOf(i);
	 	        	  String image = imgConfigFile.getString(sectionname, "image","");
		         	   int period = imgConfigFile.getInt(sectionname, "period", 0, true);
		         	   Log.i("splashScreenActivity", String.valueOf(period)+"   "+image);
		         	   // Sections with no image or a non-positive period are skipped without any
		         	   // delay.
		         	   if(!image.isEmpty()&&period>0){
		 	         	   message.what=1;
		 	         	   // Only the section index is sent. The handler looks up the image and
		 	         	   // colour again.
		 	         	   message.obj=i;
		 	         	   updateImageHandler.sendMessage(message);
		 	         	   Thread.sleep(period);}
	 	          }
	 	          catch (Exception e) {
	 	           e.printStackTrace();
	 	          }
	 	         }
	         	   //关闭
	        	   Message message= new Message();
		 	       // Sent after the last period has elapsed. Any non-1 what finishes the activity.
		 	       message.what=2;
		 	       updateImageHandler.sendMessage(message);
	        	 }
	 	          
			}
	 	         
	 	       }).start();
		 }
        
    }
	
	protected void finishSplashScreen() {
		setResult(1);
		finish();
	}        
	
	@Override
	protected void onResume() {//捕获焦点，获得焦点时触发
		super.onResume();

		//检测屏幕显示的方向
		if(getRequestedOrientation() != showScreenType) {
			// Reapplied on every resume so the window keeps the orientation passed at launch.
			setRequestedOrientation(showScreenType);//设置给当前窗口
		}
	}
	
	final class UpdateImageHandler extends Handler{
		private void showImage(String image) 
		{
			// An empty name leaves the current image in place.
			if(!image.isEmpty()){
				try {
					if(showingBM!=null){
						// The view lets go of the bitmap first, so it never draws a recycled one.
						splashScreenImageView.setImageBitmap(null);
						showingBM.recycle();
					}
					// Image names are relative to the assets folder splashImage.
					InputStream in = getAssets().open("splashImage/" + image);
   	        	   	showingBM = BitmapFactory.decodeStream(in);                   
   	        	   	in.close();
   	        	   	// If decoding fails, the view stays empty, because the old bitmap was already
   	        	   	// cleared.
   	        	   	if(showingBM!=null)
   	        	   		splashScreenImageView.setImageBitmap(showingBM);
   	        	   	
				} catch (Exception e) {
					 e.printStackTrace();
				}
				 
			}
		}
		
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
	         if(msg.what==1){
		         //更新图片和背景颜色   
		         int index = Integer.parseInt(msg.obj==null?"":msg.obj.toString());
		         String sectionname = PRE_SPLASH_SECTIONNAME + String.valueOf(index);
		         String image = imgConfigFile.getString(sectionname, "image","");
		         //填充图片
		         showImage(image);
		         // Defaults to black. An unparseable colour throws IllegalArgumentException, which
		         // is caught below.
		         String bgcolor = imgConfigFile.getString(sectionname, "bgcolor","#000000");
		         //填充背景颜色
		         splashScreenRelativeLayout.setBackgroundColor(Color.parseColor(bgcolor));
	         }
	         else{
	        	 finishSplashScreen();
	         }
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
	}

}
