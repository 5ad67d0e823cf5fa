/*
 * Stand-in for Google Play services' fused location provider (a device service, not rebuilt
 * here). It hands on to Android's own LocationManager: see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * The positions of one update, oldest first.
 */
public class LocationResult {
	private final List<Location> mLocations;

	LocationResult(List<Location> locations) {
		mLocations = locations;
	}

	public Location getLastLocation() {
		return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
	}
}
