/*
 * Plain mutable holder for one notification's texts, IDs, times, icon and on/off flag.
 */
package com.velreria.common.datastruct;

public class NotificationData
{
	public String title = "";
	public String text = "";
	public String ticker = "";//类似广告语
	public Integer id = 0;
	public long cd_time = 0;
	
	public long time = 0;
	public int active = 1;//1-开启，0-关闭
	
	public int notify_id = 1;
	public String sectionName = "";
	public int smallIcon = 0;
}
