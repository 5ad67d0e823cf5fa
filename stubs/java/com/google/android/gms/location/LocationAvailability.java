/*
 * Stand-in for Google Play services' fused location provider (a device service, not rebuilt
 * here). It hands on to Android's own LocationManager: see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

/**
 * Whether a position is available.
 */
public class LocationAvailability {
	private final boolean mAvailable;

	LocationAvailability(boolean available) {
		mAvailable = available;
	}

	public boolean isLocationAvailable() {
		return mAvailable;
	}
}
