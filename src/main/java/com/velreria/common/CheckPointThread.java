package com.velreria.common;

import android.net.Uri;

import java.io.IOException;
import java.util.Vector;

/**
 * Sends each checkpoint id at most once. Ids the server confirmed are stored as "1" in a local INI
 * file. Pending ones queue in vec_point_checking and go out one request at a time.
 */
public class CheckPointThread extends HttpThread
{
	private IniFile m_marked_checkpoint;
	private String url_head_checkPoint = "";
	private boolean is_sending_point = false;
	private boolean has_new_point = false;
	private static String Tag = "CheckPoint";
	private Vector<CheckPointData> vec_point_checking;

	public CheckPointThread(String str_cp_file_path,String str_url_head)
	{	
		
		url_head_checkPoint = str_url_head;
		m_marked_checkpoint = new IniFile();
		vec_point_checking = new Vector<CheckPointData>();
		try {
			m_marked_checkpoint.open(str_cp_file_path);
		} catch (IOException e) {
			e.printStackTrace();

			
		}
	}
	
	public void setUrlHead(String str_url_head)
	{	
		url_head_checkPoint = str_url_head;
	}
	
	public void sendCheckPoint(String PlayerID, String CheckPoint, String DeviceId, String FuncValue, String crash_info){
		send(url_head_checkPoint, PlayerID, CheckPoint.trim(), DeviceId,
			FuncValue, crash_info);
	}
	
	/**
	 * Uses section Tag ("CheckPoint"), the same section send reads, so the id is never queued
	 * again.
	 */
	private void writeInLocal(String checkPoint){
		m_marked_checkpoint.setString(Tag, checkPoint.trim(), "1");
		try {
			m_marked_checkpoint.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void addtoCheckingMap(String checkpoint, String url){
		CheckPointData cpd = new CheckPointData(checkpoint, url);
		vec_point_checking.add(cpd);
	}
	
	/**
	 * Ids are unique in the list because send checks it before adding.
	 */
	private void removeFromCheckingMap(String checkpoint){
		for(int i =0; i < vec_point_checking.size(); i++){
			CheckPointData cpd = vec_point_checking.get(i);
			if(cpd.CheckPoint.equals(checkpoint)){
				vec_point_checking.remove(cpd);
			}
		}
	}
	
	private boolean checkIfInCheckingList(String checkpoint){
		boolean result = false;
		for(int i =0; i < vec_point_checking.size(); i++){
			CheckPointData cpd = vec_point_checking.get(i);
			if(cpd.CheckPoint.equals(checkpoint)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	public void send(String url_head, String PlayerID, String CheckPoint,
			String DeviceId, String FuncValue, String crash_info) {
		// "-1" means this id was never confirmed.
		String checkpointValue = m_marked_checkpoint.getString(Tag,
				CheckPoint, "-1");
		
		// Confirmed or already-pending ids are not queued again, but sendAll still runs so the
		// queue keeps draining.
		if(!checkpointValue.equals("1")&&!checkIfInCheckingList(CheckPoint) ){

			// For example, head "h?a=b" gives
			// "h?a=b&playerid=0&funcid=3&imei=ID&funcvalue=&crash=". The func value and crash
			// info are percent-encoded, so spaces, '&' and line breaks stay inside their values.
			String Url = String
					.format("%s&playerid=%s&funcid=%s&imei=%s&funcvalue=%s&crash=%s",
							url_head, PlayerID, CheckPoint, DeviceId, Uri.encode(FuncValue),
							Uri.encode(crash_info));

			addtoCheckingMap(CheckPoint, Url);
			has_new_point = true;
		}
		sendAll();	
	}
	
	/**
	 * is_sending_point keeps at most one request in flight, always for the oldest entry.
	 */
	private synchronized void sendAll(){
		if(!is_sending_point&&vec_point_checking.size()>0){
			//send oldest
			CheckPointData cpd = vec_point_checking.get(0);
			HttpMessage msg = new HttpMessage();
			msg.what = 1;
			msg.Url = cpd.CheckURL;
			msg.CallBackFunc = new HttpCallBack() {
				@Override
				public void onResponse(int HttpCode, String HttpBody) {
					// On 200 the body is taken as the confirmed id, and that id is stored and
					// dequeued. Otherwise the request is retried only if a new point arrived in
					// the meantime.
					// Under the same lock as sendAll: the main thread can't send the oldest again
					// before it is dequeued, nor mark it in flight after this answer.
					synchronized (CheckPointThread.this) {
						is_sending_point = false;
						if(HttpCode == 200){
							writeInLocal(HttpBody.trim());
							removeFromCheckingMap(HttpBody.trim());
							sendAll();
						}else if(has_new_point){
							sendAll();
						}
					}
				}
			};
			sendMessage(msg);
			
			is_sending_point = true;
			has_new_point  = false;
		}
	}
	
    class CheckPointData {
        public String CheckPoint = "";
        public String CheckURL = "";
       
        public CheckPointData(String cp, String url) {
        	CheckPoint = cp;
        	CheckURL = url;
        }
    };
}
