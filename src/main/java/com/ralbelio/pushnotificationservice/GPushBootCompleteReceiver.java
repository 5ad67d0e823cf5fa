/*
 * Reacts to the boot-completed broadcast by starting the push service. It gathers the host's
 * package name, launcher activity class, app_id string resource and version name, and puts them in
 * a service intent as extras. The intent is limited to the package named by
 * GPushInterface.getPushServicePackageName.
 */
package com.ralbelio.pushnotificationservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 开机启动事件
 *
 */
public class GPushBootCompleteReceiver extends BroadcastReceiver {
    private static final String BOOT_COMPLETE_ACTION = Intent.ACTION_BOOT_COMPLETED;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no context, intent or action are ignored. The log line below is written
        // for every other action, before the boot check.
        if (null == context || null == intent || null == intent.getAction()) {
            return;
        }

        GPushBaseUtility.doPushServiceLogger("boot complete, start push service.");

        // 开机自启动
        if (intent.getAction().equals(BOOT_COMPLETE_ACTION)) {
            Intent bootIntent = new Intent("com.ralbelio.pushnotificationservice.IGPushService");

            //取得APP的主Activity名
            // A host without a launcher activity has no launch intent, and the class name is "".
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName componentName = null == launchIntent ? new ComponentName(context, "") : launchIntent.getComponent();

            //取得APP的Version
            String appversion = GPushBaseUtility.getAppVersion(context);
            // getIdentifier returns 0 when no string resource named app_id exists, so appid stays
            // "".
            int nResourceID = context.getResources().getIdentifier("app_id", "string", context.getPackageName());
            String appid = "";
            if (0 != nResourceID) {
                appid = context.getResources().getString(nResourceID);
            }

            GPushBaseUtility.doPushServiceLogger("in boot receiver, context info is: the package name is: " + context.getPackageName() + " the class name is: " + componentName.getClassName() + " the app id is: " + appid + " the app version is: " + appversion);

            bootIntent.putExtra("packagename", context.getPackageName());
            bootIntent.putExtra("classname", componentName.getClassName());
            bootIntent.putExtra("appid", appid);
            bootIntent.putExtra("appversion", appversion);

            // setPackage restricts the service intent to the push service's package, so only a
            // service there can receive it.
            bootIntent.setPackage(GPushInterface.getPushServicePackageName(context));
            context.startService(bootIntent);
        }
    }
}
