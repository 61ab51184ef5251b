// Stand-in for the channel SDK's login result, which can't be had here: the real SDK is a closed
// vendor library. The fields are the ones the game reads after a sign-in.
package com.pgame.sdkall.entity;

public class CallbackInfo
{
	public String userId;
	public String platformUserId;
	public String platfromId;
	public String desc;
	public String timestamp;
	public String sign;
}
