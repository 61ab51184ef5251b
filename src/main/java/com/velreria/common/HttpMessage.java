/*
 * Request message: type code, URL, parameters and response callback.
 */
package com.velreria.common;

import java.util.HashMap;

class HttpMessage {
	public int what = -1;
	public String Url = null;
	public HashMap Params = null;
	public HttpCallBack CallBackFunc = null;
}
