/*
 * Stand-in for Google Play services' fused location provider (a device service, not rebuilt
 * here). It hands on to Android's own LocationManager: see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

/**
 * The requests whose settings are checked.
 */
public class LocationSettingsRequest {
	public static class Builder {
		private final LocationSettingsRequest mRequest = new LocationSettingsRequest();

		/**
		 * The request is dropped here; Play services keeps it for the settings check.
		 */
		public Builder addLocationRequest(LocationRequest request) {
			return this;
		}

		public LocationSettingsRequest build() {
			return mRequest;
		}
	}
}
