// Stand-in for the Unity engine's native host activity, which can't be had here: the real one
// comes with the Unity engine library. This one is a plain Activity.
package com.unity3d.player;

/**
 * No Unity player is made, unlike Unity's activity.
 */
public class UnityPlayerNativeActivity extends android.app.Activity
{
}
