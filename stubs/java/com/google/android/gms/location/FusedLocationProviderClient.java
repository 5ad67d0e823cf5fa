/*
 * Stand-in for Google Play services' fused location provider (a device service, not rebuilt
 * here). It hands on to Android's own LocationManager: see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's position from the GPS and network providers of Android's LocationManager.
 */
public class FusedLocationProviderClient {
	static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final LocationManager mLocationManager;
	private final Map<LocationCallback, ProviderListener> mListeners = new HashMap<LocationCallback, ProviderListener>();

	FusedLocationProviderClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @return the newest position an enabled provider knows, or null without one
	 */
	public Task<Location> getLastLocation() {
		try {
			return Tasks.forResult(newestLocation());
		} catch (SecurityException e) {
			return Tasks.forException(e);
		}
	}

	private Location newestLocation() {
		Location newest = null;
		for (String provider : PROVIDERS) {
			Location location = mLocationManager.isProviderEnabled(provider) ? mLocationManager.getLastKnownLocation(provider) : null;
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	/**
	 * Delivers the enabled providers' positions to the callback on the looper, at most once per
	 * fastest interval. The callback hears first that a position is available when one is known
	 * already, and of each change of a provider's state.
	 */
	public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
		removeLocationUpdates(callback);
		ProviderListener listener = new ProviderListener(callback, new Handler(looper));
		try {
			// Only providers enabled at this call are registered, with the fastest interval as
			// their minimum time and no minimum distance. A provider switched on later brings an
			// availability report but no positions, whereas Play services' fused provider starts
			// using it.
			for (String provider : PROVIDERS) {
				if (mLocationManager.isProviderEnabled(provider)) {
					mLocationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0, listener, looper);
				}
			}
		} catch (SecurityException e) {
			mLocationManager.removeUpdates(listener);
			return Tasks.forException(e);
		}
		mListeners.put(callback, listener);
		if (newestLocation() != null) {
			listener.reportAvailability();
		}
		return Tasks.forResult(null);
	}

	public Task<Void> removeLocationUpdates(LocationCallback callback) {
		ProviderListener listener = mListeners.remove(callback);
		if (listener != null) {
			mLocationManager.removeUpdates(listener);
		}
		return Tasks.forResult(null);
	}

	private class ProviderListener implements LocationListener {
		private final LocationCallback mCallback;
		private final Handler mHandler;

		ProviderListener(LocationCallback callback, Handler handler) {
			mCallback = callback;
			mHandler = handler;
		}

		void reportAvailability() {
			final LocationAvailability availability = new LocationAvailability(newestLocation() != null);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallback.onLocationAvailability(availability);
				}
			});
		}

		@Override
		public void onLocationChanged(Location location) {
			mCallback.onLocationResult(new LocationResult(Collections.singletonList(location)));
		}

		@Override
		public void onProviderEnabled(String provider) {
			reportAvailability();
		}

		@Override
		public void onProviderDisabled(String provider) {
			reportAvailability();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
