/*
 * Maps GPushInterface's push operations onto static MiPushClient calls. As the
 * PushMessageReceiver, it forwards every registration result, whatever its value, to
 * GPushInterface.receivedMiPushRegisterResult. The stopped state is not kept here; isPushStopped
 * reads it back from MiPushClient. The alias and each valid tag are set with one call apiece, and
 * tags pass through GPushInterface.filterValidTags first.
 */
package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Set;

/**
 * GPushInterface's calls on MIUI, handed to Xiaomi's push client. As the client's receiver it
 * hands the registration id to GPushInterface.
 */
public class GPushMiPushClientWrap extends PushMessageReceiver {

    public static void init(Context context, String strAppID, String strAppKey) {
        MiPushClient.registerPush(context, strAppID, strAppKey);
    }

    @Override
    public void onReceiveRegisterResult(Context context, String strRegID) {
        GPushBaseUtility.doPushServiceLogger("mi push register result, reg id: " + strRegID);
        GPushInterface.receivedMiPushRegisterResult(strRegID);
    }

    public static void clearAllNotifications(Context context) {
        MiPushClient.clearNotification(context);
    }

    public static void clearNotificationById(Context context, int nNotificationID) {
        MiPushClient.clearNotification(context, nNotificationID);
    }

    public static void stopPush(Context context) {
        MiPushClient.pausePush(context, null);
    }

    public static void resumePush(Context context) {
        MiPushClient.resumePush(context, null);
    }

    public static boolean isPushStopped(Context context) {
        return MiPushClient.isPaused(context);
    }

    /**
     * The alias when given, and each valid tag as a topic.
     */
    public static void setAliasAndTags(Context context, String strAlias, Set<String> setTags) {
        if (!TextUtils.isEmpty(strAlias)) {
            MiPushClient.setAlias(context, strAlias, null);
        }
        Set<String> setValidTags = GPushInterface.filterValidTags(setTags);
        // A null filter result subscribes nothing; an empty alias does not stop the tags.
        if (setValidTags != null) {
            for (String strTag : setValidTags) {
                MiPushClient.subscribe(context, strTag, null);
            }
        }
    }

    /**
     * Xiaomi's accept time has no days of week: pushes are taken daily from the start hour through
     * the end hour.
     */
    public static void setPushTime(Context context, Set<Integer> setDaysOfWeek, int nStartHour, int nEndHour) {
        // setDaysOfWeek is ignored, and the minutes are fixed at 0 for the start and 59 for the
        // end. So a start of 9 and an end of 21 accept pushes from 9:00 to 21:59 every day.
        MiPushClient.setAcceptTime(context, nStartHour, 0, nEndHour, 59, null);
    }
}
