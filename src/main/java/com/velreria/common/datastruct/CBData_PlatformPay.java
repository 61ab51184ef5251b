/*
 * Pay callback data holding only the base state and msg.
 */
package com.velreria.common.datastruct;

public class CBData_PlatformPay extends CallBackDataStruct
{ 
}
