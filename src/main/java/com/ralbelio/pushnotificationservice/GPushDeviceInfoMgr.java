/*
 * Static helpers that classify the device by its maker and choose an id for it. getROMType checks
 * substrings of Build.MANUFACTURER in a fixed order, so the result depends on the maker string
 * alone, not on the ROM actually installed. getDeviceID prefers the IMEI and falls back to
 * Settings.Secure.ANDROID_ID. Both lookups return "" rather than null.
 */
package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The device's ROM and ids.
 */
public class GPushDeviceInfoMgr {
    public static final int ROM_TYPE_OTHER = 0;
    public static final int ROM_TYPE_MIUI = 1;
    public static final int ROM_TYPE_EMUI = 2;
    public static final int ROM_TYPE_FLYME = 3;

    /**
     * @return 1 Xiaomi MIUI, 2 Huawei EMUI, 3 Meizu Flyme, 0 any other, from the device's maker
     */
    public static int getROMType() {
        // Locale.US keeps lower-casing independent of the user's locale. For example, "Xiaomi"
        // becomes "xiaomi" and gives ROM_TYPE_MIUI, while a null maker becomes "" and gives
        // ROM_TYPE_OTHER.
        String strManufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        if (strManufacturer.contains("xiaomi")) {
            return ROM_TYPE_MIUI;
        } else if (strManufacturer.contains("huawei")) {
            return ROM_TYPE_EMUI;
        } else if (strManufacturer.contains("meizu")) {
            return ROM_TYPE_FLYME;
        }
        return ROM_TYPE_OTHER;
    }

    public static String getAndroidID(Context context) {
        String strAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return strAndroidID == null ? "" : strAndroidID;
    }

    /**
     * @return the IMEI, or "" where the device refuses it
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // With no telephony service the id is null and becomes ""; a SecurityException from a
            // missing permission also ends as "".
            String strImei = telephonyManager == null ? null : telephonyManager.getDeviceId();
            return strImei == null ? "" : strImei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * @return the IMEI where the device gives it, else the Android id
     */
    public static String getDeviceID(Context context) {
        String strImei = getImei(context);
        // An empty IMEI switches to the Android id, which can itself be "".
        return strImei.isEmpty() ? getAndroidID(context) : strImei;
    }
}
