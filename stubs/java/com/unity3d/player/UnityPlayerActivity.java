/*
 * Stand-in for the Unity engine's UnityPlayerActivity (the engine is not rebuilt here): an
 * activity that makes the player, shows it and gives it the focus.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity that runs the game.
 */
public class UnityPlayerActivity extends Activity {
	/**
	 * The player shown as the content view.
	 */
	protected UnityPlayer mUnityPlayer;

	/**
	 * Unity's activity also forwards resume, pause and destroy to the player; this stub doesn't.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
