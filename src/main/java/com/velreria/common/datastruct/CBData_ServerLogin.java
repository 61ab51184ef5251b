/*
 * Server login callback data, parsed from the reply's table text.
 */
package com.velreria.common.datastruct;

public class CBData_ServerLogin extends CallBackDataStruct
{
	/*
	 * 服务器返回信息为lua的table格式
	 */
	public void setRequestMsg( String _msg )
	{
		this.setTable(_msg);
	}
}
