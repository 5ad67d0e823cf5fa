/*
 * Stand-in for Google Play services' fused location provider (a device service, not rebuilt
 * here). It hands on to Android's own LocationManager: see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

import android.app.Activity;

/**
 * Entry to the location clients.
 */
public class LocationServices {
	private LocationServices() {
	}

	public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
		return new FusedLocationProviderClient(activity);
	}

	public static SettingsClient getSettingsClient(Activity activity) {
		return new SettingsClient(activity);
	}
}
