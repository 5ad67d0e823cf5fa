/*
 * getHmsAppId reads the app id from manifest meta-data. init fetches the token for that id on a
 * new thread and passes any non-empty token to GPushInterface. The token therefore reaches
 * GPushInterface on that background thread, not on the thread that called init. A missing
 * meta-data entry gives "" as the app id.
 */
package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;

/**
 * GPushInterface's calls on EMUI, handed to Huawei's push client.
 */
public class GPushHuaweiPushManagerWrap {
    /**
     * Where Huawei's SDK keeps the app id in the manifest, as "appid=<id>".
     */
    private static final String HMS_APP_ID_META_DATA = "com.huawei.hms.client.appid";
    private static final String HMS_APP_ID_PREFIX = "appid=";

    /**
     * @return the HMS app id from the manifest meta-data, or "" without one
     */
    public static String getHmsAppId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null && metaData.containsKey(HMS_APP_ID_META_DATA)) {
                // String.valueOf also copes with meta-data stored as a number. For example,
                // "appid=12345" yields "12345", and a value without the prefix is returned whole.
                String strValue = String.valueOf(metaData.get(HMS_APP_ID_META_DATA));
                return strValue.startsWith(HMS_APP_ID_PREFIX) ? strValue.substring(HMS_APP_ID_PREFIX.length()) : strValue;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Asks for the device token off the calling thread; it reaches GPushInterface when it comes.
     */
    public static void init(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getToken is a blocking call, which is why it runs on this thread rather than the
                // caller's.
                String strToken = HmsInstanceId.getInstance(context).getToken(getHmsAppId(context), "HCM");
                GPushBaseUtility.doPushServiceLogger("huawei push token received: " + strToken);
                // A null or empty token is logged but not forwarded.
                if (!TextUtils.isEmpty(strToken)) {
                    GPushInterface.receivedHuaweiPushDeviceToken(strToken);
                }
            }
        }).start();
    }
}
