// Stand-in for Tencent GCloud voice, which can't be had here: the real engine is a closed vendor
// library. There is no voice service here; init only reports success.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine
{
	private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

	public static GCloudVoiceEngine getInstance()
	{
		return instance;
	}

	public int init(Context context, Activity activity)
	{
		return 0;
	}
}
