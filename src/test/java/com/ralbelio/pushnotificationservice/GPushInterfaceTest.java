/*
 * Tests GPushInterface's client side against a real GPushService. setUp creates the service, wraps
 * its onBind stub in a forwarding Binder so every call is parceled through transact, and registers
 * that binder for bindService on the GPushService component. Tests call the static GPushInterface
 * API, and startedService waits for the start intent and, when asked, for the static
 * m_pushServiceBinder to reach this binder, then hands the intent to onStartCommand. The service's
 * per-package GPushContextPushInfo record then shows what arrived. Other tests cover vendor
 * clients chosen by manufacturer, cloud config over MockWebServer, local notifications and
 * GPushBaseUtility.
 */
package com.ralbelio.pushnotificationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.meizu.cloud.pushsdk.PushManager;
import com.mellelia.lovelive.allstars.global.GlobalUnsafeMainActivity;
import com.mellelia.lovelive.allstars.global.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class GPushInterfaceTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Application mApplication;
    private Activity mActivity;
    private GPushService mService;

    /**
     * startedService compares the bound interface's binder with this one, so it can tell this
     * test's connection from an earlier one.
     */
    private IBinder mRemote;
    private Field mBinderField;

    @Before
    public void setUp() throws Exception {
        mApplication = RuntimeEnvironment.getApplication();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host's part: the push service exists, and binding it yields its binder through a
        // plain Binder, so every call crosses the Proxy/Stub parceling.
        mService = Robolectric.buildService(GPushService.class).create().get();
        // The action intent given to onBind gets back the service's stub.
        final IBinder stub = mService.onBind(new Intent(GPushInterface.GPUSH_SERVICE_ACTION_NAME));
        mRemote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding through transact makes the stub unparcel each request and parcel each
                // reply, as a call across processes would.
                return stub.transact(code, data, reply, flags);
            }
        };
        // Any bindService to the GPushService component is answered with mRemote.
        shadowOf(mApplication).setComponentNameAndServiceForBindService(new ComponentName(mApplication, GPushService.class), mRemote);
        // The static binder field is read and reset by reflection, so tests can see whether a
        // connection exists and start from none.
        mBinderField = GPushInterface.class.getDeclaredField("m_pushServiceBinder");
        mBinderField.setAccessible(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The service start intent the code sent, handed to the service as Android would; then, when
     * the code binds too, the wait until it is connected to this test's service.
     */
    private Intent startedService(boolean bound) throws Exception {
        // Polls for up to 15 s: idle runs the connection callbacks on the main looper, and the 20
        // ms sleep lets other threads move. It stops once a start intent exists and, when bound,
        // the stored interface's binder is mRemote.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && (shadowOf(mApplication).peekNextStartedService() == null
                || bound && (mBinderField.get(null) == null || ((IGPushService) mBinderField.get(null)).asBinder() != mRemote))) {
            idle();
            Thread.sleep(20);
        }
        // Even on timeout, the intent is read and a missing one fails the test here.
        Intent started = shadowOf(mApplication).getNextStartedService();
        assertNotNull(started);
        // Robolectric lists the bind's intent too
        shadowOf(mApplication).clearStartedServices();
        // Robolectric only records startService, so the intent is delivered to the service by
        // hand, with flags 0 and start id 1.
        mService.onStartCommand(started, 0, 1);
        return started;
    }

    private Intent startedService() throws Exception {
        return startedService(true);
    }

    private GPushContextPushInfo record() {
        // Records are kept by package name; after appUnregister this gives null.
        return mService.getContextPushInfo(mApplication.getPackageName());
    }

    @Test
    public void settingsBeforeBindReachServiceOnceConnected() throws Exception {
        // With no binder stored, init has to bind again, and every call below comes in before the
        // connection does.
        mBinderField.set(null, null);
        GPushInterface.init(mActivity, "app-1");
        // made before the connection comes in on the main thread
        GPushInterface.stopPush(mActivity);
        // Only tag_1 reaches the record, so "bad-tag" is dropped.
        GPushInterface.setAliasAndTags(mActivity, "player", new HashSet<String>(Arrays.asList("tag_1", "bad-tag")));
        GPushInterface.setPushTime(mActivity, new HashSet<Integer>(Arrays.asList(1, 5)), 8, 22);
        GPushInterface.setSilenceTime(mActivity, 23, 15, 7, 30);
        GPushInterface.setLatestNotificationNumber(mActivity, 3);
        // The icon is passed by name and resolved to R.drawable.app_icon, as asserted below.
        GPushInterface.setBasicNotificationBuilder(mActivity, Notification.DEFAULT_SOUND, Notification.FLAG_AUTO_CANCEL, "app_icon");
        GPushInterface.setCustomNotificationBuilder(mActivity, 7, new GPushCustomNotificationBuilder());
        // Still unbound right after the calls, so they must be held and sent once connected.
        assertNull(mBinderField.get(null));

        Intent started = startedService();
        // The start intent carries the package, the calling activity's class, the app id and the
        // app version "1.0.0".
        assertEquals(mApplication.getPackageName(), started.getStringExtra("packagename"));
        assertEquals(mActivity.getClass().getName(), started.getStringExtra("classname"));
        assertEquals("app-1", started.getStringExtra("appid"));
        assertEquals("1.0.0", started.getStringExtra("appversion"));

        GPushContextPushInfo info = record();
        assertEquals("app-1", info.m_strAppID);
        // The stopPush made before binding still applies once connected.
        assertTrue(info.m_bIsPushStoped);
        assertEquals("player", info.m_strAlias);
        assertEquals(new HashSet<String>(Arrays.asList("tag_1")), info.m_setTags);
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 5)), info.m_setPushDays);
        // The list order is push start and end hour, silence start hour and minute, silence end
        // hour and minute, then the maximum kept notifications.
        assertEquals(Arrays.asList(8, 22, 23, 15, 7, 30, 3), Arrays.asList(info.m_nPushStartHour, info.m_nPushEndHour,
                info.m_nSlienceTimeStartHour, info.m_nSlienceTimeStartMinute, info.m_nSlienceTimeEndHour, info.m_nSlienceTimeEndMinute,
                info.m_nMaxReservedNotifications));
        assertEquals(R.drawable.app_icon, info.m_basicBuilder.getStatusbarIcon());
        assertEquals(Notification.DEFAULT_SOUND, info.m_basicBuilder.getNotificationDefaults());
        assertEquals(Notification.FLAG_AUTO_CANCEL, info.m_basicBuilder.getNotificationFlags());
        assertTrue(info.m_mapCustomBuilder.containsKey(7));
        // isPushStopped answers from the connected service and agrees with the record.
        assertTrue(GPushInterface.isPushStopped(mActivity));
    }

    private void bound() throws Exception {
        GPushInterface.init(mActivity, "app-1");
        startedService();
    }

    @Test
    public void settingsAfterBindReachServiceDirectly() throws Exception {
        bound();
        GPushInterface.resumePush(mActivity);
        // resumePush clears the stopped flag.
        assertFalse(GPushInterface.isPushStopped(mActivity));
        GPushInterface.setAliasAndTagArray(mActivity, "hero", new String[]{"中文_1", "x y", "ok"});
        assertEquals("hero", record().m_strAlias);
        // The tag with a space is dropped, while the one with non-ASCII letters and an underscore
        // is kept.
        assertEquals(new HashSet<String>(Arrays.asList("中文_1", "ok")), record().m_setTags);
        GPushInterface.setUserID(mActivity, "user-9");
        assertEquals("user-9", record().m_strAlias);
        // setUserID sets the alias and leaves the tag set null.
        assertNull(record().m_setTags);
        GPushInterface.setPushTime(mActivity, new HashSet<Integer>(Arrays.asList(0, 6)), 9, 21);
        GPushInterface.setSilenceTime(mActivity, 1, 2, 3, 4);
        GPushInterface.setLatestNotificationNumber(mActivity, 9);
        GPushInterface.setCustomNotificationBuilder(mActivity, 2, new GPushCustomNotificationBuilder());
        GPushContextPushInfo info = record();
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 6)), info.m_setPushDays);
        assertEquals(Arrays.asList(9, 21, 1, 2, 3, 4, 9), Arrays.asList(info.m_nPushStartHour, info.m_nPushEndHour,
                info.m_nSlienceTimeStartHour, info.m_nSlienceTimeStartMinute, info.m_nSlienceTimeEndHour, info.m_nSlienceTimeEndMinute,
                info.m_nMaxReservedNotifications));
        assertTrue(info.m_mapCustomBuilder.containsKey(2));

        GPushInterface.appUnregister("app-1");
        // appUnregister removes the package's record from the service.
        assertNull(record());

        // unInit unbinds; a second call finds nothing bound, which Android refuses
        GPushInterface.unInit();
        assertNull(mBinderField.get(null));
        // unbindService now throws IllegalArgumentException, and the second unInit must not let it
        // escape.
        shadowOf(mApplication).setUnbindServiceShouldThrowIllegalArgument(true);
        GPushInterface.unInit();
    }

    private NotificationManager notifications() {
        return (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void post(int... ids) {
        for (int id : ids) {
            // Each id gets a real notification on channel "c", so the clear calls below have
            // something to cancel.
            notifications().notify(id, new Notification.Builder(mApplication, "c").setContentTitle("n" + id).setSmallIcon(R.drawable.app_icon).build());
        }
    }

    @Test
    public void clearCallsCancelOwnNotificationsAndReachService() throws Exception {
        bound();
        post(5, 6, 7);
        // These were posted without the service, so their ids are added to the record directly.
        record().m_listNotificationIDs.addAll(Arrays.asList(5, 6, 7));
        GPushInterface.clearNotificationById(mActivity, 5);
        assertEquals(2, shadowOf(notifications()).size());
        // Clearing 5 cancels it and removes it from the record, leaving [6, 7] in order.
        assertEquals(Arrays.asList(6, 7), record().m_listNotificationIDs);
        GPushInterface.clearAllNotifications(mActivity);
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(record().m_listNotificationIDs.isEmpty());
    }

    @Test
    public void bootStartsServiceWithLauncherAndAppId() throws Exception {
        // The boot broadcast starts the service without binding, so startedService(false) waits
        // only for the start intent.
        mApplication.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = startedService(false);
        assertEquals(GlobalUnsafeMainActivity.class.getName(), started.getStringExtra("classname"));
        // The app id comes from the R.string.app_id resource, and classname is the launcher
        // activity.
        assertEquals(mApplication.getString(R.string.app_id), started.getStringExtra("appid"));
        assertEquals("1.0.0", started.getStringExtra("appversion"));
        assertEquals(mApplication.getPackageName(), record().m_strPackageName);

        new GPushBootCompleteReceiver().onReceive(mApplication, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // A package-replaced broadcast starts nothing.
        assertNull(shadowOf(mApplication).getNextStartedService());

        // a host without a launcher activity
        mApplication.getPackageManager().setComponentEnabledSetting(new ComponentName(mApplication, GlobalUnsafeMainActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // With the launcher disabled, the boot start still happens, but its classname is empty.
        new GPushBootCompleteReceiver().onReceive(mApplication, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("", shadowOf(mApplication).getNextStartedService().getStringExtra("classname"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> vendorParams(Intent started) {
        // Vendor keys travel as one Serializable map extra.
        return (Map<String, String>) started.getSerializableExtra("vendor_pushs_params");
    }

    /**
     * Pairs the arguments up: params("a", "1", "b", "2") gives {a=1, b=2}.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    public void xiaomiRegistersAndRoutesToMiClient() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        GPushInterface.init(mActivity, "app-1", new TreeMap<String, String>(params(GPushInterface.MI_PUSH_APP_ID_PARAM, "mi-id", GPushInterface.MI_PUSH_APP_KEY_PARAM, "mi-key")));
        Map<String, String> vendor = vendorParams(startedService());
        assertEquals("mi-id", vendor.get(GPushInterface.MI_PUSH_APP_ID_PARAM));
        assertEquals("mi-key", vendor.get(GPushInterface.MI_PUSH_APP_KEY_PARAM));
        // The registration id from MiPushClient is added to the vendor map, and the record keeps
        // the same map.
        assertEquals(MiPushClient.getRegId(mActivity), vendor.get(GPushInterface.MI_PUSH_REG_ID_PARAM));
        assertEquals(vendor, record().m_mapVendorPushsParams);

        GPushInterface.stopPush(mActivity);
        // stopPush also pauses MiPushClient.
        assertTrue(MiPushClient.isPaused(mActivity) && GPushInterface.isPushStopped(mActivity));
        GPushInterface.resumePush(mActivity);
        assertFalse(GPushInterface.isPushStopped(mActivity));
        GPushInterface.setPushTime(mActivity, null, 8, 22);
        // Hours 8 to 22 become the window "08:00-22:59", so the end hour counts through its last
        // minute.
        assertEquals("08:00-22:59", MiPushClient.getAcceptTime(mActivity));
        GPushInterface.setAliasAndTags(mActivity, "player", new HashSet<String>(Arrays.asList("tag_1", "bad tag")));
        assertEquals(Arrays.asList("player"), MiPushClient.getAllAlias(mActivity));
        // The alias reaches MiPushClient, and the tag with a space is dropped, leaving topic
        // tag_1.
        assertEquals(Arrays.asList("tag_1"), MiPushClient.getAllTopic(mActivity));
        post(1, 2, 3);
        GPushInterface.clearNotificationById(mActivity, 1);
        // On this manufacturer the clear calls still cancel the notifications posted above.
        assertEquals(2, shadowOf(notifications()).size());
        GPushInterface.clearAllNotifications(mActivity);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void huaweiAndMeizuRegisterThroughTheirClients() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        PackageInfo info = shadowOf(mApplication.getPackageManager()).getInternalMutablePackageInfo(mApplication.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        // The metadata value "appid=10086" yields the app id 10086 sent in the vendor map.
        info.applicationInfo.metaData.putString("com.huawei.hms.client.appid", "appid=10086");
        GPushInterface.init(mActivity, "app-1", params(GPushInterface.HUAWEI_PUSH_APP_SECRET_PARAM, "hw-secret"));
        Map<String, String> vendor = vendorParams(startedService());
        assertEquals("10086", vendor.get(GPushInterface.HUAWEI_PUSH_APP_ID_PARAM));
        assertEquals("hw-secret", vendor.get(GPushInterface.HUAWEI_PUSH_APP_SECRET_PARAM));
        // The device token is the one HmsInstanceId gives for that id with scope "HCM".
        assertEquals(com.huawei.hms.aaid.HmsInstanceId.getInstance(mActivity).getToken("10086", "HCM"), vendor.get(GPushInterface.HUAWEI_PUSH_DEVICE_TOKEN_PARAM));

        ShadowBuild.setManufacturer("Meizu");
        // A second init under a new manufacturer starts the service again, this time with the
        // FLYME keys.
        GPushInterface.init(mActivity, "app-1", params(GPushInterface.FLYME_PUSH_APP_ID_PARAM, "mz-id", GPushInterface.FLYME_PUSH_APP_KEY_PARAM, "mz-key"));
        vendor = vendorParams(startedService());
        assertEquals("mz-id", vendor.get(GPushInterface.FLYME_PUSH_APP_ID_PARAM));
        assertEquals(PushManager.getPushId(mActivity), vendor.get(GPushInterface.FLYME_PUSH_APP_PUSH_ID_PARAM));
        assertTrue(PushManager.isPushOn(mActivity));
        GPushInterface.setAliasAndTags(mActivity, "player", new HashSet<String>(Arrays.asList("a", "b")));
        assertEquals("player", PushManager.getAlias(mActivity));
        // Tags come back comma-joined in no fixed order, so they are compared as a set.
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), new HashSet<String>(Arrays.asList(PushManager.getTags(mActivity).split(","))));
    }

    @Test
    public void cloudConfigChoosesTheRomsKeys() throws Exception {
        MockWebServer server = new MockWebServer();
        // One channel for this package with three rom entries; under the Xiaomi manufacturer only
        // the entry holding mi-key and mi-secret is used.
        server.enqueue(new MockResponse().setBody("{\"channels_gpush_infos\":[{\"channel_id\":\"1\",\"package_name\":\"" + mApplication.getPackageName()
                + "\",\"gpush_infos\":[{\"rom_id\":1,\"app_id\":\"mi-id\",\"app_key\":\"mi-key\",\"app_secret\":\"mi-secret\"},"
                + "{\"rom_id\":2,\"app_id\":\"hw-id\",\"app_secret\":\"hw-secret\"},{\"rom_id\":3,\"app_id\":\"mz-id\",\"app_key\":\"mz-key\"}]}]}"));
        // Port 0 lets the server take any free port on the loopback address.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/config.json").toString();
        ShadowBuild.setManufacturer("Xiaomi");
        GPushInterface.initWithCloudConfig(mActivity, "app-1", url);
        Map<String, String> vendor = vendorParams(startedService());
        assertEquals("mi-secret", vendor.get(GPushInterface.MI_PUSH_APP_SECRET_PARAM));
        assertEquals("mi-key", vendor.get(GPushInterface.MI_PUSH_APP_KEY_PARAM));
        assertFalse(vendor.containsKey(GPushInterface.FLYME_PUSH_APP_ID_PARAM));

        server.shutdown();
        // With the server down the download fails, yet init still starts the service with the app
        // id and no vendor map.
        GPushInterface.initWithCloudConfig(mActivity, "app-1", url);
        Intent started = startedService();
        assertEquals("app-1", started.getStringExtra("appid"));
        assertNull(vendorParams(started));
    }

    @Test
    public void localNotificationShowsTheLastCallsText() {
        // a new process, where init never ran: a cancel, then an alarm with an unknown icon name
        for (String name : new String[]{"mActivity", "mPackageName", "mNotificationManager"}) {
            ReflectionHelpers.setStaticField(LocalNotificationManager.class, name, null);
        }
        ReflectionHelpers.setStaticField(LocalNotificationManager.class, "inited", false);
        // cancelNotification before any init returns without error.
        LocalNotificationManager.cancelNotification();
        // The broadcast's unknown icon name falls back to app_icon.
        mApplication.sendBroadcast(new Intent("LOCAL_NOTIFICATOR").setPackage(mApplication.getPackageName())
                .putExtra("title", "kept").putExtra("msg", "kept text").putExtra("icon", "no_such_icon"));
        idle();
        Notification kept = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("kept text", kept.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, kept.getSmallIcon().getResId());
        LocalNotificationManager.cancelNotification();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE));
        LocalNotificationManager.sendNotification(mActivity, "late", "late", "app_icon", -5, false);
        // A negative delay schedules nothing.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        LocalNotificationManager.sendNotification(mActivity, "first", "first text", "app_icon", 60, false);
        LocalNotificationManager.sendNotification(mActivity, "second", "second text", "app_icon", 90, false);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // The second call replaces the first, so one alarm is pending and it shows the second
        // call's title and text.
        assertEquals(1, scheduled.size());
        mApplication.sendBroadcast(shadowOf(scheduled.get(0).operation).getSavedIntent());
        idle();
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("second", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second text", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());

        LocalNotificationManager.cancelNotification();
        // cancelNotification removes the shown notification.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void baseUtilities() throws Exception {
        PackageInfo info = shadowOf(mApplication.getPackageManager()).getInternalMutablePackageInfo(mApplication.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("APPLICATION_CHANNEL", "store-7");
        assertEquals("store-7", GPushBaseUtility.getChannelID(mApplication));
        // The channel comes from the APPLICATION_CHANNEL metadata, and a null context gives "".
        assertEquals("", GPushBaseUtility.getChannelID(null));
        java.util.Locale locale = mApplication.getResources().getConfiguration().locale;
        // The region is language, a hyphen, then country, as in "en-US".
        assertEquals(locale.getLanguage() + "-" + locale.getCountry(), GPushBaseUtility.getCurRegionInfo(mApplication));
        String pkg = mApplication.getPackageName();
        assertEquals(GlobalUnsafeMainActivity.class.getName(), GPushBaseUtility.getMainActivityName(mApplication, pkg));

        assertEquals(new ComponentName(pkg, LocalNotificationManager.class.getName()), GPushBaseUtility.getReceiverComponentName(mApplication, pkg, "LOCAL_NOTIFICATOR"));
        // The receiver is found by intent action, and an action with no receiver gives null.
        assertNull(GPushBaseUtility.getReceiverComponentName(mApplication, pkg, "NO_SUCH_ACTION"));
        // With a null package, the boot action is reported as registered.
        assertTrue(GPushBaseUtility.isRegisteredReceiver(mApplication, null, Intent.ACTION_BOOT_COMPLETED));
        // Another package's name gives false for the same action.
        assertFalse(GPushBaseUtility.isRegisteredReceiver(mApplication, "com.example.other", Intent.ACTION_BOOT_COMPLETED));
        // An upper-cased name still finds this package, so the comparison ignores case.
        assertFalse(GPushBaseUtility.isAppUninstalled(mApplication, pkg.toUpperCase()));
        assertTrue(GPushBaseUtility.isAppUninstalled(mApplication, "com.example.other"));
        assertTrue(GPushBaseUtility.isIdInResources(mApplication, "Drawable", R.drawable.app_icon));
        assertFalse(GPushBaseUtility.isIdInResources(mApplication, "string", R.drawable.app_icon));
        // The type name matches regardless of case, while a different type or an id outside the
        // resources gives false.
        assertFalse(GPushBaseUtility.isIdInResources(mApplication, "drawable", 0x7f0fffff));
        // The digest comes out as uppercase hexadecimal.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", GPushBaseUtility.EncoderByMd5("abc"));

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("config text"));
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        assertEquals("config text", GPushBaseUtility.downloadTxtFile(server.url("/c.txt").toString()));
        server.shutdown();
        // A malformed URL gives "" rather than an exception.
        assertEquals("", GPushBaseUtility.downloadTxtFile("not a url"));

        String path = new File(mFolder.getRoot(), "dir/log.txt").getPath();
        assertNull(GPushBaseUtility.readTxtFile(path));
        GPushBaseUtility.writeTxtFile(path, "a");
        GPushBaseUtility.writeTxtFile(path, "b");
        // Writing creates the missing "dir" parent and appends by default, so "a" then "b" reads
        // back as "ab".
        assertEquals("ab", GPushBaseUtility.readTxtFile(path));
        GPushBaseUtility.writeTxtFile(path, "c", false);
        // Passing false overwrites, leaving only "c".
        assertEquals("c", GPushBaseUtility.readTxtFile(path));
    }
}
