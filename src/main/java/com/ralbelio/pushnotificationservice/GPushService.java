/*
 * Keeps each app's push settings in memory. onStartCommand registers or updates an app's record
 * from intent extras, the binder stub changes records, and getContextPushInfo reads them. All of
 * them lock m_mapPushInfos, because binder calls arrive on binder threads while onStartCommand
 * runs on the main thread. The records live only as long as this service instance. START_STICKY
 * lets the system restart the service, but the map then starts empty.
 */
package com.ralbelio.pushnotificationservice;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The push service. A start intent registers the app it names; the binder keeps each app's push
 * settings in its record. No push server is named in the SDK, so the service receives no messages.
 */
public class GPushService extends Service {
    /**
     * The registered apps' records, by package name.
     */
    private final Map<String, GPushContextPushInfo> m_mapPushInfos = new HashMap<String, GPushContextPushInfo>();

    /**
     * Every method finds its record through getPushInfo, so a call for an unknown package creates
     * a record rather than failing.
     */
    private final IGPushService.Stub m_binder = new IGPushService.Stub() {
        @Override
        public void setPushTime(GPushContextInfo contextInfo, List<String> pushTimes, int type, int startIndex) {
            // GPushInterface passes the days of week, the start hour and the end hour.
            Set<Integer> setDays = null;
            if (pushTimes != null) {
                setDays = new HashSet<Integer>();
                for (String strDay : pushTimes) {
                    // A non-numeric day throws NumberFormatException before the lock is taken,
                    // leaving the record unchanged; ["1","3"] becomes {1, 3}.
                    setDays.add(Integer.valueOf(strDay));
                }
            }
            synchronized (m_mapPushInfos) {
                GPushContextPushInfo pushInfo = getPushInfo(contextInfo);
                pushInfo.m_setPushDays = setDays;
                // The parameters named type and startIndex carry the start and end hours, so a
                // call with 9 and 21 stores 9 and 21.
                pushInfo.m_nPushStartHour = type;
                pushInfo.m_nPushEndHour = startIndex;
            }
        }

        @Override
        public void setSilenceTime(GPushContextInfo contextInfo, int startHour, int startMinute, int endHour, int endMinute) {
            synchronized (m_mapPushInfos) {
                GPushContextPushInfo pushInfo = getPushInfo(contextInfo);
                // Stored as given, with no range check.
                pushInfo.m_nSlienceTimeStartHour = startHour;
                pushInfo.m_nSlienceTimeStartMinute = startMinute;
                pushInfo.m_nSlienceTimeEndHour = endHour;
                pushInfo.m_nSlienceTimeEndMinute = endMinute;
            }
        }

        @Override
        public void stopPush(GPushContextInfo contextInfo) {
            synchronized (m_mapPushInfos) {
                // Only the record's flag changes; no vendor client is called from here.
                getPushInfo(contextInfo).m_bIsPushStoped = true;
            }
        }

        @Override
        public void resumePush(GPushContextInfo contextInfo) {
            synchronized (m_mapPushInfos) {
                getPushInfo(contextInfo).m_bIsPushStoped = false;
            }
        }

        @Override
        public boolean isPushStopped(GPushContextInfo contextInfo) {
            synchronized (m_mapPushInfos) {
                return getPushInfo(contextInfo).m_bIsPushStoped;
            }
        }

        @Override
        public void setAliasAndTags(GPushContextInfo contextInfo, String alias, List<String> tags) {
            synchronized (m_mapPushInfos) {
                GPushContextPushInfo pushInfo = getPushInfo(contextInfo);
                pushInfo.m_strAlias = alias;
                // The tags are copied into a new set, so duplicates collapse and later changes to
                // the caller's list do not reach the record; null clears the tags.
                pushInfo.m_setTags = tags == null ? null : new HashSet<String>(tags);
            }
        }

        @Override
        public void setLatestNotificationNumber(GPushContextInfo contextInfo, int number) {
            synchronized (m_mapPushInfos) {
                getPushInfo(contextInfo).m_nMaxReservedNotifications = number;
            }
        }

        @Override
        public void clearAllNotifications(GPushContextInfo contextInfo) {
            synchronized (m_mapPushInfos) {
                List<Integer> listIDs = getPushInfo(contextInfo).m_listNotificationIDs;
                // Each tracked id is cancelled and the list then emptied, all under the lock, so
                // clearNotificationById cannot change the list during the loop.
                for (Integer nID : listIDs) {
                    getNotificationManager().cancel(nID);
                }
                listIDs.clear();
            }
        }

        @Override
        public void clearNotificationById(GPushContextInfo contextInfo, int messageId) {
            synchronized (m_mapPushInfos) {
                // The notification is cancelled even if it is not tracked. remove(Integer.valueOf)
                // removes by value; remove(int) would remove by index.
                getNotificationManager().cancel(messageId);
                getPushInfo(contextInfo).m_listNotificationIDs.remove(Integer.valueOf(messageId));
            }
        }

        @Override
        public void unregisterApp(String pkgName) {
            // GPushInterface names the app by its app id; a package name is taken too.
            synchronized (m_mapPushInfos) {
                // Every record is scanned, because the map is keyed by package name while the
                // argument may be an app id. All matches are removed, and a null argument removes
                // nothing.
                Iterator<GPushContextPushInfo> iter = m_mapPushInfos.values().iterator();
                while (iter.hasNext()) {
                    GPushContextPushInfo pushInfo = iter.next();
                    if (pkgName != null && (pkgName.equals(pushInfo.m_strPackageName) || pkgName.equals(pushInfo.m_strAppID))) {
                        iter.remove();
                    }
                }
            }
        }

        @Override
        public void setBasicNotificationBuilder(GPushContextInfo contextInfo, GPushBasicNotificationBuilder builder) {
            synchronized (m_mapPushInfos) {
                getPushInfo(contextInfo).m_basicBuilder = builder;
            }
        }

        @Override
        public void setCustomNotificationBuilder(GPushContextInfo contextInfo, int id, GPushCustomNotificationBuilder builder) {
            synchronized (m_mapPushInfos) {
                // A later builder with the same id replaces the earlier one.
                getPushInfo(contextInfo).m_mapCustomBuilder.put(id, builder);
            }
        }
    };

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The app's record; an app that calls before its start intent arrived gets a new one.
     */
    private GPushContextPushInfo getPushInfo(GPushContextInfo contextInfo) {
        // Callers must hold the m_mapPushInfos lock, because this get-then-put is not atomic by
        // itself.
        GPushContextPushInfo pushInfo = m_mapPushInfos.get(contextInfo.m_strPackageName);
        if (pushInfo == null) {
            pushInfo = new GPushContextPushInfo(contextInfo);
            m_mapPushInfos.put(contextInfo.m_strPackageName, pushInfo);
        }
        return pushInfo;
    }

    /**
     * @return the record of the app with that package name, or null when it is not registered
     */
    public GPushContextPushInfo getContextPushInfo(String strPackageName) {
        synchronized (m_mapPushInfos) {
            // The record itself is returned, so its fields are read after the lock is released.
            return m_mapPushInfos.get(strPackageName);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a "packagename" extra, including the null intent of a sticky restart,
        // are ignored but still return START_STICKY.
        if (intent != null && intent.getStringExtra("packagename") != null) {
            GPushContextInfo contextInfo = new GPushContextInfo();
            contextInfo.m_strPackageName = intent.getStringExtra("packagename");
            contextInfo.m_strClassName = intent.getStringExtra("classname");
            contextInfo.m_strAppID = intent.getStringExtra("appid");
            contextInfo.m_strAppVersion = intent.getStringExtra("appversion");
            Serializable vendorParams = intent.getSerializableExtra("vendor_pushs_params");
            GPushBaseUtility.doPushServiceLogger("register app to push service: " + contextInfo.m_strPackageName);
            synchronized (m_mapPushInfos) {
                GPushContextPushInfo pushInfo = getPushInfo(contextInfo);
                // The package name is fixed when the record is created; the other fields are
                // overwritten on every start, even with null.
                pushInfo.m_strClassName = contextInfo.m_strClassName;
                pushInfo.m_strAppID = contextInfo.m_strAppID;
                pushInfo.m_strAppVersion = contextInfo.m_strAppVersion;
                // A missing or non-Map extra becomes an empty map, so this field is never null
                // once the app has registered.
                pushInfo.m_mapVendorPushsParams = vendorParams instanceof Map ? (Map<String, String>) vendorParams : new HashMap<String, String>();
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub; each call tells apps apart by its GPushContextInfo.
        return m_binder;
    }
}
