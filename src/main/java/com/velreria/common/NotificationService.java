/*
 * Keeps a table of scheduled notifications, saves it in an INI file in the app's files directory,
 * and keeps one AlarmManager alarm set for the earliest active entry. When the game starts the
 * service, it cancels the pending alarm and registers a receiver for NOTIFICATION_DATA_ACTION
 * broadcasts. Each broadcast carries INI text with an opt code, and each add, remove, update or
 * clear changes the map and rewrites the file. When that game-started service is destroyed, it
 * schedules the next alarm and unregisters the receiver. When the alarm starts it (the default if
 * the extra is missing), it holds a CPU wake lock, schedules the next alarm and stops itself.
 * Every start reloads the map from the file, so the file is the only state carried between runs.
 */
package com.velreria.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.velreria.common.datastruct.NotificationData;
import com.sdk2y9y.sdkall.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
    *    发送消息类，定时和重复可用
 */
public class NotificationService extends Service {

	public static  int ICON_ID =  R.drawable.ic_launcher;           //通知栏图标,默认为程序图标
	public static  String ACTIVITY_NAME= "com.velreria.common.MoWangActivity";  //游戏程序的名称，由此关联启动程序
	
	// 用于启动模式的区分，普通模式和报警模式
	public final static int SERVICE_START_BY_GAME = 1;                 //用于启动模式的标记,Service在游戏中启动
	public final static int SERVICE_START_BY_ALERT = 2;                //用于启动模式的标记,Service在计时器响应的时候,后台启动
	
	public final static String SERVICE_START_INTENT_EXTRA = "intent.extra.notification_start";     //意图的额外内容，此处用来放入

	public final static String NOTIFICATION_DATA_ACTION ="com.velreria.common.notification_data_action";  //接收动态广播的Action
	public final static String NOTIFICATION_ALERT_ACTION = "com.velreria.common.ALARM_ALERT";            //计时器触发时的Action
	
    private HashMap<Integer, NotificationData> mNotificationMap = null;            //所有的数据消息的，存在内存中
    private static final int ALARM_TIMEOUT_SECONDS = 3   ;                         //装饰这个值暂时没有用
    IniFile m_notificationFile;                                                   //装载消息的列表
    
    public IBinder onbind(Intent intent)
    {
    	return null;
    }             
    
    //startService方法调用后，会先调用这个方法
    public int onStartCommand(Intent intent, int flags, int startid)
    {
    	 // Every step sits in one try, so a failed file open or load is only logged and the
    	 // service continues in whatever state it reached.
    	 try {       		 
    		 
        	Log.i("tuisong", "onStartCommand");   		 
    		// 启动模式的确定
    		serviceStartType = intent.getIntExtra(SERVICE_START_INTENT_EXTRA, SERVICE_START_BY_ALERT);  //根据意图中传递的值来设置当前启动模式
    		
    		// Both the loader and saveNotificationFile use this path, so it must be set before any
    		// save.
    		notificationFileName = getApplicationContext().getFilesDir().getAbsolutePath() + "/notification.ini";    		
    		
    		// A fresh map and INI object on every start mean the entries come only from the file,
    		// not from an earlier run in memory.
    		mNotificationMap   = new HashMap<Integer, NotificationData>();
    		m_notificationFile = new IniFile();
    		m_notificationFile.open(notificationFileName);
        	loadNotificationFile();       	
        	
        	// In game mode, alarms are cancelled while the game runs and are only placed again in
        	// onDestroy.
        	if(serviceStartType == SERVICE_START_BY_GAME)    //如果有游戏中启动，则设置广播，每次收到消息后，都会执行判断是否启动定时器
        	{
        		//讲上一次的定时器删除掉
        		disableAlert(this);
        		
        		// 服务启动的时候添加接收监听器
            	addReceiveListener();        		
        	}
        	else if(serviceStartType == SERVICE_START_BY_ALERT)//如果是在计时器出发之后启动，则设置下一次的定时任务
        	{
        		//添加电源锁
        		NotificationAlertWakeLock.acquireCpuWakeLock(this);
        		// 一次性的，只是在接到计时器的消息之后，安放下一次的任务。
        		calculateNextNotification();
        		// stopSelf leads to onDestroy, which, because the start type is the alert type,
        		// only releases the wake lock taken above.
        		stopSelf();
        	}
        	
        } catch(Exception e)
        {    
        	Log.i("tuisong","create failed     "+e.toString());        
        }
    	
    	// START_NOT_STICKY: if the process is killed, the system does not recreate the service.
    	// The alarm and the next game start bring it back.
    	return START_NOT_STICKY;
    	
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy()
	{		 
		Log.i("tuisong", "Service   onDestroy  "); 
		
		// Branches on the start type saved by onStartCommand. If onStartCommand never ran, the
		// field keeps its SERVICE_START_BY_GAME default.
		if(serviceStartType == SERVICE_START_BY_GAME)       //如果是在游戏中启动，则直接设定计时器即可
		{
			// 设定下一次的计时器
			calculateNextNotification();
			// 服务停止的时候，移除接收监听
			removeReceiveListener();
		}
		else                                               //如果则释放电源锁即可
		{
			NotificationAlertWakeLock.releaseCpuLock();
		}	
		
		super.onDestroy();		
	}
	
	
	//取得日历当前计时器的时间
	private long getServiceTime() { //计时器时间
        // Wall-clock epoch milliseconds. Every stored time and alarm time is compared in this
        // unit.
        return System.currentTimeMillis();
    }
	
	//根据计时器设置
		private long updateNotificationTime(long time, long cd_time) {
	        
			// A time still in the future is returned unchanged. A past time becomes 0 for one-shot
			// entries (cd_time 0), or moves forward by whole periods for repeating ones.
			long next_time = time;//回调计时器,若前计时器大于当前时间，则直接用 此计时器
			
			
			if (next_time <= getServiceTime()) {//不大 ， 需要后延
				if (cd_time == 0) {//立马发送
					next_time = 0;
				}
				else {//循环发送	//回调计时器+（下一个 消息回调计时器周期）= 下一个计时回调时间
					
					Long x = getServiceTime() - next_time;
					
					// The ceiling makes the result land at or after now. Example: time 1000, cd
					// 300, now 1700 gives x 700, y 3, next 1900.
					Long y = (long)Math.ceil((double)x / cd_time);
					
					// If now is 1600, then x is 600 and y is 2, so next is exactly 1600. The check
					// below pushes it one period further, to 1900, so an alarm is never set for
					// the present instant.
					next_time = next_time + y*cd_time;
					
					//不能恰恰跟当前时间连在一起，避免马上收到反馈
					if(next_time == getServiceTime() ) {
						next_time += cd_time;	
					}
				}
			}

			return next_time;
		}
	

		//添加或更新一条消息
		private NotificationData addOneNotification(Integer id_, String title, String text, long time, long cd_time,int active,int notify_id) {
			NotificationData one_item;
			// An existing id keeps its section name, so saving overwrites the same INI section. A
			// new id gets "Notification_" plus the map size after insertion, so the Nth new entry
			// is section N, matching the 1..count loop in loadNotificationFile.
			if (mNotificationMap.containsKey(id_)) {
				one_item = mNotificationMap.get(id_);
				if(one_item == null) {
					one_item = new NotificationData();
					mNotificationMap.put(id_, one_item);
					one_item.sectionName = PRE_NOTIFICATION_SECTIONNAME + mNotificationMap.size();
				}
			} else {
				one_item = new NotificationData();
				mNotificationMap.put(id_, one_item);
				one_item.sectionName = PRE_NOTIFICATION_SECTIONNAME + mNotificationMap.size();
			}
			one_item.title = title;		
			one_item.text = text;
			
			one_item.active = active;
			one_item.id = id_;
			
			one_item.cd_time = cd_time;
			// The time is normalised here. A result of 0 means a one-shot entry already past,
			// which is then made inactive so it never gets an alarm.
			one_item.time = updateNotificationTime(time, cd_time); 
			
			if (one_item.time == 0) {//立即发送
				one_item.active = 0;
			} 
			           
			one_item.notify_id = notify_id;
			// The icon always comes from the static ICON_ID, not from the broadcast or the file.
			one_item.smallIcon = ICON_ID;
			
			return one_item;
		}
		
		
		//让某个消息无效
		private void disactiveOneNotification(int id) {
			// An unknown id does nothing. A known entry stays in the map and the file with active
			// set to 0.
			if(!mNotificationMap.containsKey(id)) return;
			
			NotificationData one_item = mNotificationMap.get(id);
			if(one_item != null) {
				one_item.active = 0;
			}
		}

		/**
		 * Static so other code can cancel with any Context. The intent has the same action and
		 * request code 0 as the one in enableAlert, and extras are not part of Intent matching, so
		 * this cancels that alarm.
		 */
		public static void  disableAlert(Context context) {
			Log.i("tuisong","disableAlert");
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(context,0,new Intent(NOTIFICATION_ALERT_ACTION),PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			System.out.println(sender);
			am.cancel(sender);
		}

		/**
		 * There is only one alarm slot. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
		 * with one carrying this notification's extras. RTC_WAKEUP fires at the wall-clock time
		 * even if the device is asleep.
		 */
		private void enableAlert(Context context,NotificationData notification) {
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(NOTIFICATION_ALERT_ACTION);			
			setNotificationIntentData(intent,notification);
			PendingIntent sender = PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.set(AlarmManager.RTC_WAKEUP, notification.time, sender);
			
		}

		//计算出最新的定时器，并且安放
		private void calculateNextNotification() {
			// Cancels first, so if no entry qualifies, no alarm is left.
			disableAlert(this);			
						
			Iterator<Map.Entry<Integer, NotificationData>> iter = mNotificationMap.entrySet().iterator();
			NotificationData next_notification_item = null;
            
			while(iter.hasNext()){ // 遍历整个表
				Map.Entry<Integer, NotificationData> entry = iter.next();
				NotificationData one_item = entry.getValue();
				
				// Times are advanced in memory only. They reach the file only when a later
				// broadcast triggers a save.
				one_item.time = updateNotificationTime(one_item.time, one_item.cd_time);
				if (one_item.time == 0) { // 立即发送
					one_item.active = 0; //失效
				}
				
				// Picks the smallest positive time among active entries. Example: active entries
				// at 5000 and 3000, and an inactive one at 1000, give 3000.
				if (one_item.time>0&&one_item.active == 1) {
					if (next_notification_item == null) {
						next_notification_item = one_item;
					} else {
						if(one_item.time < next_notification_item.time){
							next_notification_item = one_item;
						}
					}
				}
			}
			
			if (next_notification_item != null) {
				Log.i("tuisong","next     time        "+String.valueOf(next_notification_item.time )+"               "+String.valueOf(getServiceTime()));
				enableAlert(this,next_notification_item);
			}
		}

		 //消息类型 1：添加，2：取消，3：更新，4：删除所有，5：设置服务时间
		public static final int ADD  = 1;
		public static final int REMOVE  = 2;
		public static final int UPDATE  = 3;
		public static final int CLEAR  = 4;
		public static final int SET_SERVICE_TIME  = 5;   

		
		private static final int KILLER = 1;
		
		private Handler mHandler =  new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int dataType = msg.what;
			};		
		};
		
		
		private IntentFilter filter_dynamic = null;
		private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	
		    	// Any other action is ignored.
		    	boolean dataType = intent.getAction().equals(NOTIFICATION_DATA_ACTION);
		    	try {
		    		if(dataType) {
		    			
		    			String data = intent.getStringExtra("data");
		    			//解析数据给NotificationData
		    			IniFile m_inifile = new IniFile();								
	    				// The "data" extra is INI text with every field under SECTION_HEAD. A
	    				// missing key falls back to the default given here.
	    				m_inifile.open_string(data);
	    				
	    				// A non-numeric value throws NumberFormatException, which is caught below,
	    				// and the whole broadcast is dropped.
	    				int opt = Integer.valueOf(m_inifile.getString(SECTION_HEAD, "opt", "0"));
	    				Integer id = Integer.valueOf(m_inifile.getString(SECTION_HEAD, "id", "0"));
	    				
	    				long cd_time = Long.valueOf(m_inifile.getString(SECTION_HEAD, "cd_time", "0")); //交点周期
	    				long time= Long.valueOf(m_inifile.getString(SECTION_HEAD, "time", "0")); //回调计时器 U(标准时间计时器)
	    				String title = m_inifile.getString(SECTION_HEAD, "title", "");
	    				String text = m_inifile.getString(SECTION_HEAD, "text", "");
	    				
	    				int active= Integer.valueOf(m_inifile.getString(SECTION_HEAD, "active", "1")); //激活开关
	    				int notify_id= Integer.valueOf(m_inifile.getString(SECTION_HEAD, "notify_id", "1"));
	    				
	    				long service_time= Long.valueOf(m_inifile.getString(SECTION_HEAD, "service_time", "0"));
	    				
	    				// Id 0 turns every opt into a no-op, including CLEAR and SET_SERVICE_TIME.
	    				if(id != 0) {
			
							 if(opt == ADD ) {
								 // Broadcast times and periods are in seconds and are stored in
								 // milliseconds. ADD and UPDATE both go through
								 // addOneNotification, which inserts or overwrites.
								 NotificationData data1 = addOneNotification(id, title, text, time*1000, cd_time*1000,active,notify_id);
								 saveNotificationInFile(data1);
								 saveNotificationFile();
								 
							 } else if(opt == REMOVE ) {
								 disactiveOneNotification(id);
								 // For an unknown id, get returns null. saveNotificationInFile
								 // catches the resulting exception itself, so only the count is
								 // rewritten.
								 saveNotificationInFile(mNotificationMap.get(id));
								 saveNotificationFile();
								 
							 } else if(opt == UPDATE ){
								 NotificationData data1 = addOneNotification(id, title, text, time*1000, cd_time*1000,active,notify_id);
								 saveNotificationInFile(data1);
								 saveNotificationFile();
								 
							 } else if(opt == CLEAR ){
								 // Empties memory and the file contents, then saves with count 0.
								 mNotificationMap.clear();
								 m_notificationFile.clear();
								 saveNotificationFile();
							 }
							 else if (opt == SET_SERVICE_TIME){
								 if(service_time!=0){
								 // The offset is local time minus the given server time, in
								 // milliseconds. It is stored in the INI data and reaches disk
								 // with the next saveNotificationFile.
								 spaceTimeByService = System.currentTimeMillis() - (service_time*1000);
								 m_notificationFile.setLong("spaceTimeByService", "value", spaceTimeByService);   
								 }
							 }
		    			}
		    		}
		    	} catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		    }
		};
		
		//添加动态接收监听器
		private void addReceiveListener()
		{
			// Unregisters first so the same receiver is never registered twice.
			if(filter_dynamic != null)
				removeReceiveListener();
			
			filter_dynamic = new IntentFilter();
			filter_dynamic.addAction(NOTIFICATION_DATA_ACTION);
			// On API 33 and later the receiver is registered as not exported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(dynamicReceiver, filter_dynamic, Context.RECEIVER_NOT_EXPORTED);
			} else {
				// Below API 33 a signature permission that only this app holds keeps other apps out.
				registerReceiver(dynamicReceiver, filter_dynamic, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
		}
		
		//删除动态接收监听器
		private void removeReceiveListener()
		{
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered.
			unregisterReceiver(dynamicReceiver);
			filter_dynamic = null;
		}
		
		
		private static final String PRE_NOTIFICATION_SECTIONNAME = "Notification_";
		private static final String SECTION_HEAD = "NOTIFICATION_SECTION_HEAD";
		
		/**
		 * Writes only into the in-memory INI. saveNotificationFile puts it on disk. Exceptions are
		 * silently discarded.
		 */
		private void saveNotificationInFile(NotificationData one_item) {
			try {
				String sectionname = one_item.sectionName;
				m_notificationFile.setInt(sectionname, "id", one_item.id);
				m_notificationFile.setString(sectionname, "title", String.valueOf(one_item.title));
				m_notificationFile.setString(sectionname, "text", String.valueOf(one_item.text));
				m_notificationFile.setString(sectionname, "ticker", String.valueOf(one_item.ticker));
				
				m_notificationFile.setLong(sectionname, "time", one_item.time);
				m_notificationFile.setLong(sectionname, "cd_time", one_item.cd_time);
				
				m_notificationFile.setInt(sectionname, "active", one_item.active);
				m_notificationFile.setInt(sectionname, "notify_id", one_item.notify_id);				
			} catch (Exception e) {
			}
		}
		
		/**
		 * Times in the file are already in milliseconds, so they are not multiplied. Sections with
		 * id 0 or missing are skipped, and addOneNotification renumbers the rest by map size.
		 */
		private void loadOneNotificationInFile(int item) {
			try {
				String sectionname = PRE_NOTIFICATION_SECTIONNAME + String.valueOf(item);
				int id = m_notificationFile.getInt(sectionname, "id", 0, true);
				
				if(id != 0) {
					String title = m_notificationFile.getString(sectionname, "title", "", true);
					String text = m_notificationFile.getString(sectionname, "text", "", true);
					String ticker = m_notificationFile.getString(sectionname, "ticker", "", true);
					
					Long time = m_notificationFile.getLong(sectionname, "time", 0, true);
					Long cd_time = m_notificationFile.getLong(sectionname, "cd_time", 0, true);
					
					int active = m_notificationFile.getInt(sectionname, "active", 0, true);
					int notify_id = m_notificationFile.getInt(sectionname, "notify_id", 0, true);
					
					addOneNotification(id, title, text, time, cd_time,active,notify_id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void saveNotificationFile() {
			
			try {
				// The count must equal the map size, because loading reads sections 1..count.
				m_notificationFile.setInt("size", "count", mNotificationMap.size());
				m_notificationFile.save(notificationFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 
		private void loadNotificationFile() {
			try {
				// Restores the server time offset before the entries.
				spaceTimeByService = m_notificationFile.getLong("spaceTimeByService", "value", 0); 
				int count = m_notificationFile.getInt("size", "count", 0);
				
				for(int i=0; i<count; i++) {
					loadOneNotificationInFile(i + 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Carries only what is needed to show the notification when the alarm fires.
		 * getNotificationIntentData reads the same keys back.
		 */
		public static void setNotificationIntentData(Intent intent , NotificationData notification) {
			intent.putExtra("notify_id", notification.notify_id);
			intent.putExtra("text", notification.text);
			intent.putExtra("title", notification.title);
			intent.putExtra("smallIcon", notification.smallIcon);
		}
		public static NotificationData getNotificationIntentData(Intent intent) {
			NotificationData notification = new NotificationData();
			// Missing int extras default to 1. Missing strings come back as null.
			notification.notify_id = intent.getIntExtra("notify_id", 1);
			notification.text = intent.getStringExtra("text");
			notification.title = intent.getStringExtra("title");
			notification.smallIcon =  intent.getIntExtra("smallIcon", 1);
			return notification;
		}
		
		public static void startService(Context context){
			Intent notificationSer = new Intent(context,NotificationService.class);
			// Marks the start as a game start, so the service listens for broadcasts instead of
			// stopping at once.
			notificationSer.putExtra(SERVICE_START_INTENT_EXTRA, SERVICE_START_BY_GAME);
			context.startService(notificationSer);
		}
		public static void stopService(Context context){
			// Stopping runs onDestroy, which in game mode places the next alarm.
			Intent notificationSer = new Intent(context,NotificationService.class);
			context.stopService(notificationSer);
		}
		
		private void enableKiller(){
			this.stopSelf();
		}
		
		
		private int serviceStartType = SERVICE_START_BY_GAME;
		private long spaceTimeByService =0;
		//storage
		private String notificationFileName = "";
}
