/*
 * init stores the app id and key in static fields and starts Meizu registration; onRegister then
 * hands the push id to GPushInterface. startPush and setAliasAndTags reuse the stored id and key,
 * so init must run first or they pass null. Each call reads the current push id from PushManager.
 * Tags go through GPushInterface.filterValidTags and reach Meizu as one comma-joined string.
 */
package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;

import java.util.Set;

/**
 * GPushInterface's calls on Flyme, handed to Meizu's push client. As the client's receiver it
 * hands the push id to GPushInterface.
 */
public class GPushFlymePushManagerWrap extends MzPushMessageReceiver {
    private static String m_strAppID = null;
    private static String m_strAppKey = null;

    public static void init(Context context, String strAppID, String strAppKey) {
        m_strAppID = strAppID;
        m_strAppKey = strAppKey;
        PushManager.register(context, strAppID, strAppKey);
    }

    @Override
    public void onRegister(Context context, String strPushID) {
        GPushBaseUtility.doPushServiceLogger("flyme push register result, push id: " + strPushID);
        GPushInterface.receivedFlymePushRegisterResult(strPushID);
    }

    /**
     * Switches pushes on once the app is registered.
     */
    public static void startPush(Context context) {
        PushManager.switchPush(context, m_strAppID, m_strAppKey, PushManager.getPushId(context), true);
    }

    /**
     * The alias when given, and the valid tags joined by ",".
     */
    public static void setAliasAndTags(Context context, String strAlias, Set<String> setTags) {
        String strPushID = PushManager.getPushId(context);
        // A null or empty alias skips the alias subscription; tags are still handled.
        if (!TextUtils.isEmpty(strAlias)) {
            PushManager.subScribeAlias(context, m_strAppID, m_strAppKey, strPushID, strAlias);
        }
        Set<String> setValidTags = GPushInterface.filterValidTags(setTags);
        if (setValidTags != null && !setValidTags.isEmpty()) {
            // For example, the valid tags {a, b} are sent as "a,b", in the set's iteration order.
            PushManager.subScribeTags(context, m_strAppID, m_strAppKey, strPushID, TextUtils.join(",", setValidTags));
        }
    }
}
