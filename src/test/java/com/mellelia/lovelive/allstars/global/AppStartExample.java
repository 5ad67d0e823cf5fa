/*
 * Resolves the launcher activity from the package manager's launch intent and loads that class by
 * name. It runs the activity through Robolectric's setup, then prints the lifecycle stage, whether
 * a dialog is showing, the last event GHome recorded and whether GCrashReportInterface became the
 * default uncaught-exception handler.
 */
package com.mellelia.lovelive.allstars.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import com.ghome.sdk.GHome;
import com.ralbelio.crashreport.GCrashReportInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would from its manifest (the launcher activity through create, start
 * and resume) and prints what it did. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartExample {

    @Test
    public void startApp() throws Exception {
        // Starting the activity replaces the default handler, so the one in place before is kept
        // and put back in finally, even when the launch throws.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
            System.out.println("launcher in the manifest: " + launch.getComponent().getClassName());

            // asSubclass throws ClassCastException when the manifest's launcher is not an
            // Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the launch intent makes getIntent in the activity return what a launcher
            // start would give.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            System.out.println("running activity: " + activity.getClass().getName()
                    + ", lifecycle state: " + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
            // getLatestDialog is null when no dialog was made, and a dialog that was made counts
            // only while isShowing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("root check dialog shown: " + (dialog != null && dialog.isShowing()));
            System.out.println("GHome last lifecycle call: " + GHome.getInstance().getLastEvent());
            System.out.println("crash reporter is the default uncaught-exception handler: "
                    + (Thread.getDefaultUncaughtExceptionHandler() == GCrashReportInterface.getInstance()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
