/*
 * Callback that receives an HTTP status code and response body.
 */
package com.velreria.common;

public interface HttpCallBack {
	public void onResponse(int httpCode, String HttpBody);

}
