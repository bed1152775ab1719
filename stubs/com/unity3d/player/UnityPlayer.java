// Stand-in for Unity's own UnityPlayer, which the Unity host supplies at run time: only the
// member this plug-in uses. Compiled for the build and tests, left out of the packaged jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
