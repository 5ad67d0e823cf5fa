package com.ralbelio.gshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;

/**
 * 分享引擎基类
 */
public abstract class GShareBaseEngine
{
	/**
	 * Sets the engine up for the platform's configuration.
	 */
	public abstract void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform);

	/**
	 * Shares the media on the platform; the outcome reaches the listener.
	 */
	public abstract void share(Activity shareActivity, GShareBaseMedia shareMedia, GShareListener shareListener);

	/**
	 * The host activity hands on its results here.
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
