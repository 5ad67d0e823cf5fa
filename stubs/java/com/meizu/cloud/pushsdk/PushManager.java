/*
 * Stand-in for the Meizu Flyme push SDK (a push service, not rebuilt here). It registers the app
 * with a push id made from the app id and the device, delivered as a broadcast to the app's
 * MzPushMessageReceiver, keeps the alias, tags and push switch it is told, and posts nothing from
 * any server.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

/**
 * The app's connection to Flyme push.
 */
public class PushManager {
	private static String s_strPushId = null;
	private static String s_strAlias = null;
	private static String s_strTags = null;
	private static boolean s_bPushOn = false;

	private PushManager() {
	}

	/**
	 * Registers asynchronously: the push id reaches the app's MzPushMessageReceiver.
	 */
	public static synchronized void register(Context context, String appId, String appKey) {
		String strDevice = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		s_strPushId = UUID.nameUUIDFromBytes((appId + "/" + strDevice).getBytes()).toString();
		context.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK)
				.setPackage(context.getPackageName())
				.putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, s_strPushId));
	}

	public static synchronized String getPushId(Context context) {
		return s_strPushId;
	}

	public static synchronized void switchPush(Context context, String appId, String appKey, String pushId, boolean on) {
		s_bPushOn = on;
	}

	public static synchronized boolean isPushOn(Context context) {
		return s_bPushOn;
	}

	public static synchronized void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
		s_strAlias = alias;
	}

	public static synchronized String getAlias(Context context) {
		return s_strAlias;
	}

	/**
	 * @param tags the tags, joined by ","
	 */
	public static synchronized void subScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
		s_strTags = tags;
	}

	public static synchronized String getTags(Context context) {
		return s_strTags;
	}
}
