/*
 * Stand-in for Google Play services' fused location provider (a device service, not rebuilt
 * here). It hands on to Android's own LocationManager: see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

/**
 * The wanted accuracy and update intervals.
 */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long mFastestInterval = 600000;

	/**
	 * Priority and interval are dropped here; Play services uses both.
	 */
	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setInterval(long millis) {
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}

	public long getFastestInterval() {
		return mFastestInterval;
	}
}
