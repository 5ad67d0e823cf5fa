/*
 * Stand-in for Google Play services' advertising id client (an ad service, not rebuilt here).
 * The device's advertising id is a random UUID, made once and kept in the app's preferences.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Reads the device's advertising id.
 */
public class AdvertisingIdClient {
	private static final String PREFERENCES = "com.google.android.gms.ads.identifier";
	private static final String KEY_ID = "advertising_id";

	private AdvertisingIdClient() {
	}

	/**
	 * @return the device's advertising id, made on the first call
	 */
	public static synchronized Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		// The id is a random UUID per app and may be read on any thread; Play services gives one
		// device-wide id and throws IllegalStateException on the main thread.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = preferences.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_ID, id).commit();
		}
		return new Info(id);
	}

	/**
	 * The advertising id.
	 */
	public static final class Info {
		private final String mId;

		Info(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}
}
