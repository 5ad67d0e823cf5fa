/*
 * Stand-in for the Xiaomi push SDK (a push service, not rebuilt here). It registers the app with
 * an id made from the app id and the device, delivered as a broadcast to the app's
 * PushMessageReceiver, keeps the alias, topics, accept time and paused state it is told, clears
 * the app's notifications, and posts nothing from any server.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The app's connection to Xiaomi push.
 */
public class MiPushClient {
	/**
	 * Held only in memory, so getRegId gives null after a restart until registerPush runs again;
	 * the Xiaomi SDK keeps its reg id across launches.
	 */
	private static String s_strRegId = null;
	private static final List<String> s_listAliases = new ArrayList<String>();
	private static final Set<String> s_setTopics = new LinkedHashSet<String>();
	private static String s_strAcceptTime = null;
	private static boolean s_bPaused = false;

	private MiPushClient() {
	}

	/**
	 * Registers asynchronously: the reg id reaches the app's PushMessageReceiver.
	 */
	public static synchronized void registerPush(Context context, String appId, String appKey) {
		String strDevice = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Made on the device as a name-based UUID of app id and ANDROID_ID, not got from Xiaomi's
		// push server as in the SDK.
		s_strRegId = UUID.nameUUIDFromBytes((appId + "/" + strDevice).getBytes()).toString();
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
				.setPackage(context.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_REG_ID, s_strRegId));
	}

	public static synchronized String getRegId(Context context) {
		return s_strRegId;
	}

	public static synchronized void setAlias(Context context, String alias, String category) {
		s_listAliases.clear();
		s_listAliases.add(alias);
	}

	public static synchronized List<String> getAllAlias(Context context) {
		return new ArrayList<String>(s_listAliases);
	}

	public static synchronized void subscribe(Context context, String topic, String category) {
		s_setTopics.add(topic);
	}

	public static synchronized List<String> getAllTopic(Context context) {
		return new ArrayList<String>(s_setTopics);
	}

	public static synchronized void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
		s_strAcceptTime = String.format(Locale.US, "%02d:%02d-%02d:%02d", startHour, startMin, endHour, endMin);
	}

	/**
	 * @return the accept time as "HH:mm-HH:mm", or null before any
	 */
	public static synchronized String getAcceptTime(Context context) {
		return s_strAcceptTime;
	}

	public static synchronized void pausePush(Context context, String category) {
		s_bPaused = true;
	}

	public static synchronized void resumePush(Context context, String category) {
		s_bPaused = false;
	}

	public static synchronized boolean isPaused(Context context) {
		return s_bPaused;
	}

	public static void clearNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void clearNotification(Context context, int notifyId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
	}
}
