/*
 * Keeps one instance that wraps the fused location provider and passes each location fix, or an
 * error code, to a single listener. initializeManager or createInstanceForTest must run first.
 * startLocation then checks the permission, stores the listener and checks the location settings
 * before asking for updates every 5 seconds on the main looper. Each update and each availability
 * change passes through the lock-guarded listener as latitude and longitude, or as an error code.
 * stopLocation removes the updates and clears the session fields once removal completes.
 * finalizeManager also drops the shared static references, so a new initializeManager is needed
 * afterwards.
 */
package com.mellelia.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class KLBLocationManager
{
	/**
	 * Codes given to onGetLocationFailure. 1 means fine location was refused (API 23+), 2 a null
	 * fix, 3 a mock-provider fix, 4 a failed getLastLocation while location was available, 5
	 * location unavailable, and 6 a failed settings check.
	 */
	private static final int  ERR_PERMISSION_NOT_GRANTED = 1;
	private static final int  ERR_LOCATION_IS_NULL = 2;
	private static final int  ERR_FAKE_LOCATION = 3;
	private static final int  ERR_LOCATION_FAILED_DATA_AVAILABLE = 4;
	private static final int  ERR_LOCATION_FAILED_DATA_UNAVAILABLE = 5;
	private static final int  ERR_FAILED_CHECK_SETTINGS = 6;

	/**
	 * These statics are shared with the single instance. mLock guards every read and write of
	 * locationListener.
	 */
	private static Activity activity;
	private static Context context;
	private static Lock mLock;
	/**
	 * A non-null value marks a running session. startLocation ignores new starts until
	 * stopLocationInternal completes and clears it.
	 */
	private FusedLocationProviderClient mLocationClient = null;
	private SettingsClient mSettingsClient = null;
	private LocationRequest mLocationRequestHighAccuracy = null;
	private LocationCallback mLocationCallback = null;

	public interface KLBLocationManagerCallback
	{
		void onGetLocationSuccess(double latitude, double longitude);
		void onGetLocationFailure(int error);
	}

	private static KLBLocationManagerCallback locationListener;

	private static KLBLocationManager instance;

	private KLBLocationManager(Context context)
	{
		KLBLocationManager.context = context;
	}

	/**
	 * A null activity falls back to Unity's current activity. Each call makes a new lock, which
	 * replaces any earlier one.
	 */
	private static KLBLocationManager createInstance(Activity activity)
	{
		if(activity == null)
		{
			activity = UnityPlayer.currentActivity;
		}
		KLBLocationManager.activity = activity;

		Context context = activity.getApplicationContext();
		KLBLocationManager.mLock = new ReentrantLock();
		return new KLBLocationManager(context);
	}
	/**
	 * テスト用
	 *
	 * @param activity unity activityを入れる。
	 **/
	public static void createInstanceForTest(Activity activity)
	{
		// Only the first call creates the instance. Later calls ignore their activity.
		if (null == instance)
		{
			instance = createInstance(activity);
		}
	}

	/**
	 * リスナーと保持している参照を解放する
	 **/
	public static void finalizeManager()
	{
		// Updates still running are stopped first, and the listener is cleared under the lock
		// before the lock itself is dropped, so a callback already holding it finishes first.
		stopLocation();
		mLock.lock();
		locationListener = null;
		mLock.unlock();

		// From here on startLocation and stopLocation return early, because instance is null.
		context = null;
		activity = null;
		mLock = null;
		instance = null;
	}

	/**
	 * Each branch takes the lock exactly once, and the single unlock at the end releases it. The
	 * mock-provider check only exists on API 18+. On older versions every non-null fix is reported
	 * as success.
	 */
	private void handleLocationResult(final Location location)
	{
		if (location == null)
		{
			mLock.lock();
			if(locationListener != null)
			{
				locationListener.onGetLocationFailure(ERR_LOCATION_IS_NULL);
			}
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if (location.isFromMockProvider())
			{
				mLock.lock();
				if(locationListener != null)
				{
					locationListener.onGetLocationFailure(ERR_FAKE_LOCATION);
				}
			}
			else
			{
				mLock.lock();
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				if(locationListener != null)
				{
					locationListener.onGetLocationSuccess(latitude, longitude);
				}
			}
		}
		else
		{
			mLock.lock();
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			if(locationListener != null)
			{
				locationListener.onGetLocationSuccess(latitude, longitude);
			}
		}
		mLock.unlock();
	}

	public static void initializeManager()
	{
		if(instance == null)
		{
			instance = createInstance(null);
		}
	}


	/**
	 * 位置情報の取得を開始する.
	 * 権限がない場合はERR_PERMISSION_NOT_GRANTEDで失敗を通知する
	 **/
	public static void startLocation(KLBLocationManagerCallback locationListener)
	{
		// Without an instance it returns silently, and the listener is never called.
		if (null == instance) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// This check comes before the running-session check, so a refused permission is
			// reported even while updates are running. The listener is called directly, without
			// being stored.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				locationListener.onGetLocationFailure(ERR_PERMISSION_NOT_GRANTED);
				return;
			}
		}
		// A second start while a session runs is ignored. Its listener is not stored, so the first
		// listener keeps receiving results.
		if(null != instance.mLocationClient) return;
		mLock.lock();
		KLBLocationManager.locationListener = locationListener;
		mLock.unlock();
		instance.startLocationInternal();
	}

	@SuppressWarnings("MissingPermission")
	private void startLocationInternal()
	{
		// Fresh clients are made on every start. stopLocationInternal clears them once removal
		// completes.
		mLocationClient = LocationServices.getFusedLocationProviderClient(activity);
		mSettingsClient = LocationServices.getSettingsClient(activity);

		mLocationRequestHighAccuracy = new LocationRequest();
		mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Updates aim for every 5000 ms, but can come as often as every 1000 ms when fixes are
		// available sooner.
		mLocationRequestHighAccuracy.setInterval(5000);
		mLocationRequestHighAccuracy.setFastestInterval(1000);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequestHighAccuracy);

		mLocationCallback = new LocationCallback()
		{
			@Override
			public void onLocationAvailability(LocationAvailability locationAvailability)
			{
				boolean isLocationAvailable = locationAvailability.isLocationAvailable();
				// When location becomes available, the last known fix is fetched at once instead
				// of waiting for the next update. When it is unavailable, error 5 is reported.
				if(isLocationAvailable)
				{
					mLocationClient.getLastLocation()
					.addOnSuccessListener(activity, new OnSuccessListener<Location>()
					{
						@Override
						public void onSuccess(Location location)
						{
							handleLocationResult(location);
						}
					})
					.addOnFailureListener(activity, new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							mLock.lock();
							if(locationListener != null)
							{
								locationListener.onGetLocationFailure(ERR_LOCATION_FAILED_DATA_AVAILABLE);
							}
							mLock.unlock();
						}
					});
				}
				else
				{
					mLock.lock();
					if(locationListener != null)
					{
						locationListener.onGetLocationFailure(ERR_LOCATION_FAILED_DATA_UNAVAILABLE);
					}
					mLock.unlock();
				}
			}

			@Override
			public void onLocationResult(LocationResult locationResult)
			{
				super.onLocationResult(locationResult);
				// Only the newest location of a batch is used.
				final Location location = locationResult.getLastLocation();
				handleLocationResult(location);
			}
		};

		// Updates are requested only after the settings check succeeds. On failure, error 6 is
		// reported and mLocationClient stays set, so stopLocation must run before a new start can
		// begin.
		mSettingsClient.checkLocationSettings(builder.build())
		.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>()
		{
			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse)
			{
				// The main looper delivers the callbacks above on the main thread.
				mLocationClient.requestLocationUpdates(mLocationRequestHighAccuracy, mLocationCallback, Looper.getMainLooper());
			}
		})
		.addOnFailureListener(activity, new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				ApiException exception = (ApiException)e;
				int statusCode = exception.getStatusCode();

				mLock.lock();
				if(locationListener != null)
				{
					locationListener.onGetLocationFailure(ERR_FAILED_CHECK_SETTINGS);
				}
				mLock.unlock();
			}
		});
	}

	/**
	 * 位置情報の取得を停止する.
	 **/
	public static void stopLocation()
	{
		// Does nothing when nothing was started.
		if (null == instance) return;
		if (null == instance.mLocationClient) return;

		instance.stopLocationInternal();
	}

	public void stopLocationInternal()
	{
		// Fields are cleared only when the removal completes. Until then mLocationClient stays
		// set, so startLocation keeps ignoring new starts. The lock is kept here, since a
		// finalizeManager may drop mLock before the removal completes.
		final Lock lock = mLock;
		mLocationClient.removeLocationUpdates(mLocationCallback)
		.addOnCompleteListener(activity, new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				lock.lock();
				locationListener = null;
				lock.unlock();
				mLocationRequestHighAccuracy = null;
				mLocationCallback = null;
				mSettingsClient = null;
				mLocationClient = null;
			}
		});
	}
}
