// Stand-in for the channel SDK's init settings, which can't be had here: the real SDK is a closed
// vendor library. It only holds the context it is given.
package com.pgame.sdkall.entity;

import android.content.Context;

public class SdkInitInfo
{
	private Context mCtx;

	public void setmCtx(Context ctx)
	{
		mCtx = ctx;
	}
}
