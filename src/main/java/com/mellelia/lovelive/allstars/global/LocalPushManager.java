package com.mellelia.lovelive.allstars.global;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 本地化推送管理类
 */
public class LocalPushManager extends BroadcastReceiver{

    private static String NOTIFY_ACTION = "LOCAL_PUSH";
    private static String TAG = "LocalPushManager";
    private static boolean inited = false;
    private static int mNotifyID = 0;
    private static Activity mActivity = null;
    private static NotificationManager mNotificationManager;
    private static String mPackageName;
    /**
     * Records a scheduled alarm by its caller id, so that a duplicate id can be refused until that
     * alarm fires.
     */
    public static class Pod {
        public int id;
        public AlarmManager am;
        public PendingIntent pendingIntent;

        public Pod(int id,AlarmManager manager,PendingIntent pendingIntent)
        {
            this.id=id;
            am=manager;
            this.pendingIntent=pendingIntent;
        }
    }
    private static List<LocalPushManager.Pod> podList = new ArrayList<>();
    public static boolean PodIsContains(int id)
    {
        boolean isContains = false;
        if(!podList.isEmpty())
        {
            for (int i = 0;i<podList.size();i++)
            {
                if(podList.get(i).id == id)
                {
                    isContains = true;
                    return isContains;
                }
            }
        }

        return isContains;
    }
    public static void RemoveIntentByID(int id)
    {
        if(podList.isEmpty())
        {
            return;
        }
        // At most one Pod per id exists, because sendNotification refuses ids that are already
        // pending.
        for (int i = 0;i<podList.size();i++)
        {
            if(podList.get(i).id == id)
            {
                Pod pod = podList.get(i);
                podList.remove(pod);
            }
        }
    }


    /**
     * Cancels ids from mNotifyID down to 0, which covers every notification posted since the last
     * reset, then restarts numbering at 0. Without a send or an alert in this process there is no
     * manager and nothing to cancel.
     */
    public static void cancelNotification() {
        if (mNotificationManager == null)
            return;
        for (int id = mNotifyID; id >= 0; --id) {
            mNotificationManager.cancel(id);
        }
        mNotifyID = 0;
    }

    private static boolean init(Activity activity) {
        // Runs only once. Later calls reuse the first activity, package name and notification
        // manager, whatever activity they pass.
        if (inited)
            return true;

        try {
            mActivity = activity;

            mPackageName = mActivity.getApplication().getPackageName();

            mNotificationManager = (NotificationManager) mActivity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Log.i(TAG, "local notification inited, pkg name:  " + mPackageName);

        inited = true;
        return true;
    }

    public static void sendNotification(Activity activity, String title, String msg, String icon, int delaySec,
                                        boolean repeat,int id) {
        // A pending id is rejected. Delivery in onReceive removes the Pod, so a repeating alarm's
        // id becomes free after its first alert.
        if(PodIsContains(id))
        {
            Log.e(TAG,"sendNotification: "+"PodListContains M_ID");
            return;
        }
        if (delaySec < 0) {
            Log.e(TAG, "delaySecond param < 0");
            return;
        }

        if (!init(activity)) {
            Log.e(TAG, "init local notification failed!");
            return;
        }

        Intent intent = new Intent(NOTIFY_ACTION);
        // Setting the package keeps the LOCAL_PUSH broadcast inside this app.
        intent.setPackage(mPackageName);
        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        intent.putExtra("icon", icon);

        PendingIntent sender = PendingIntent.getBroadcast(mActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        // Wall-clock time, for example delaySec 60 fires one minute from now. A repeating alarm
        // then fires every 24 hours.
        calendar.add(Calendar.SECOND, delaySec);

        long startTime = calendar.getTimeInMillis();
        if(repeat)
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, sender);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, sender);

        Pod pod = new Pod(id,alarmManager,sender);
        podList.add(pod);


    }


    /**
     * Tapping the notification opens mActivity's class, or the launcher activity in a new process
     * where init never ran. The notification id is the request code, so each notification has its
     * own PendingIntent, and FLAG_ONE_SHOT lets it be used only once.
     */
    private void setNotificationIntent(Notification.Builder builder, Context context,Intent intent, String pkgName) {
        if (builder == null || context == null || intent == null)
            return;

        Intent backIntent = mActivity == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(context, mActivity.getClass());
        builder.setContentIntent(PendingIntent.getActivity(context, mNotifyID,
                backIntent, PendingIntent.FLAG_ONE_SHOT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Reads the extras written by sendNotification. A missing ID reads as 0.
        String title = bundle.getString("title");
        String msg = bundle.getString("msg");
        String icon = bundle.getString("icon");
        int id = bundle.getInt("ID");
        // The alarm may fire in a new process, where init never ran.
        mPackageName = context.getPackageName();
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Frees this id so that sendNotification accepts it again.
        RemoveIntentByID(id);

        Notification.Builder builder = null;

        int sdkVersion = Build.VERSION.SDK_INT;
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;

        Log.i(TAG, "android os ver: " + sdkVersion + " target ver: " + targetSdkVersion);
        //Android 8.0系统通知要设置Channel
        if (sdkVersion >= Build.VERSION_CODES.O && targetSdkVersion >= Build.VERSION_CODES.O) {

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String channelId = mPackageName;
            String channelName = "GPUSH_" + mPackageName;
            NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);
                Log.i(TAG, "create gpush notification channel, id: " + channelId);
            }

            Log.i(TAG, "received local notification with channel: " + channelId);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }


        //设置标题
        builder.setContentTitle(title);
        //设置内容
        builder.setContentText(msg);
        //设置icon
        try {
            Resources res = context.getResources();
            // icon is a drawable resource name. An unknown name yields 0, and then the app's icon
            // is the small icon, which a notification must have.
            int iconId = res.getIdentifier(icon, "drawable", context.getPackageName());
            if (iconId > 0)
                builder.setSmallIcon(iconId);
            else
                builder.setSmallIcon(context.getApplicationInfo().icon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String pkgName = intent.getStringExtra("package_name");
        //设置自动删除
        builder.setAutoCancel(true);
        //设置点击行为
        setNotificationIntent(builder, context,intent, pkgName);

        //配置options，添加声音
        builder.setDefaults(Notification.DEFAULT_SOUND);

        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Each alert gets the next id, so earlier alerts are not replaced. cancelNotification
        // relies on the ids running from 0 to mNotifyID.
        mNotificationManager.notify(mNotifyID, notification);
        mNotifyID++;
    }
}
