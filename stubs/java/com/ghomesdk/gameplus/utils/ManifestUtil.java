/*
 * Stand-in for the GHome platform SDK's manifest helper (a sign-in platform, not rebuilt here).
 */
package com.ghomesdk.gameplus.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the platform's settings from the application's manifest.
 */
public class ManifestUtil {
	private static final String APPLICATION_CHANNEL = "APPLICATION_CHANNEL";

	private ManifestUtil() {
	}

	/**
	 * @return the application's channel from its meta-data APPLICATION_CHANNEL, or null without one
	 */
	public static String getApplicationChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.containsKey(APPLICATION_CHANNEL)) {
				return String.valueOf(info.metaData.get(APPLICATION_CHANNEL));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no such package: no channel
		}
		return null;
	}
}
