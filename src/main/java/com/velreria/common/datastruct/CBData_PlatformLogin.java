/*
 * Login callback data that adds the user name under "user_name".
 */
package com.velreria.common.datastruct;

public class CBData_PlatformLogin extends CallBackDataStruct 
{
	public void setUserName(String name)
	{
		setData("user_name", name);
	}
}
