/*
 * Plain holder of one host app's push settings, exposed as public fields that callers read and
 * write directly. The no-argument constructor sets the defaults. The GPushContextInfo constructor
 * also copies the package, class, app id and version. The third constructor then replaces the
 * vendor parameter map with the given one, holding that reference rather than a copy.
 */
package com.ralbelio.pushnotificationservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GPushContextPushInfo {
    public GPushContextPushInfo() {
        m_basicBuilder = new GPushBasicNotificationBuilder();
        m_mapVendorPushsParams = new HashMap<String, String>();
        m_strAlias = null;
        // By default the push window spans hours 0 through 23, and all silence start and end
        // values are zero. Tags and push days stay null until set, and the reserved notification
        // limit starts at DEFAULT_MAX_NOTIFICATION_COUNTS, which is 5.
        m_strAppVersion = "0.0.0.0";
        m_bIsPushStoped = false;
        m_setPushDays = null;
        m_nMaxReservedNotifications = DEFAULT_MAX_NOTIFICATION_COUNTS;
        m_nPushStartHour = 0;
        m_nPushEndHour = 23;
        m_nSlienceTimeStartHour = 0;
        m_nSlienceTimeEndHour = 0;
        m_nSlienceTimeStartMinute = 0;
        m_nSlienceTimeEndMinute = 0;
        m_setTags = null;
        m_listNotificationIDs = new ArrayList<Integer>();
        m_mapCustomBuilder = new HashMap<Integer, GPushCustomNotificationBuilder>();
    }

    public GPushContextPushInfo(GPushContextInfo contextInfo) {
        this();
        if (null == contextInfo) {
            return;
        }

        m_strPackageName = contextInfo.m_strPackageName;
        m_strClassName = contextInfo.m_strClassName;
        m_strAppID = contextInfo.m_strAppID;
        m_strAppVersion = contextInfo.m_strAppVersion;
    }

    public GPushContextPushInfo(GPushContextInfo contextInfo, Map<String, String> vendorPushParams) {
        this(contextInfo);
        // A null map here replaces the empty default map with null.
        m_mapVendorPushsParams = vendorPushParams;
    }

    public GPushBasicNotificationBuilder m_basicBuilder;
    public String m_strClassName;
    public Map<String, String> m_mapVendorPushsParams;
    public String m_strAlias;
    public String m_strAppVersion;
    public boolean m_bIsPushStoped;
    public Set<Integer> m_setPushDays;
    public int m_nPushStartHour;
    public int m_nPushEndHour;
    public int m_nMaxReservedNotifications;
    public Set<String> m_setTags;

    public int m_nSlienceTimeStartHour;
    public int m_nSlienceTimeEndHour;
    public int m_nSlienceTimeStartMinute;
    public int m_nSlienceTimeEndMinute;

    public String m_strPackageName;
    public String m_strAppID;
    public List<Integer> m_listNotificationIDs;

    /**
     * push custom style builder
     */
    public Map<Integer, GPushCustomNotificationBuilder> m_mapCustomBuilder;

    private final static int DEFAULT_MAX_NOTIFICATION_COUNTS = 5;
}
