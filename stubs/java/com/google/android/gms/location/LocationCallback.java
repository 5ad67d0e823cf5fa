/*
 * Stand-in for Google Play services' fused location provider (a device service, not rebuilt
 * here). It hands on to Android's own LocationManager: see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

/**
 * Told of positions and of their availability.
 */
public class LocationCallback {
	public void onLocationResult(LocationResult result) {
	}

	public void onLocationAvailability(LocationAvailability availability) {
	}
}
