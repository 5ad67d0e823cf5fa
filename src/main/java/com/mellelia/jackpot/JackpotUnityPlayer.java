/*
 * Adds nothing to UnityPlayer; the constructor only passes the context on, so it behaves exactly
 * like the base player.
 */
package com.mellelia.jackpot;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * メタデータ com.mellelia.jackpot.UseJackpotUnityPlayer が true のとき JackpotActivity が使う UnityPlayer
 */
public class JackpotUnityPlayer extends UnityPlayer {
	/**
	 * コンストラクタ
	 * @param context・・・JackpotActivity
	 */
	public JackpotUnityPlayer(Context context) {
		super(context);
	}
}
