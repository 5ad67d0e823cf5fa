/*
 * Drives the static KLBLocationManager through Robolectric's shadow location service and checks
 * the callbacks it makes. setUp builds JackpotActivity, grants fine location, leaves only the GPS
 * provider enabled and initializes the manager. Each test starts location with mListener, feeds
 * GPS fixes through devicePosition and compares mResults, where every callback lands in order as
 * "lat,lon" or "failure N". tearDown stops, drains the main looper and finalizes, so tests that
 * finalize on their own call initializeManager again before they end.
 */
package com.mellelia.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.mellelia.jackpot.JackpotActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KLBLocationManagerTest {
	private Application mApplication;
	private ShadowLocationManager mLocationManager;
	private final List<String> mResults = new ArrayList<String>();
	private final KLBLocationManager.KLBLocationManagerCallback mListener = new KLBLocationManager.KLBLocationManagerCallback() {
		@Override
		public void onGetLocationSuccess(double latitude, double longitude) {
			// Java's double-to-string turns the fixes used here into "35.5,139.25" and the like;
			// their fractions are exact in binary, so the strings match with no rounding.
			mResults.add(latitude + "," + longitude);
		}

		@Override
		public void onGetLocationFailure(int error) {
			mResults.add("failure " + error);
		}
	};

	@Before
	public void setUp() {
		Robolectric.buildActivity(JackpotActivity.class).setup();
		mApplication = RuntimeEnvironment.getApplication();
		mLocationManager = shadowOf((LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE));
		shadowOf(mApplication).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// GPS is the only enabled provider; settingsOffFails turns it off as well, which leaves
		// none.
		mLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		mLocationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		KLBLocationManager.initializeManager();
	}

	@After
	public void tearDown() {
		KLBLocationManager.stopLocation();
		// Draining the looper after stopLocation lets any work it posted run before
		// finalizeManager.
		idle();
		KLBLocationManager.finalizeManager();
	}

	private static void idle() {
		// idleFor moves the main looper's clock two seconds ahead and runs everything posted up to
		// then, delayed tasks included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private void devicePosition(double latitude, double longitude, boolean mock) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix
		// carries current timestamps.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		location.setMock(mock);
		mLocationManager.simulateLocation(location);
		// Callbacks posted to the main looper run here, before the caller asserts.
		idle();
	}

	@Test
	public void positionsReachTheListener() {
		KLBLocationManager.startLocation(mListener);
		idle();
		devicePosition(35.5, 139.25, false);
		devicePosition(35.75, 139.5, false);
		assertEquals(Arrays.asList("35.5,139.25", "35.75,139.5"), mResults);
	}

	@Test
	public void withoutPermissionFailsAtOnce() {
		shadowOf(mApplication).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		KLBLocationManager.startLocation(mListener);
		// The permission failure arrives inside startLocation itself, before any idle, and the
		// later fix adds nothing.
		assertEquals(Arrays.asList("failure 1"), mResults);
		idle();
		devicePosition(35.5, 139.25, false);
		assertEquals(Arrays.asList("failure 1"), mResults);
	}

	@Test
	public void mockPositionIsFake() {
		KLBLocationManager.startLocation(mListener);
		idle();
		devicePosition(35.5, 139.25, true);
		// A fix flagged as mock yields error 3 and no coordinates.
		assertEquals(Arrays.asList("failure 3"), mResults);
	}

	@Test
	public void settingsOffFails() {
		mLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		KLBLocationManager.startLocation(mListener);
		idle();
		// With no provider enabled, the failure (error 6) appears only after the looper runs.
		assertEquals(Arrays.asList("failure 6"), mResults);
	}

	@Test
	public void stopThenStartAgainAndFinalize() {
		KLBLocationManager.startLocation(mListener);
		idle();
		KLBLocationManager.stopLocation();
		idle();
		devicePosition(35.5, 139.25, false);
		assertTrue(mResults.isEmpty());

		// a known position is available at once to the new start
		KLBLocationManager.startLocation(mListener);
		idle();
		devicePosition(35.75, 139.5, false);
		// The first entry is the fix sent while stopped, handed to the new start; the second is
		// the fresh one.
		assertEquals(Arrays.asList("35.5,139.25", "35.75,139.5"), mResults);

		KLBLocationManager.stopLocation();
		idle();
		KLBLocationManager.finalizeManager();
		KLBLocationManager.startLocation(mListener);
		idle();
		devicePosition(35.0, 139.0, false);
		// After finalizeManager, startLocation reports nothing, so the count stays at the two
		// positions above.
		assertEquals(2, mResults.size());
		// Initializing again lets tearDown's stopLocation and finalizeManager run on an
		// initialized manager.
		KLBLocationManager.initializeManager();
	}

	@Test
	public void finalizeWhileRunningEndsUpdates() {
		KLBLocationManager.startLocation(mListener);
		idle();
		KLBLocationManager.finalizeManager();
		idle();
		devicePosition(35.5, 139.25, false);
		// finalizeManager on its own, without stopLocation, ends delivery.
		assertTrue(mResults.isEmpty());
		KLBLocationManager.initializeManager();
	}
}
