/*
 * Robolectric tests that set up a JackpotActivity before each case, then check the static
 * UnityBridge queries, the asset and signature digest generators, the permission request flow, the
 * lifecycle proxies named in manifest metadata, timed toasts and the last-access data wrapper.
 * Device state is pushed in through sticky broadcasts and Robolectric shadows. Expected values are
 * computed independently here, such as digests from MessageDigest. Permission callbacks are logged
 * as strings in mEvents so the whole callback sequence is checked as one list.
 */
package com.mellelia.jackpot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JackpotTest {
	/**
	 * Base64 text of a certificate that signatureDigest decodes and installs as the package
	 * signature, so the expected digests come from the same bytes.
	 */
	private static final String CERTIFICATE = "MIIBgjCCASmgAwIBAgIUY6+qz81X5uA0likauaqIpUpPu28wCgYIKoZIzj0EAwIwFjEUMBIGA1UEAwwLdGVzdC1zaWduZXIwIBcNMjYxMjE1MTgwNjUyWhgPMjEyNjExMjExODA2NTJaMBYxFDASBgNVBAMMC3Rlc3Qtc2lnbmVyMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAErb7Nx2IU9Ych9hI50YFKTCeTebgBdViUg8xXHEG6TdWn9UbHTRgQCuAL4UobqVw68s6NCi9sJoT+NlbqL1XUVqNTMFEwHQYDVR0OBBYEFN5iiAeNSuTOmjyE2s355HkvVdQiMB8GA1UdIwQYMBaAFN5iiAeNSuTOmjyE2s355HkvVdQiMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgL+zV+pETu9YK8QGtXrPs+qgj9b0nBuYeP1Pxi2JiBIACIEFD6/oPUgrhDcwPlkHkuknuznOi/+/Q1H8CMtwTrlMo";

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private Application mApplication;
	private ActivityController<JackpotActivity> mController;
	private JackpotActivity mActivity;
	private final List<String> mEvents = new ArrayList<String>();

	@Before
	public void startActivity() {
		mApplication = RuntimeEnvironment.getApplication();
		// setup() drives create, start and resume, so the activity is running before any test
		// touches UnityBridge.
		mController = Robolectric.buildActivity(JackpotActivity.class).setup();
		mActivity = mController.get();
	}

	private static String hex(String algorithm, byte[] data) throws Exception {
		byte[] hash = MessageDigest.getInstance(algorithm).digest(data);
		// BigInteger(1, hash) reads the digest as unsigned, and the width hash.length * 2 keeps
		// leading zero bytes: a 16-byte MD5 uses "%032x", so a digest starting 0x0a prints "0a..."
		// rather than "a...".
		return String.format("%0" + (hash.length * 2) + "x", new BigInteger(1, hash));
	}

	private void battery(int status, int level, int temperature, int voltage) {
		// A sticky broadcast stays registered after sending, so the UnityBridge battery getters
		// see the most recent one.
		mApplication.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature).putExtra(BatteryManager.EXTRA_VOLTAGE, voltage));
	}

	@Test
	public void batteryFromStickyBroadcast() {
		// Before any battery broadcast exists, every getter falls back to zero or Unknown.
		assertEquals(0, UnityBridge.getBatteryLevel());
		assertEquals(BatteryStatusKind.Unknown.getKindInt(), UnityBridge.getBatteryStatus());
		assertEquals(0f, UnityBridge.getBatteryTemperature(), 0f);
		assertEquals(0, UnityBridge.getBatteryVoltage());

		battery(BatteryManager.BATTERY_STATUS_CHARGING, 57, 325, 4100);
		assertEquals(57, UnityBridge.getBatteryLevel());
		assertEquals(1, UnityBridge.getBatteryStatus());
		// EXTRA_TEMPERATURE is in tenths of a degree, so 325 becomes 32.5f.
		assertEquals(32.5f, UnityBridge.getBatteryTemperature(), 0.001f);
		assertEquals(4100, UnityBridge.getBatteryVoltage());
		// Platform status maps to the kind value Unity sees: DISCHARGING and NOT_CHARGING both
		// collapse to 2, FULL is 3 and UNKNOWN is 0, with CHARGING as 1 above.
		int[][] kinds = {
				{BatteryManager.BATTERY_STATUS_DISCHARGING, 2}, {BatteryManager.BATTERY_STATUS_NOT_CHARGING, 2},
				{BatteryManager.BATTERY_STATUS_FULL, 3}, {BatteryManager.BATTERY_STATUS_UNKNOWN, 0}};
		for (int[] kind : kinds) {
			battery(kind[0], 50, 300, 4000);
			assertEquals(kind[1], UnityBridge.getBatteryStatus());
		}
	}

	@Test
	public void storagePathsAndFreeSpace() throws Exception {
		// With external storage mounted, the cache and external persistent paths resolve to the
		// activity's external dirs; mkdirs makes the cache dir exist first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mActivity.getExternalCacheDir().mkdirs();
		assertEquals(mActivity.getExternalCacheDir().getAbsolutePath(), UnityBridge.getCacheDirectory());
		String external = UnityBridge.getExternalPersistentDirectoryPath();
		assertEquals(mActivity.getExternalFilesDir(null).getAbsolutePath(), external);
		// registerStats takes total, free and available block counts; only the 100 available
		// blocks count, converted to KiB, e.g. 100 blocks of 4096 bytes would give 400.
		ShadowStatFs.registerStats(external, 1000, 200, 100);
		assertEquals(100L * ShadowStatFs.BLOCK_SIZE / 1024, UnityBridge.getDiskFreeSpace());

		// Once storage is removed, the cache path falls back to internal storage and the external
		// persistent path becomes null, while the internal path is unaffected.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(mActivity.getCacheDir().getPath(), UnityBridge.getCacheDirectory());
		assertNull(UnityBridge.getExternalPersistentDirectoryPath());
		assertEquals(mActivity.getFilesDir().getAbsolutePath(), UnityBridge.getInternalPersistentDirectoryPath());

		// isWritable must leave no __verify_write file behind in the probed directory, and a
		// directory that does not exist reports false.
		assertTrue(UnityBridge.isWritable(mFolder.getRoot().getPath()));
		assertFalse(new File(mFolder.getRoot(), "__verify_write").exists());
		assertFalse(UnityBridge.isWritable(new File(mFolder.getRoot(), "missing").getPath()));
	}

	@Test
	public void localeTimeZoneAndOsVersion() {
		assertEquals(Locale.getDefault().getCountry(), UnityBridge.getDefaultLocaleCountry());
		assertEquals(Locale.getDefault().getLanguage(), UnityBridge.getDefaultLocaleLanguage());
		assertEquals(Locale.getDefault().toString(), UnityBridge.getDefaultLocaleString());
		assertEquals(TimeZone.getDefault().getID(), UnityBridge.getDeviceTimeZone());
		assertEquals(Build.VERSION.RELEASE, UnityBridge.getOsVersion());
	}

	/**
	 * Runs one asynchronous ID request and waits up to ten seconds for the listener, failing
	 * unless the result kind is Succeeded.
	 */
	private String resemaraId() throws Exception {
		// The array lets the anonymous listener hand back the message and the kind, since captured
		// locals must be effectively final.
		final String[] received = new String[2];
		final CountDownLatch done = new CountDownLatch(1);
		UnityBridge.getResemaraDetectionId(new Listener() {
			@Override
			public void onReceived(String message, int resultKind) {
				received[0] = message;
				received[1] = String.valueOf(resultKind);
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(String.valueOf(ResemaraDetectionIdResultKind.Succeeded.getKindInt()), received[1]);
		return received[0];
	}

	@Test
	public void resemaraDetectionIdIsMd5OfAdvertisingIdAndPackage() throws Exception {
		// The ID must be the hex MD5 of the advertising ID followed by the package name in UTF-8,
		// 32 characters long, and a second request must return the same value.
		String id = resemaraId();
		String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(mApplication).getId();
		assertEquals(hex("MD5", (advertisingId + mApplication.getPackageName()).getBytes("UTF-8")), id);
		assertEquals(32, id.length());
		assertEquals(id, resemaraId());
	}

	@Test
	public void assetDigests() throws Exception {
		// The asset is read into memory so the expected digests cover exactly the bytes the
		// generator sees.
		InputStream in = mApplication.getAssets().open("submit_data_config.json");
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			content.write(b);
		}
		String[] algorithms = {"MD5", "SHA-1", "SHA-256"};
		// Each algorithm gets a fresh generator closed after one read; get(0) must yield MD5,
		// get(1) SHA-1 and get(7) SHA-256.
		for (int i = 0; i < 3; i++) {
			AssetsDigestGenerator generator = AssetsDigestGenerator.open("submit_data_config.json");
			assertEquals(hex(algorithms[i], content.toByteArray()), generator.get(i == 2 ? 7 : i));
			generator.close();
		}
		// Opening a missing asset does not throw: the generator reports unavailable and returns
		// null.
		AssetsDigestGenerator missing = AssetsDigestGenerator.open("missing.bin");
		assertFalse(missing.available());
		assertNull(missing.get(0));
	}

	@Test
	public void signatureDigest() throws Exception {
		// Before a signature is installed on the package, the generator yields null.
		assertNull(SignGenerator.open().get(0));

		byte[] certificate = Base64.decode(CERTIFICATE, Base64.DEFAULT);
		// Mutating the shadow's package info makes the next SignGenerator.open see the test
		// certificate as the app's only signature.
		PackageInfo info = shadowOf(mApplication.getPackageManager()).getInternalMutablePackageInfo(mApplication.getPackageName());
		info.signatures = new Signature[]{new Signature(certificate)};
		SignGenerator generator = SignGenerator.open();
		// Here index 2 gives SHA-256 and index 0 MD5 of the raw certificate bytes; once closed,
		// the generator returns null.
		assertEquals(hex("SHA-256", certificate), generator.get(2));
		assertEquals(hex("MD5", certificate), generator.get(0));
		generator.close();
		assertNull(generator.get(1));
	}

	/**
	 * The explain entry keeps the type and the permission so the log shows which denial path was
	 * taken.
	 */
	private final PermissionListener mPermissionListener = new PermissionListener() {
		@Override
		public void requestPermissionGranted() {
			mEvents.add("granted");
		}

		@Override
		public void requestPermissionDenied() {
			mEvents.add("denied");
		}

		@Override
		public void requestPermissionNeedExplain(int type, String permission) {
			mEvents.add("explain " + type + " " + permission);
		}
	};

	@Test
	public void permissionFlow() {
		String camera = Manifest.permission.CAMERA;
		String[] permissions = {camera};
		int[] denied = {PackageManager.PERMISSION_DENIED};
		// PermissionRequest is a singleton, so results fed to mActivity reach the listener passed
		// to startRequestPermission.
		PermissionRequest request = PermissionRequest.getInstance();
		// An already granted permission is reported as granted at once, with no request shown.
		shadowOf(mApplication).grantPermissions(camera);
		request.startRequestPermission(camera, mPermissionListener);
		shadowOf(mApplication).denyPermissions(camera);

		// A denied permission makes the activity ask with REQUEST_PERMISSION_FIRST; answering that
		// code with GRANTED yields the second granted event.
		request.startRequestPermission(camera, mPermissionListener);
		ShadowActivity.PermissionsRequest asked = shadowOf(mActivity).getLastRequestedPermission();
		assertEquals(JackpotActivity.REQUEST_PERMISSION_FIRST, asked.requestCode);
		assertArrayEquals(permissions, asked.requestedPermissions);
		mActivity.onRequestPermissionsResult(JackpotActivity.REQUEST_PERMISSION_FIRST, permissions, new int[]{PackageManager.PERMISSION_GRANTED});

		// These denials, with the rationale first on and then off, must together yield explain 0,
		// explain 2, denied and explain 1 in that order.
		shadowOf(mApplication.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
		mActivity.onRequestPermissionsResult(JackpotActivity.REQUEST_PERMISSION_FIRST, permissions, denied);
		request.startRequestPermission(camera, mPermissionListener);
		mActivity.onRequestPermissionsResult(JackpotActivity.REQUEST_PERMISSION_FINAL, permissions, denied);
		shadowOf(mApplication.getPackageManager()).setShouldShowRequestPermissionRationale(camera, false);
		mActivity.onRequestPermissionsResult(JackpotActivity.REQUEST_PERMISSION_FIRST, permissions, denied);
		assertEquals(Arrays.asList("granted", "granted", "explain 0 " + camera, "explain 2 " + camera, "denied", "explain 1 " + camera), mEvents);

		// openSettings opens the app details page for this package with REQUEST_SETTINGS; a
		// settings result while still denied adds a seventh event, denied.
		request.openSettings();
		ShadowActivity.IntentForResult settings = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals(Uri.fromParts("package", mApplication.getPackageName(), null), settings.intent.getData());
		assertEquals(JackpotActivity.REQUEST_SETTINGS, settings.requestCode);
		mActivity.onActivityResult(JackpotActivity.REQUEST_SETTINGS, Activity.RESULT_OK, null);
		assertEquals("denied", mEvents.get(6));

		// the settings result after the activity is recreated rechecks the saved permission
		JackpotActivity recreated = mController.recreate().get();
		// After recreation a granted permission is reported at once, then each settings result on
		// the new activity reports the current permission state.
		shadowOf(mApplication).grantPermissions(camera);
		PermissionRequest.getInstance().startRequestPermission(camera, mPermissionListener);
		recreated.onActivityResult(JackpotActivity.REQUEST_SETTINGS, Activity.RESULT_OK, null);
		shadowOf(mApplication).denyPermissions(camera);
		recreated.onActivityResult(JackpotActivity.REQUEST_SETTINGS, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("granted", "granted", "denied"), mEvents.subList(7, 10));

		// an interrupted request comes back with empty arrays, as Android's dispatch of a result without data gives
		for (int requestCode : new int[]{JackpotActivity.REQUEST_PERMISSION_FIRST, JackpotActivity.REQUEST_PERMISSION_FINAL}) {
			// dispatchActivityResult with the requestPermissions who-string and null data reaches
			// onRequestPermissionsResult with empty arrays, and both request codes must end in
			// denied.
			ReflectionHelpers.callInstanceMethod(Activity.class, recreated, "dispatchActivityResult",
					ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, requestCode),
					ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null), ClassParameter.from(String.class, "test"));
		}
		assertEquals(Arrays.asList("denied", "denied"), mEvents.subList(10, mEvents.size()));
	}

	/**
	 * Lifecycle proxy whose static methods JackpotActivity finds through manifest metadata; it has
	 * no onPause, so pausing leaves no entry.
	 */
	public static class RecordingProxy {
		/**
		 * Static, so it outlives a single test and must be cleared before use.
		 */
		static final List<String> sCalls = new ArrayList<String>();

		public static void onCreate(Bundle savedInstanceState) {
			sCalls.add("onCreate");
		}

		public static void onResume() {
			sCalls.add("onResume");
		}

		public static void onStop() {
			sCalls.add("onStop");
		}

		public static void onNewIntent(Intent intent) {
			sCalls.add("onNewIntent " + intent.getAction());
		}
	}

	@Test
	public void lifecycleGoesToProxiesNamedInMetaData() {
		// The activity from startActivity had no metadata, so its player is not a
		// JackpotUnityPlayer.
		assertFalse(mActivity.getUnityPlayer() instanceof JackpotUnityPlayer);
		PackageInfo info = shadowOf(mApplication.getPackageManager()).getInternalMutablePackageInfo(mApplication.getPackageName());
		Bundle meta = new Bundle();
		// Keys are proxy class names with a fixed marker value; a key naming a class that does not
		// exist must not stop the real proxy from being called.
		meta.putString(RecordingProxy.class.getName(), "com.mellelia.jackpot.JackpotActivityProxy");
		meta.putString("com.mellelia.jackpot.NoSuchProxy", "com.mellelia.jackpot.JackpotActivityProxy");
		meta.putBoolean("com.mellelia.jackpot.UseJackpotUnityPlayer", true);
		info.applicationInfo.metaData = meta;
		RecordingProxy.sCalls.clear();

		// Metadata takes effect for an activity created after it is set, so a second activity is
		// built; its events reach RecordingProxy in lifecycle order and it becomes
		// UnityPlayer.currentActivity.
		ActivityController<JackpotActivity> controller = Robolectric.buildActivity(JackpotActivity.class).setup();
		controller.newIntent(new Intent("proxy.action"));
		controller.pause().stop();
		assertEquals(Arrays.asList("onCreate", "onResume", "onNewIntent proxy.action", "onStop"), RecordingProxy.sCalls);
		assertTrue(controller.get().getUnityPlayer() instanceof JackpotUnityPlayer);
		assertTrue(UnityPlayer.currentActivity == controller.get());
	}

	@Test
	public void toastStaysForTheDurationThenCancels() throws Exception {
		// get waits for the task to finish; a 2500 ms duration must show the toast twice and leave
		// the latest one cancelled.
		ToastTask.create(mActivity, "hold on", 2500).execute().get(10, TimeUnit.SECONDS);
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("hold on"));
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

		ShadowToast.reset();
		ToastTask.create(mActivity, com.mellelia.lovelive.allstars.global.R.string.app_name, 1000).execute().get(10, TimeUnit.SECONDS);
		assertEquals(mActivity.getString(com.mellelia.lovelive.allstars.global.R.string.app_name), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lastAccessTimePathSetData() {
		LastAccessTimePathSetDataForUnity data = new LastAccessTimePathSetDataForUnity(Arrays.asList(
				new LastAccessTimePathSet("/a", "2026-01-01 00:00:00"), new LastAccessTimePathSet("/b", "2026-02-01 00:00:00")));
		// Indexes past the end give empty strings rather than throwing, and a null list is treated
		// as empty.
		assertEquals(2, data.size());
		assertEquals("/b", data.path(1));
		assertEquals("2026-01-01 00:00:00", data.datetime(0));
		assertEquals("", data.path(2));
		assertEquals("", data.datetime(2));
		assertEquals(0, new LastAccessTimePathSetDataForUnity(null).size());
	}
}
