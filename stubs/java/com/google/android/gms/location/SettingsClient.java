/*
 * Stand-in for Google Play services' fused location provider (a device service, not rebuilt
 * here). It hands on to Android's own LocationManager: see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Checks the device's location settings.
 */
public class SettingsClient {
	private final Context mContext;

	SettingsClient(Context context) {
		mContext = context;
	}

	/**
	 * Succeeds when a location provider is enabled; else fails with status 6 (resolution
	 * required), whose resolution opens the location settings.
	 */
	public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Any enabled GPS or network provider passes, whatever the request asks; Play services
		// weighs the priority of each added request.
		for (String provider : FusedLocationProviderClient.PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				return Tasks.forResult(new LocationSettingsResponse());
			}
		}
		PendingIntent resolution = PendingIntent.getActivity(mContext, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
		return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are off.", resolution)));
	}
}
