// Stand-in for the channel SDK's application class, which can't be had here: the real SDK is a
// closed vendor library. This one is a plain Application.
package com.pgame.sdkall.sdk.activity;

public class QYApplication extends android.app.Application
{
}
