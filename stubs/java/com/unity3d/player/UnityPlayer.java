/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). It is a plain
 * view that the activity shows, and, as the engine does, it makes its activity the current one.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that hosts the game. Its constructor sets {@link #currentActivity}.
 */
public class UnityPlayer extends FrameLayout {
	/**
	 * The activity that runs the player, read by the bridges the game's scripts call.
	 */
	public static Activity currentActivity;

	/**
	 * @param context the activity that shows the player
	 */
	public UnityPlayer(Context context) {
		super(context);
		// Only records the activity; Unity's player also starts the engine and its rendering.
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
	}
}
