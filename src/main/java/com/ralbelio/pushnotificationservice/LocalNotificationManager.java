/*
 * Schedules local notifications with AlarmManager and posts them when the alarm's broadcast
 * arrives. sendNotification first sets up shared static state from an Activity, then puts title,
 * text and icon name into an intent for NOTIFY_ACTION and sets a one-time or daily alarm.
 * onReceive refreshes the package name and notification manager from its Context, makes sure a
 * notification channel exists on newer systems, and posts the notification under the current
 * mNotifyID before incrementing it. cancelNotification cancels every id from the counter down to 0
 * and resets the counter, so it relies on that numbering.
 */
package com.ralbelio.pushnotificationservice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

public class LocalNotificationManager extends BroadcastReceiver
{
    /**
     * Set only after init succeeds; the first Activity that succeeds is kept, and later Activities
     * passed to init are ignored.
     */
    private static boolean inited = false;
    private static String TAG = "LocalNotificationManager";
    /**
     * Id for the next posted notification: onReceive uses it and then increments it, so ids run 0,
     * 1, 2 and so on until cancelNotification resets it.
     */
    private static int mNotifyID = 0;
    private static Activity mActivity = null;
    private static String mPackageName = null;
    private static String NOTIFY_ACTION = "LOCAL_NOTIFICATOR";

    private static NotificationManager mNotificationManager = null;

    public static void cancelNotification()
    {
        // Without a send or an alert in this process there is no manager and nothing to cancel.
        if (mNotificationManager == null) {
            return;
        }
        // After three notifications the ids 0 to 2 are in use and mNotifyID is 3, so the loop
        // cancels 3, 2, 1 and 0; cancelling the unused id 3 does nothing.
        for (int i = mNotifyID; i >= 0; --i) {
            mNotificationManager.cancel(i); //取消通知栏的消息
        }
        // Numbering starts again at 0, which makes later cancels cover only the new notifications.
        mNotifyID = 0;
    }

    /**
     * Fills mActivity, mPackageName and mNotificationManager once; if this throws, inited stays
     * false, false is returned and the next send tries again.
     */
    private static boolean init(Activity activity)
    {
        if (!inited) {
            try {
                mActivity = activity;
                mPackageName = mActivity.getApplication().getPackageName();
                mNotificationManager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            Log.i(TAG, "local notification inited, pkg name:  " + mPackageName);

            inited = true;
        }

        return true;
    }

    public static void sendNotification(Activity activity, String title, String msg, String icon, int delaySecond, boolean repeat)
    {
        // A negative delay is rejected before any state is set up or any alarm is scheduled.
        if (delaySecond < 0) {
            Log.e(TAG, "delaySecond param < 0");
            return;
        }

        if (init(activity)) {
            final Intent intent = new Intent(NOTIFY_ACTION);
            // Limits the broadcast to this application's package.
            intent.setPackage(mPackageName);
            intent.putExtra("title", title);
            intent.putExtra("msg", msg);
            intent.putExtra("icon", icon);
            // Every call builds an equal intent with request code 0, and extras are not compared.
            // So all calls share one PendingIntent, and scheduling again replaces the earlier
            // alarm; FLAG_UPDATE_CURRENT gives it this call's title, text and icon.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            // The trigger time is wall-clock now plus the delay: a delaySecond of 60 fires about
            // one minute after the call.
            calendar.add(Calendar.SECOND, delaySecond);
            long ms = calendar.getTimeInMillis();

            if (repeat) {
                // RTC_WAKEUP wakes the device at the trigger time; with repeat the alarm fires
                // again every day after that first time.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, ms, AlarmManager.INTERVAL_DAY, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, ms, pendingIntent);
            }
        } else {
            Log.e(TAG, "init local notification failed!");
        }

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The extras are the title, msg and icon strings that sendNotification put into the
        // intent.
        final Bundle bundle = intent.getExtras();
        final String title = bundle.getString("title");
        final String msg = bundle.getString("msg");
        final String icon = bundle.getString("icon");
        // The alarm may fire in a new process, where init never ran.
        mPackageName = context.getPackageName();
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int androidOsVer = Build.VERSION.SDK_INT;
        int targetSDKVersion = context.getApplicationInfo().targetSdkVersion;
        Log.i(TAG, "android os ver: " + androidOsVer + " target ver: " + targetSDKVersion);

        Notification.Builder notificationBuilder = null;

        // Channels are used only when both the device and the app's target SDK are at Android O or
        // later; otherwise the builder without a channel is used.
        if (androidOsVer >= Build.VERSION_CODES.O && targetSDKVersion >= Build.VERSION_CODES.O) {
            String channelId = mPackageName;
            String channelName = "GPUSH_" + mPackageName;

            // The package name serves as channel id, so the channel is created at high importance
            // the first time and reused afterwards.
            if (mNotificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel =
                        new NotificationChannel(channelId, channelName,
                                NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);
                Log.i(TAG, "create gpush notification channel, id: " + channelId);
            }

            Log.i(TAG, "received local notification with channel: " + channelId);
            notificationBuilder = new Notification.Builder(context, channelId);
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(msg);

        try {
            int id = context.getResources().getIdentifier(icon, "drawable",
                    context.getPackageName());

            // getIdentifier returns 0 when no drawable has that name, and then the app's icon is
            // the small icon, which a notification must have.
            if (id > 0) {
                notificationBuilder.setSmallIcon(id);
            } else {
                notificationBuilder.setSmallIcon(context.getApplicationInfo().icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        final Notification notification = notificationBuilder.build();
        // Auto-cancel is also set directly in the flags, so tapping the notification removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Reusing an id that is still showing replaces that notification; the increment below
        // gives the next one a new id.
        mNotificationManager.notify(mNotifyID, notification);

        ++mNotifyID;
    }
}
