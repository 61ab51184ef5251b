/*
 * Result codes: -1 failure, 0 success, 200 HTTP success.
 */
package com.fenbera.jzqy;

class OperaStateDefine
{
	public static final int FAIL = -1;	//接口执行错误
	public static final int SUCCESS = 0;	//接口执行成功
	public static final int HTTP_REQUEST_SUCCESS = 200;//Http请求成功
}
