/*
 * Launches GlobalUnsafeMainActivity from the manifest's launch intent before each test, then
 * checks what it wires up and its static helpers. These cover the crash report written by the
 * default uncaught-exception handler, the storage permission pair, the DCIM path and media scan
 * broadcast, image sharing through a FileProvider, and local push alarms kept by LocalPushManager.
 * Starting the activity makes GCrashReportInterface the default handler, so startApp saves the
 * previous handler and restoreHandler puts it back after every test.
 */
package com.mellelia.lovelive.allstars.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.ghome.sdk.GHome;
import com.ralbelio.crashreport.GCrashReportInterface;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.RecordingShareListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalUnsafeMainActivityTest {
    private Thread.UncaughtExceptionHandler mPreviousHandler;
    private Application mApplication;
    private GlobalUnsafeMainActivity mActivity;

    @Before
    public void startApp() {
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        mApplication = RuntimeEnvironment.getApplication();
        Intent launch = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
        // setup runs create, start and resume, with the launch intent the manifest gives, as a
        // launcher start would.
        mActivity = Robolectric.buildActivity(GlobalUnsafeMainActivity.class, launch).setup().get();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(mPreviousHandler);
    }

    @Test
    public void appStartsThroughResume() {
        assertEquals(launcherClassName(), GlobalUnsafeMainActivity.class.getName());
        assertNull(ShadowDialog.getLatestDialog());
        // After setup, GHome holds this activity and records "resume" as its last lifecycle call.
        assertSame(mActivity, GHome.getInstance().getActivity());
        assertEquals("resume", GHome.getInstance().getLastEvent());
        assertSame(GCrashReportInterface.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        mActivity.set("tag", "value");
        assertEquals("value", mActivity.get("tag"));
        mActivity.remove("tag");
        // After remove, get gives null rather than the old value.
        assertNull(mActivity.get("tag"));
    }

    private String launcherClassName() {
        return mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName()).getComponent().getClassName();
    }

    @Test
    public void uncaughtExceptionWritesCrashReport() throws Exception {
        File dumpDir = mApplication.getExternalFilesDir(null);
        SecurityManager previous = System.getSecurityManager();
        // The handler ends with System.exit(1): refuse it, so that only the crash thread ends.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so installing this manager and restoring the
            // previous one are allowed; only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            // The crash runs on a thread of its own so the handler does its work there, and join
            // waits at most 10 s for it.
            Thread crashing = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("crash for the report");
                }
            });
            crashing.start();
            crashing.join(10000);
        } finally {
            System.setSecurityManager(previous);
        }

        // Before it tries to exit, the handler kills this process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        File[] reports = dumpDir.listFiles();
        // The report must be the only file in the external files directory.
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("app_version: 1.0.0"));
        assertTrue(report.contains("java.lang.IllegalStateException: crash for the report"));
        // The Runnable's class is GlobalUnsafeMainActivityTest$1, so its stack frame line begins
        // with "at " followed by this class's name.
        assertTrue(report.contains("at " + getClass().getName()));
    }

    @Test
    public void storagePermissionsAreCheckedTogether() {
        // Neither storage permission is granted at first, and granting READ alone leaves
        // CheckPermissions false; both answers flip only once WRITE is granted too.
        assertTrue(GlobalUnsafeMainActivity.lacksPermissions(mActivity));
        assertFalse(GlobalUnsafeMainActivity.CheckPermissions(mActivity));

        shadowOf(mApplication).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(GlobalUnsafeMainActivity.CheckPermissions(mActivity));

        shadowOf(mApplication).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(GlobalUnsafeMainActivity.lacksPermissions(mActivity));
        assertTrue(GlobalUnsafeMainActivity.CheckPermissions(mActivity));
        // SetPermissions is called with both permissions granted, and the test checks only that it
        // returns without throwing.
        GlobalUnsafeMainActivity.SetPermissions(mActivity);
    }

    @Test
    public void dcimPathMediaScanAndNotch() {
        String dcim = GlobalUnsafeMainActivity.GetDCMPath(mActivity);
        // The last element of the path is the DCIM directory name.
        assertEquals(Environment.DIRECTORY_DCIM, new File(dcim).getName());

        File photo = new File(dcim, "shot.jpg");
        GlobalUnsafeMainActivity.updatePhotoMedia(mActivity, photo.getPath());
        List<Intent> broadcasts = shadowOf(mApplication).getBroadcastIntents();
        // The scan request is the most recent broadcast, because startup may have sent others
        // before it.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // Its data is the file URI of the photo path.
        assertEquals(Uri.fromFile(photo), scan.getData());

        // GetIsFull reports false on Robolectric's default display.
        assertFalse(mActivity.GetIsFull());
    }

    @Test
    public void shareImageGoesToTheInstalledApp() throws Exception {
        File image = new File(GlobalUnsafeMainActivity.GetDCMPath(mActivity), "share.jpg");
        image.getParentFile().mkdirs();
        // Any bytes will do; they are read back through the provider below.
        Files.write(image.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        RecordingShareListener listener = new RecordingShareListener();

        GlobalUnsafeMainActivity.ShareImage(mActivity, image.getPath(), GSharePlatformType.WEIXIN_PLATFORM, null, listener);
        // "onError " is 8 characters and "WEIXIN_PLATFORM" 15, so the first 23 hold the event and
        // platform and the message is ignored; with the target package absent, no activity starts.
        assertEquals("onError WEIXIN_PLATFORM", listener.mEvents.get(0).substring(0, 23));
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing a package under that name is what lets the next share start an activity.
        shadowOf(mApplication.getPackageManager()).installPackage(weixin);
        GlobalUnsafeMainActivity.ShareImage(mActivity, image.getPath(), GSharePlatformType.WEIXIN_PLATFORM, null, listener);
        Intent share = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("com.tencent.mm", share.getPackage());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's gshare file provider, and reading it yields
        // the four bytes written, so it resolves to the shared image.
        assertEquals(mApplication.getPackageName() + ".gshare.fileprovider", uri.getAuthority());
        assertEquals("jpeg", new String(mApplication.getContentResolver().openInputStream(uri).readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("onOpen WEIXIN_PLATFORM", listener.mEvents.get(1));

        // A path to no file gives onError as the third event.
        GlobalUnsafeMainActivity.ShareImage(mActivity, image.getPath() + ".missing", GSharePlatformType.WEIXIN_PLATFORM, null, listener);
        assertTrue(listener.mEvents.get(2).startsWith("onError WEIXIN_PLATFORM"));
    }

    @Test
    public void localPushSchedulesFiresAndCancels() {
        AlarmManager alarmManager = (AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        NotificationManager notificationManager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);

        long before = System.currentTimeMillis();
        GlobalUnsafeMainActivity.sendNotification(mActivity, "first", "first text", "app_icon", 60, false, 1);
        // An unknown icon name still schedules the alarm; the posted notification falls back to
        // app_icon, as checked below.
        GlobalUnsafeMainActivity.sendNotification(mActivity, "second", "second text", "no_such_icon", 120, false, 2);
        // a pending id and a negative delay are refused
        GlobalUnsafeMainActivity.sendNotification(mActivity, "again", "again", "app_icon", 10, false, 1);
        GlobalUnsafeMainActivity.sendNotification(mActivity, "late", "late", "app_icon", -1, false, 3);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Only ids 1 and 2 end up scheduled.
        assertEquals(2, scheduled.size());
        // Picks the earlier trigger whatever order the shadow lists the alarms in.
        ShadowAlarmManager.ScheduledAlarm first = scheduled.get(0).getTriggerAtMs() < scheduled.get(1).getTriggerAtMs() ? scheduled.get(0) : scheduled.get(1);
        // The delay is in seconds, so 60 gives a trigger 60000 ms after the call, which lies
        // between before + 60000 and now + 60000.
        assertTrue(first.getTriggerAtMs() >= before + 60000 && first.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

        // the alarms fire in a new process, where init never ran
        for (String name : new String[]{"mActivity", "mPackageName", "mNotificationManager"}) {
            // Nulling these statics and clearing inited makes the receiver work from the broadcast
            // intent alone.
            ReflectionHelpers.setStaticField(LocalPushManager.class, name, null);
        }
        ReflectionHelpers.setStaticField(LocalPushManager.class, "inited", false);
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Sending each alarm's saved intent does what the alarm going off would; the receivers
            // run when the main looper idles.
            mApplication.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        }
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(2, posted.size());
        List<String> texts = new ArrayList<String>();
        for (Notification notification : posted) {
            texts.add(notification.extras.getString(Notification.EXTRA_TITLE) + "/" + notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
            // Tapping either notification opens GlobalUnsafeMainActivity.
            assertEquals(GlobalUnsafeMainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(texts.contains("first/first text"));
        assertTrue(texts.contains("second/second text"));
        // Once its alarm has fired, id 1 is no longer pending.
        assertFalse(LocalPushManager.PodIsContains(1));

        LocalPushManager.cancelNotification();
        // cancelNotification removes every notification posted above.
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }
}
