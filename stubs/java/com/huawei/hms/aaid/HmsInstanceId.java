/*
 * Stand-in for Huawei's push SDK (HMS, a push service, not rebuilt here): it hands out a device
 * token made from the app id and the device, and posts nothing from any server.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * The app's identity on HMS.
 */
public class HmsInstanceId {
	private final Context mContext;

	private HmsInstanceId(Context context) {
		mContext = context;
	}

	public static HmsInstanceId getInstance(Context context) {
		return new HmsInstanceId(context);
	}

	/**
	 * Blocks as HMS does: call it off the main thread.
	 *
	 * @return the device token for the app id and scope
	 */
	public String getToken(String appId, String scope) {
		// Made locally and never throws; HMS fetches it from its server and may throw
		// ApiException.
		String strDevice = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes((appId + "/" + scope + "/" + strDevice).getBytes()).toString().replace("-", "");
	}
}
