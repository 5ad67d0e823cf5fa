/*
 * Gives an app a static front end to a push service that runs as a separate Android Service and is
 * reached through an IGPushService binder. init detects the ROM type and builds the service
 * intent. When vendor parameters apply, it starts the vendor push client and then starts and binds
 * the service from a background thread once registration has finished; otherwise it starts and
 * binds at once. Setter calls made before the binder arrives are saved in m_pushInfo, with one
 * pending flag per group, and effectivePushSettings replays them from onServiceConnected. When ROM
 * adaptation is on and the ROM is one of the three vendor types, many calls go to a vendor wrapper
 * or return without effect. All state is static, so one process holds a single connection and a
 * single set of pending settings.
 */
package com.ralbelio.pushnotificationservice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPushInterface {
	
	public static final String USER_CLICKED_NOTIFICATION_RECEIVER_NAME = "gbase.gpush.android.intent.USER_CLICKED_NOTIFICATION";
	public static final String NOTIFICATION_RECEIVED_RECEIVER_NAME  = "gbase.gpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String CUSTOM_MSG_RECEIVED_RECEIVER_NAME    = "gbase.gpush.android.intent.CUSTOM_MSG_RECEIVED";

	public static final String NOTIFICATION_CONTENT_TITLE = "notification_content_title";  //notification title
	public static final String NOTIFICATION_CONTENT_TEXT  = "notification_content_text";   //notification content
	public static final String NOTIFICATION_MSG_ID        = "notification_msg_id";         //message id
	public static final String NOTIFICATION_EXTRA         = "notification_extra";          //extra info
	public static final String NOTIFICATION_ID            = "notification_id";             //notification id

	public static final String CUSTOM_MSG_APP_PACKAGE_NAME       = "package_name";         //package name the message is pushed for
	public static final String CUSTOM_MSG_ID                     = "custom_msg_id";        //custom message id
	public static final String CUSTOM_MSG_EXTRA                  = "custom_msg_extra";     //extra info
		
	/**
	 * GPUSH_SDK_VERSION_CODE is compared in checkValidRunningPush with the "versionCode" metadata
	 * of another package's running service to decide whether to bind to that copy.
	 */
	public static final String GPUSH_SDK_VERSION_NAME = "3.2.0.0";
	public static final int    GPUSH_SDK_VERSION_CODE = 320;

	/**
	 * This single connection object is shared by both bind attempts in startPushService and by the
	 * unbind in unRegisterPushService; Android delivers its callbacks on the main thread.
	 */
	private static ServiceConnection m_pushServiceConnection = new ServiceConnection(){
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With the binder cleared, every setter falls back to storing its values as pending
			// until the next connection.
			m_pushServiceBinder = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			m_pushServiceBinder = IGPushService.Stub.asInterface(service);
			if(m_pushServiceBinder != null)
			{
				GPushBaseUtility.doPushServiceLogger("bind remote push service succeed.");
				// The replay runs only after the binder is set, so each setter it calls takes its
				// remote branch instead of storing the values again.
				effectivePushSettings();
			}
		}
	
	};
	
	/**
	 * Set by init and used by startPushService, effectivePushSettings and the vendor wait methods,
	 * which have no context parameter of their own.
	 */
	private static Context           m_context = null;
	/**
	 * Non-null exactly while bound; every setter tests it to choose between a remote call and
	 * storing its values in m_pushInfo.
	 */
	private static IGPushService     m_pushServiceBinder = null;
	private static String            m_strAppID = null;
	private static String            m_strAppVersion = null;
	/**
	 * Holds values given to setters before binding; each pending flag below marks one group of its
	 * fields for effectivePushSettings to replay.
	 */
	private static GPushContextPushInfo m_pushInfo = new GPushContextPushInfo();
	private static boolean           m_bIsPushTimePending = false;
	private static boolean           m_bIsMaxReservedNotificationsPending = false;
	private static boolean           m_bIsSlienceTimePending = false;
	private static boolean           m_bIsAliasAndTagsPending = false;
	private static boolean           m_bIsBasicBuilderPending = false;
	private static boolean           m_bIsCustomBuilderPending = false;
	/**
	 * Read at every call rather than cached, so a change through setAdaptCurrentRom affects later
	 * calls, including the vendor branch of init.
	 */
	private static boolean           m_bIsAdaptCurrentRom = true;
	private static int               m_nRomType = GPushDeviceInfoMgr.ROM_TYPE_OTHER;
	/**
	 * The vendor received flags and ids are volatile because a vendor callback writes them while a
	 * background wait loop polls them.
	 */
	private static volatile boolean  m_bIsReceivedHuaweiPushDeviceToken = false;
	private static volatile String   m_strHuaweiPushDeviceToken = "";
	/**
	 * Built by init and reused by both start and bind attempts; the vendor wait methods replace
	 * its vendor_pushs_params extra before startPushService sends it.
	 */
	private static Intent            m_intentPushService = null;
	private static volatile boolean  m_bIsReceivedMiPushRegisterResult = false;
	private static volatile String   m_strMiPushRegID = "";
	private static volatile boolean  m_bIsReceivedFlymePushRegisterResult = false;
	private static volatile String   m_strFlymePushID = "";
	protected static String          GPUSH_MSG_ID_PARAM = "gpush_msg_id";
	protected static String          GPUSH_USER_DATA_PARAM = "gpush_user_data";
	protected static String          MI_PUSH_REG_ID_PARAM = "mi_push_reg_id";
	protected static String          HUAWEI_PUSH_DEVICE_TOKEN_PARAM = "huawei_push_device_token";
	protected static String          FLYME_PUSH_APP_PUSH_ID_PARAM = "flyme_push_id";
	private static Notification.Builder m_foreGroundServiceBuilder = null; 
	
	/**
	 * Because this is a compile-time false, startPushService always reaches the plain startService
	 * call.
	 */
	public static final boolean      USE_FOREGROUND_SERVICE = false;     //是否让gpush使用前台服务，如果使用前台服务，gpush运行过程中，始终会在通知栏有一个通知
	
	public static final String GPUSH_SERVICE_ACTION_NAME               = "com.ralbelio.pushnotificationservice.IGPushService";
	public static final String TAG = "GPushInterface";
	public static final String NOTIFICATION_RECEIVER_ACTION_NAME         = "android.intent.action.GPushNotificationReceiver";
	public static final String NOTIFICATION_MONITOR_RECEIVER_ACTION_NAME = "android.intent.action.GPushNotificationMonitorReceiver";
	
	
	public static String FLYME_PUSH_APP_ID_PARAM = "flyme_push_app_id";
	public static String FLYME_PUSH_APP_KEY_PARAM = "flyme_push_app_key";
	public static String FLYME_PUSH_APP_SECRET_PARAM = "flyme_push_app_secret";
	public static String MI_PUSH_APP_ID_PARAM = "mi_push_app_id";
	public static String MI_PUSH_APP_KEY_PARAM = "mi_push_app_key";
	public static String MI_PUSH_APP_SECRET_PARAM = "mi_push_app_secret";
	public static String HUAWEI_PUSH_APP_SECRET_PARAM = "huawei_push_app_secret";
	public static String HUAWEI_PUSH_APP_ID_PARAM = "huawei_push_app_id";
	
	/**
	 * Sent only while bound; unlike the setters, nothing is kept for replay when the binder is
	 * absent.
	 */
	protected static void appUnregister(String strAppID)
	{
		if(m_pushServiceBinder != null)
		{
			try {
				m_pushServiceBinder.unregisterApp(strAppID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the package whose copy of GPushService should be bound, or null to mean the caller's
	 * own package. It scans running services, and the first copy of the GPushService class decides
	 * the result. Own package: return it. Another package whose service is exported and whose
	 * metadata versionCode is at least 320: return that package. Anything else: stop that copy and
	 * return null. Example: another package running version 310 is stopped, and init binds to its
	 * own package.
	 */
	private static String checkValidRunningPush(Context context)
	{
		String strPushPackage = null;
		if (context == null) 
		{
			return strPushPackage;     
		}
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
	    
		// A null or empty list means no service is running, so null is returned and the caller
		// keeps its own package.
		if (!(serviceList != null && !serviceList.isEmpty())) 
		{
			return strPushPackage;
		}

		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) 
		{
			String strMsg = "";
		    if (serviceInfo != null && serviceInfo.service != null) 
		    {
		    	String strClassName = GPushService.class.getName();
		    	// Only services of this exact class are considered; other services in the list are
		    	// skipped.
		    	if(strClassName.equals(serviceInfo.service.getClassName()))
		    	{
		    		if(serviceInfo.service.getPackageName().equalsIgnoreCase(context.getPackageName()))
		    		{
		    			strPushPackage = context.getPackageName();
		    			strMsg = "the push service is running now, and it is the current package push service.";
		    			GPushBaseUtility.doPushServiceLogger(strMsg);
		    			break;
		    		}
		    		else
		    		{
		    			// The version comes from service metadata and defaults to 0, so a copy
		    			// without the key never wins, because 320 > 0.
		    			int nServiceVersionCode = getPushServiceVersionCode(context, serviceInfo.service);
		    			boolean bIsExported = getServiceExportedAttri(context, new ComponentName(serviceInfo.service.getPackageName(), serviceInfo.service.getClassName()));
		    			if (GPushInterface.GPUSH_SDK_VERSION_CODE <= nServiceVersionCode && bIsExported)
		    			{
		    				strPushPackage = serviceInfo.service.getPackageName();
		    				strMsg = "the push service is running now, its package name is: " + strPushPackage + ", and its version code is higher than current package.";
		    				GPushBaseUtility.doPushServiceLogger(strMsg);
		    				break;
		    			}
		    			else
		    			{
		    				strMsg = "the push service is running now, its package name is: " + serviceInfo.service.getPackageName() + ", but and its version code is lower than current package. it will be stopped.";
		    				GPushBaseUtility.doPushServiceLogger(strMsg);
		    				
		    				Intent deleteIntent = new Intent(GPushInterface.GPUSH_SERVICE_ACTION_NAME);
		    				deleteIntent.setPackage(serviceInfo.service.getPackageName());
		    				// The older copy is stopped and the scan ends, so at most one foreign
		    				// copy is checked per call.
		    				context.stopService(deleteIntent);
		    				break;
		    			}
		    		}
		    	}
		    }
		}
		
		return strPushPackage;
	}
	
	/**
	 * On ROM_TYPE_MIUI this delegates to the vendor client; on ROM_TYPE_EMUI and ROM_TYPE_FLYME it
	 * does nothing. Otherwise it cancels this app's notifications locally and then asks the
	 * service to do the same.
	 */
	public static void clearAllNotifications(Context context)
	{
		if(context == null)
			return;
		
		if(m_bIsAdaptCurrentRom)
		{
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				GPushMiPushClientWrap.clearAllNotifications(context);
				return;
			}
			else if(GPushDeviceInfoMgr.ROM_TYPE_EMUI == m_nRomType)
			{
				return;
			}
			else if(GPushDeviceInfoMgr.ROM_TYPE_FLYME == m_nRomType)
			{
				return;
			}
		}
		
		//如果APP调用了这个函数，则要把自己的本地通知管理器的通知状态给清除
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null)
		{
			notificationManager.cancelAll();
		}
		
		if(m_pushServiceBinder != null && context != null)
		{
			try{
				m_pushServiceBinder.clearAllNotifications(generateGPushContextInfo(context));
			}catch(RemoteException e){
				e.printStackTrace();
			}
		}
		else
		{
			// With no binder, only the notification IDs recorded in m_pushInfo are dropped.
			m_pushInfo.m_listNotificationIDs.clear();
		}		
	}
	
	/**
	 * Follows the same ROM routing as clearAllNotifications, but cancels a single ID locally and
	 * then in the service; with no binder, nothing is recorded.
	 */
	public static void clearNotificationById(Context context, int nNotificationID)
	{
		if(context == null)
			return;
		
		if(m_bIsAdaptCurrentRom)
		{
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				GPushMiPushClientWrap.clearNotificationById(context, nNotificationID);
				return;
			}
			else if(GPushDeviceInfoMgr.ROM_TYPE_EMUI == m_nRomType)
			{
				return;
			}
			else if(GPushDeviceInfoMgr.ROM_TYPE_FLYME == m_nRomType)
			{
				return;
			}
		}
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null)
			notificationManager.cancel(nNotificationID);
		
		if(m_pushServiceBinder != null && context != null)
		{
			try{
				m_pushServiceBinder.clearNotificationById(generateGPushContextInfo(context), nNotificationID);
			}catch(RemoteException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replays settings captured before binding, in a fixed order: stop or resume state first, then
	 * alias and tags, push time, reserved count, silence time, basic builder and custom builders.
	 * Each flag is cleared only after its setter has run. The stop state is always replayed,
	 * because it has no pending flag.
	 */
	private static void effectivePushSettings()
	{
		if(m_pushInfo.m_bIsPushStoped)
		{
			stopPush(m_context);
		}
		else
		{
			resumePush(m_context);
		}
		
		if(m_bIsAliasAndTagsPending)
		{
			setAliasAndTags(m_context, m_pushInfo.m_strAlias, m_pushInfo.m_setTags);
			m_bIsAliasAndTagsPending = false;
		}
		
		if(m_bIsPushTimePending)
		{
			setPushTime(m_context, m_pushInfo.m_setPushDays, m_pushInfo.m_nPushStartHour, m_pushInfo.m_nPushEndHour);
			m_bIsPushTimePending = false;
		}
		
		if(m_bIsMaxReservedNotificationsPending)
		{
			setLatestNotificationNumber(m_context, m_pushInfo.m_nMaxReservedNotifications);
			m_bIsMaxReservedNotificationsPending = false;
		}
		
		if(m_bIsSlienceTimePending)
		{
			setSilenceTime(m_context, m_pushInfo.m_nSlienceTimeStartHour, m_pushInfo.m_nSlienceTimeStartMinute, m_pushInfo.m_nSlienceTimeEndHour, m_pushInfo.m_nSlienceTimeEndMinute);
			m_bIsSlienceTimePending = false;
		}
		
		if(m_bIsBasicBuilderPending)
		{
			setBasicNotificationBuilder(m_context, m_pushInfo.m_basicBuilder);
			m_bIsBasicBuilderPending = false;
		}
		
		if(m_bIsCustomBuilderPending)
		{
			// Every stored custom builder is sent again; the map itself is not cleared, so
			// builders from earlier disconnects are replayed as well.
			Iterator<Map.Entry<Integer, GPushCustomNotificationBuilder>> iter = m_pushInfo.m_mapCustomBuilder.entrySet().iterator();
			while (iter.hasNext()) 
			{
				Map.Entry<Integer, GPushCustomNotificationBuilder> entry = iter.next();  
				int key = entry.getKey();
				GPushCustomNotificationBuilder builder = entry.getValue();  
				setCustomNotificationBuilder(m_context, key, builder);
			}
			
			m_bIsCustomBuilderPending = false;
		}
	}
	
	/**
	 * Returns null for null input, and otherwise a new set holding the tags whose every character
	 * is a letter, a Chinese character, a digit or '_'. Example: {"news_1", "a-b"} gives
	 * {"news_1"}. An empty string passes, because its check loop never runs.
	 */
	public static Set<String> filterValidTags(Set<String> tags) {
        if (tags == null) {
            return null;
        }

        Set<String> validTags = new HashSet<String>();
        for (String tag : tags) 
        {
        	if (isTagValid(tag)) 
        		validTags.add(tag);
        }

        return validTags;
    }
	
	/**
	 * Identifies the calling app to the service using the app ID and version stored by init; with
	 * a null context, the fields keep their defaults.
	 */
	private static GPushContextInfo generateGPushContextInfo(Context context)
	{
		GPushContextInfo contextInfo = new GPushContextInfo();
		if(context != null)
		{
			contextInfo.m_strPackageName = context.getPackageName();
			contextInfo.m_strClassName = context.getClass().getName();
			contextInfo.m_strAppID = m_strAppID;
			contextInfo.m_strAppVersion = m_strAppVersion;
		}
		return contextInfo;
	}
	
	public static String getAndroidID(Context context) {
		return GPushDeviceInfoMgr.getAndroidID(context);
	}

	public static Context getContext(){
		return m_context;
	}
	
	public static String getDeviceID(Context context) {
		return GPushDeviceInfoMgr.getDeviceID(context);
	}

	public static Notification.Builder getForeGroundServiceBuilder() {
		return m_foreGroundServiceBuilder;
	}

	public static String getImei(Context context) {
		return GPushDeviceInfoMgr.getImei(context);
	}
	
	/**
	 * Falls back to the caller's own package whenever checkValidRunningPush returns null or an
	 * empty name; checking may stop an older foreign copy as a side effect.
	 */
	protected static String getPushServicePackageName(Context context)
	{
		if(context == null)
			return null;
		
		String strPackageName = context.getPackageName();
		String strRunningPackage = checkValidRunningPush(context);
		if(strRunningPackage != null && !strRunningPackage.isEmpty())
		{
			strPackageName = strRunningPackage;
		}
		
		return strPackageName;
	}

	/**
	 * Returns 0 when the context, package manager, service entry or metadata is missing, which
	 * makes the caller treat that service as older.
	 */
	private static int getPushServiceVersionCode(Context context, ComponentName runningService)
	{
		int versionCode = 0;
		if(context == null)
			return versionCode;
		
		PackageManager pm = context.getPackageManager();
		if(pm != null)
		{
			try {
				ServiceInfo info = pm.getServiceInfo(runningService, PackageManager.GET_META_DATA);
				if(info != null && info.metaData != null)
				{
					versionCode = info.metaData.getInt("versionCode");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return versionCode;
	}
	
	/**
	 * Returns false on any lookup failure, so a service that cannot be found is never chosen.
	 */
	private static boolean getServiceExportedAttri(Context context, ComponentName runningService)
	{
		if(context == null)
			return false;
		
		PackageManager pm = context.getPackageManager();
		if(pm != null)
		{
			try {
				ServiceInfo info = pm.getServiceInfo(runningService, 0);
				if(info != null)
				{
					return info.exported;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Runs on a new thread because the wait methods sleep for several seconds. After one second it
	 * polls for the vendor registration result that matches m_nRomType, then starts and binds the
	 * service whether or not registration succeeded.
	 */
	private static void handleVendorPushInit(final Intent intent)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				GPushBaseUtility.doPushServiceLogger("waiting rom push register, type: " + m_nRomType);
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
				{
					waitMiPushRegister();
				}else if(GPushDeviceInfoMgr.ROM_TYPE_EMUI == m_nRomType){
					waitHuaweiPushRequestToken();
				}else if(GPushDeviceInfoMgr.ROM_TYPE_FLYME == m_nRomType){
					waitFlymePushRegister();
				}
				
				startPushService();
			}
		}).start();
	}
	
	/**
	 * Without vendor parameters, init always takes the plain startPushService path.
	 */
	public static void init(Context context, String strAppID)
	{
		GPushInterface.init(context, strAppID, null);
	}

	/**
	 * m_context and m_nRomType are set before the null check, so the ROM type is detected even
	 * when init fails. The intent carries the package, class, app ID and version, and the app ID
	 * and version are also kept for generateGPushContextInfo.
	 */
	public static void init(Context context, String strAppID, Map<String, String> pushsParams){
		GPushBaseUtility.doPushServiceLogger("into init, current sdk version is:" + GPUSH_SDK_VERSION_NAME);
		m_context = context;
		m_nRomType = GPushDeviceInfoMgr.getROMType();
		
		if(context == null)
		{
			GPushBaseUtility.doPushServiceLogger("context is not valid, init failed");
			return;
		}
		
		// Vendor push is tried only when a non-empty parameter map is given.
		boolean bIsTakeVendorParams = (pushsParams != null && pushsParams.size() != 0);
		Intent intentPushService = new Intent(GPushInterface.GPUSH_SERVICE_ACTION_NAME);
		// The bind target is chosen here, possibly a newer running copy in another package.
		intentPushService.setPackage(getPushServicePackageName(context));
		intentPushService.putExtra("packagename", context.getPackageName());
		intentPushService.putExtra("classname", context.getClass().getName());
		intentPushService.putExtra("appid", strAppID);
		String strAppVersion = GPushBaseUtility.getAppVersion(context);
		intentPushService.putExtra("appversion", strAppVersion);
		m_strAppID = strAppID;
		m_strAppVersion = strAppVersion;
		m_intentPushService = intentPushService;
		
		// ROM_TYPE_MIUI and ROM_TYPE_FLYME need a non-empty ID and key; if either is missing,
		// control falls through to a plain start. ROM_TYPE_EMUI always takes the vendor path and
		// writes the looked-up app ID into the caller's map, so that map must accept put.
		if(m_bIsAdaptCurrentRom && bIsTakeVendorParams)
		{
			GPushBaseUtility.doPushServiceLogger("auto adapt current rom, params: " + bIsTakeVendorParams);
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				String strMiAppID = pushsParams.get(MI_PUSH_APP_ID_PARAM);
				String strMiAppKey = pushsParams.get(MI_PUSH_APP_KEY_PARAM);
				if(strMiAppID != null && !TextUtils.isEmpty(strMiAppID) && strMiAppKey != null && !TextUtils.isEmpty(strMiAppKey))
				{
					GPushMiPushClientWrap.init(context, strMiAppID, strMiAppKey);
					// The caller's whole map is attached, and the cast needs its runtime class to
					// be Serializable, as HashMap is; the wait methods later replace this extra
					// with a trimmed map.
					intentPushService.putExtra("vendor_pushs_params", (Serializable)pushsParams);
					handleVendorPushInit(intentPushService);
					return;
				}
			}else if (GPushDeviceInfoMgr.ROM_TYPE_EMUI == m_nRomType) {
				String strAppId = GPushHuaweiPushManagerWrap.getHmsAppId(context);
				if(!TextUtils.isEmpty(strAppId))
					pushsParams.put(HUAWEI_PUSH_APP_ID_PARAM, strAppId);
				GPushHuaweiPushManagerWrap.init(context);
				intentPushService.putExtra("vendor_pushs_params", (Serializable)pushsParams);
				handleVendorPushInit(intentPushService);
				return;
			}else if(GPushDeviceInfoMgr.ROM_TYPE_FLYME == m_nRomType){
				String strFlymeAppID = pushsParams.get(FLYME_PUSH_APP_ID_PARAM);
				String strFlymeAppKey = pushsParams.get(FLYME_PUSH_APP_KEY_PARAM);
				if(strFlymeAppID != null && !TextUtils.isEmpty(strFlymeAppID) && strFlymeAppKey != null && !TextUtils.isEmpty(strFlymeAppKey))
				{
					GPushFlymePushManagerWrap.init(context, strFlymeAppID, strFlymeAppKey);
					intentPushService.putExtra("vendor_pushs_params", (Serializable)pushsParams);
					handleVendorPushInit(intentPushService);
					return;
				}
			}
		}
		
		startPushService();
	}
	
	/**
	 * Downloads a JSON config on a new thread, collects the vendor credentials listed for this
	 * package into a map, then calls init on that same thread. On download failure, or when no
	 * entry matches the package, the map stays empty and init takes the plain path.
	 */
	public static void initWithCloudConfig(final Context context, final String strAppID, final String strRomPushCloudConfigUrl)
	{
		GPushBaseUtility.doPushServiceLogger("into initWithCloudConfig.the appid is:" + strAppID + ", the url is:" + strRomPushCloudConfigUrl);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final Map<String, String> pushsParams = new HashMap<String, String>();
				String strRomPushConfig = GPushBaseUtility.downloadTxtFile(strRomPushCloudConfigUrl);
                if(strRomPushConfig != null && !TextUtils.isEmpty(strRomPushConfig))
                {
                	Map<String, GPushChannelRomsPushInfo> mapRomsPushInfos = parseChannelsCloudConfig(strRomPushConfig);
                	String strPackageName = context.getPackageName();
                	// Entries are keyed by package_name, so only the entry whose name equals this
                	// app's package is used.
                	if(strPackageName != null && !TextUtils.isEmpty(strPackageName) && mapRomsPushInfos.containsKey(strPackageName))
                	{
                		GPushChannelRomsPushInfo channelRomsPushInfo = mapRomsPushInfos.get(strPackageName);
                		// Credentials for every listed ROM are copied whatever the device ROM is;
                		// init reads only the keys for m_nRomType.
                		for(GPushChannelRomPushInfo romPushInfo : channelRomsPushInfo.m_lstRomsPushInfos)
                		{
                			switch (romPushInfo.m_nRomID) {
							case GPushDeviceInfoMgr.ROM_TYPE_MIUI: //mi push
								GPushBaseUtility.doPushServiceLogger("the mi rom push info is: appid:" + romPushInfo.m_strAppID + ", appkey is:" + romPushInfo.m_strAppKey);
								pushsParams.put(MI_PUSH_APP_ID_PARAM, romPushInfo.m_strAppID);
								pushsParams.put(MI_PUSH_APP_KEY_PARAM, romPushInfo.m_strAppKey);
								pushsParams.put(MI_PUSH_APP_SECRET_PARAM, romPushInfo.m_strAppSecret);
								break;
							case GPushDeviceInfoMgr.ROM_TYPE_EMUI: //huawei push
								GPushBaseUtility.doPushServiceLogger("the huawei rom push info is: appid:" + romPushInfo.m_strAppID);
								pushsParams.put(HUAWEI_PUSH_APP_ID_PARAM, romPushInfo.m_strAppID);
								pushsParams.put(HUAWEI_PUSH_APP_SECRET_PARAM, romPushInfo.m_strAppSecret);
								break;
							case GPushDeviceInfoMgr.ROM_TYPE_FLYME: //flyme push
								GPushBaseUtility.doPushServiceLogger("the meizu rom push info is: appid:" + romPushInfo.m_strAppID + ", appkey is:" + romPushInfo.m_strAppKey);
								pushsParams.put(FLYME_PUSH_APP_ID_PARAM, romPushInfo.m_strAppID);
								pushsParams.put(FLYME_PUSH_APP_KEY_PARAM, romPushInfo.m_strAppKey);
								pushsParams.put(FLYME_PUSH_APP_SECRET_PARAM, romPushInfo.m_strAppSecret);
								break;
							default:
								break;
							}
                		}
                	}
                }
                else
                {
                	GPushBaseUtility.doPushServiceLogger("request the rom push config file failed.");
                }
                
                GPushInterface.init(context, strAppID, pushsParams);
			}
		}).start();
	}

	/**
	 * Below Android O this is always true. From O on, it is true only when a process at foreground
	 * importance lists this package, and also when the lookup throws. A false result makes
	 * startPushService return without starting or binding, so settings stay pending.
	 */
	private static boolean isEnableBackgroundService(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return true;
		}

		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo info : appProcessInfos) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					String[] pkgList = info.pkgList;
					for (String pkg:pkgList) {
						if (pkg.equals(context.getPackageName())) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		GPushBaseUtility.doPushServiceLogger(" not enable backgroundService!");
		return false;
	}
	
	/**
	 * Returns true when not bound or when the remote call fails; values stored by stopPush or
	 * resumePush before binding are not consulted. On ROM_TYPE_MIUI the vendor client answers.
	 */
	public static boolean isPushStopped(Context context)
	{
		boolean bIsPushStoped = true;
		
		if(m_bIsAdaptCurrentRom)
		{
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				return GPushMiPushClientWrap.isPushStopped(context);
			}
		}

		if(m_pushServiceBinder != null && context != null)
		{
			try{
				bIsPushStoped = m_pushServiceBinder.isPushStopped(generateGPushContextInfo(context));
			}catch(RemoteException e){
				e.printStackTrace();
			}
		}
		
		return bIsPushStoped;
	}
	
	/**
	 * Checks each character in turn and rejects the tag at the first one that is not a letter,
	 * Chinese character, digit or '_'; a zero-length tag passes.
	 */
	private static boolean isTagValid(String tag) 
	{
		for(int i = 0; i < tag.length(); i++) 
		{
			char ch = tag.charAt(i);
			if (!GPushBaseUtility.isAlpha(ch) && !GPushBaseUtility.isChineseChar(ch) && !GPushBaseUtility.isDigit(ch) && ch != '_') {
				return false;
			}
		}
	
		return true;
	}

	/**
	 * Expects an object whose "channels_gpush_infos" array holds items with "channel_id",
	 * "package_name" and a "gpush_infos" array of {"rom_id", "app_id", "app_key", "app_secret"}.
	 * Missing or null fields leave defaults in place. Items are keyed by package name, so a later
	 * duplicate replaces an earlier one. On a JSONException, whatever was parsed before it is
	 * returned.
	 */
	private static Map<String, GPushChannelRomsPushInfo> parseChannelsCloudConfig(String config) {
		Map<String, GPushChannelRomsPushInfo> mapInfos = new HashMap<String, GPushChannelRomsPushInfo>();
		try 
		{
			JSONObject jsonObject = new JSONObject(config);
			if(!jsonObject.isNull("channels_gpush_infos"))
			{
				Object oChannelInfo = jsonObject.get("channels_gpush_infos");
				if(oChannelInfo instanceof JSONArray)
				{
					JSONArray arrChannelInfo = (JSONArray) oChannelInfo;
					for(int n = 0; n < arrChannelInfo.length(); n++)
					{
						GPushChannelRomsPushInfo channelRomsPushInfo = new GPushChannelRomsPushInfo();
						JSONObject oItem = arrChannelInfo.getJSONObject(n);
						if(!oItem.isNull("channel_id"))
						{
							channelRomsPushInfo.m_strChannelID = oItem.getString("channel_id");
						}
						
						if(!oItem.isNull("package_name"))
						{
							channelRomsPushInfo.m_strPackageName = oItem.getString("package_name");
						}
						
						if(!oItem.isNull("gpush_infos"))
						{
							Object oRomInfo = oItem.get("gpush_infos");
							if(oRomInfo instanceof JSONArray)
							{
								JSONArray arrRomInfo = (JSONArray) oRomInfo;
								for(int m = 0; m < arrRomInfo.length(); m++)
								{
									JSONObject oRomItem = arrRomInfo.getJSONObject(m);
									GPushChannelRomPushInfo romPushInfo = new GPushChannelRomPushInfo();
									if(!oRomItem.isNull("rom_id"))
									{
										romPushInfo.m_nRomID = oRomItem.getInt("rom_id");
									}
									
									if(!oRomItem.isNull("app_id"))
									{
										romPushInfo.m_strAppID = oRomItem.getString("app_id");
									}
									
									if(!oRomItem.isNull("app_key"))
									{
										romPushInfo.m_strAppKey = oRomItem.getString("app_key");
									}

									if(!oRomItem.isNull("app_secret"))
									{
										romPushInfo.m_strAppSecret = oRomItem.getString("app_secret");
									}
									
									channelRomsPushInfo.m_lstRomsPushInfos.add(romPushInfo);
								}
							}
						}
						
						mapInfos.put(channelRomsPushInfo.m_strPackageName, channelRomsPushInfo);
					}
				}
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return mapInfos;
	}

	/**
	 * Called when the vendor token arrives; setting the flag ends the polling loop in
	 * waitHuaweiPushRequestToken.
	 */
	protected static void receivedHuaweiPushDeviceToken(String strToken)
	{
		m_bIsReceivedHuaweiPushDeviceToken =  true;
		m_strHuaweiPushDeviceToken = strToken;
	}

	/**
	 * Records the vendor push ID and ends the polling loop in waitFlymePushRegister.
	 */
	protected static void receivedFlymePushRegisterResult(String strID){
		m_bIsReceivedFlymePushRegisterResult = true;
		m_strFlymePushID = strID;
	}

	/**
	 * Records the vendor registration ID and ends the polling loop in waitMiPushRegister.
	 */
	protected static void receivedMiPushRegisterResult(String strRegID){
		m_bIsReceivedMiPushRegisterResult = true;
		m_strMiPushRegID = strRegID;
	}
	
	/**
	 * On ROM_TYPE_MIUI only the vendor client is resumed; otherwise the service is told, or the
	 * resumed state is stored for effectivePushSettings.
	 */
	public static void resumePush(Context context){
		
		if(m_bIsAdaptCurrentRom)
		{
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				GPushMiPushClientWrap.resumePush(context);
				return;
			}
		}
		
		if(m_pushServiceBinder != null && context != null)
		{
			try {
				m_pushServiceBinder.resumePush(generateGPushContextInfo(context));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else
		{
			m_pushInfo.m_bIsPushStoped = false;
		}
	}
	
	/**
	 * The flag is read at call time, so it must be set before init for the vendor path of init to
	 * apply.
	 */
	public static void setAdaptCurrentRom(boolean bIsAdapt)
	{
		m_bIsAdaptCurrentRom = bIsAdapt;
	}
	
	/**
	 * arrTags must be non-null, because Arrays.asList dereferences it; duplicates collapse in the
	 * set.
	 */
	public static void setAliasAndTagArray(Context context, String strAlias, String[] arrTags) {
		setAliasAndTags(context, strAlias, new HashSet<String>(Arrays.asList(arrTags)));
	}

	/**
	 * Unlike the other setters, the vendor branches do not return, so alias and tags also go to
	 * this push service. Before sending, tags are filtered, and empty strings are dropped.
	 * Example: {"vip", "", "a b"} sends ["vip"]. When nothing survives, or setTags is null, a null
	 * list is sent. The pending path keeps the unfiltered set, which is filtered at replay.
	 */
	public static void setAliasAndTags(Context context, String strAlias, Set<String> setTags) {
		
		if(m_bIsAdaptCurrentRom)
		{
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				GPushMiPushClientWrap.setAliasAndTags(context, strAlias, setTags);
				
			}else if(GPushDeviceInfoMgr.ROM_TYPE_EMUI == m_nRomType){
				
			}else if(GPushDeviceInfoMgr.ROM_TYPE_FLYME == m_nRomType){
				GPushFlymePushManagerWrap.setAliasAndTags(context, strAlias, setTags);
			}
		}
		
		if(m_pushServiceBinder != null && context != null)
		{
			List<String> lstValidTags = null;
			if(setTags != null)
			{
				Set<String> tags = filterValidTags(setTags);
				
				for(String tag : tags)
				{
					if(setTags != null && !tag.isEmpty())
					{
						if(lstValidTags == null)
						{
							lstValidTags = new ArrayList<String>();
						}
						lstValidTags.add(tag);
					}
				}
			}
			
			try {
				m_pushServiceBinder.setAliasAndTags(generateGPushContextInfo(context), strAlias, lstValidTags);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else
		{
			m_pushInfo.m_strAlias = strAlias;
			m_pushInfo.m_setTags = setTags;
			m_bIsAliasAndTagsPending = true;
		}
	}
	
	/**
	 * Resolves the icon name as a drawable in the caller's package; an unknown name yields 0, so
	 * the builder keeps its default icon.
	 */
	public static void setBasicNotificationBuilder(Context context, int nDefaults, int nFlags, String strSmallIcon) {
		
		int nResId = 0;
		try {
			nResId = context.getResources().getIdentifier(strSmallIcon, "drawable", context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GPushBasicNotificationBuilder builder = new GPushBasicNotificationBuilder();
		builder.setNotificationDefaults(nDefaults);
		builder.setNotificationFlags(nFlags);
		if(nResId > 0)
		builder.setStatusbarIcon(nResId);
		
		setBasicNotificationBuilder(context, builder);
	}
	
	/**
	 * On the three vendor ROM types this has no effect; otherwise the builder is sent or kept
	 * until binding.
	 */
	public static void setBasicNotificationBuilder(Context context, GPushBasicNotificationBuilder builder) {
		
		if(m_bIsAdaptCurrentRom)
		{
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				return;
			}else if(GPushDeviceInfoMgr.ROM_TYPE_EMUI == m_nRomType){
				return;
			}else if(GPushDeviceInfoMgr.ROM_TYPE_FLYME == m_nRomType){
				return;
			}
		}
		
		if(m_pushServiceBinder != null && context != null)
		{
			try {
				m_pushServiceBinder.setBasicNotificationBuilder(generateGPushContextInfo(context), builder);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else
		{
			m_pushInfo.m_basicBuilder = builder;
			m_bIsBasicBuilderPending = true;
		}
	}
	
	/**
	 * While unbound, builders are stored per notification ID, and a later call with the same ID
	 * replaces the earlier one.
	 */
	public static void setCustomNotificationBuilder(Context context, int nNotificationId, GPushCustomNotificationBuilder builder) {
		
		if(m_bIsAdaptCurrentRom)
		{
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				return;
			}else if(GPushDeviceInfoMgr.ROM_TYPE_EMUI == m_nRomType){
				return;
			}else if(GPushDeviceInfoMgr.ROM_TYPE_FLYME == m_nRomType){
				return;
			}
		}
		
		if(m_pushServiceBinder != null && context != null)
		{
			try {
				m_pushServiceBinder.setCustomNotificationBuilder(generateGPushContextInfo(context), nNotificationId, builder);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else
		{
			m_pushInfo.m_mapCustomBuilder.put(nNotificationId, builder);
			m_bIsCustomBuilderPending = true;
		}
	}
	
	/**
	 * Only stored here; getForeGroundServiceBuilder returns it to whoever reads it.
	 */
	public static void setForeGroundServiceBuilder(Notification.Builder oBuilder)
	{
		m_foreGroundServiceBuilder = oBuilder;
	}

	/**
	 * Only a positive nMax is sent to the service; any other value, or a missing binder, stores it
	 * in m_pushInfo and sets the pending flag.
	 */
	public static void setLatestNotificationNumber(Context context, int nMax) {
		
		if(m_bIsAdaptCurrentRom)
		{
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				return;
			}else if(GPushDeviceInfoMgr.ROM_TYPE_EMUI == m_nRomType){
				return;
			}else if(GPushDeviceInfoMgr.ROM_TYPE_FLYME == m_nRomType){
				return;
			}
		}
		
		if(m_pushServiceBinder != null && context != null && nMax > 0)
		{
			try {
				m_pushServiceBinder.setLatestNotificationNumber(generateGPushContextInfo(context), nMax);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else
		{
			m_pushInfo.m_nMaxReservedNotifications = nMax;
			m_bIsMaxReservedNotificationsPending = true;
		}
	}

	/**
	 * Days are sent as strings in the set's iteration order, for example {1, 7} becomes ["1",
	 * "7"]. A null or empty set sends null. On ROM_TYPE_MIUI the vendor client handles the whole
	 * call.
	 */
	public static void setPushTime(Context context, Set<Integer> setDaysOfWeek, int nStartHour, int nEndHour) {
		
		if(m_bIsAdaptCurrentRom)
		{
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				GPushMiPushClientWrap.setPushTime(context, setDaysOfWeek, nStartHour, nEndHour);
				return;
			}else if(GPushDeviceInfoMgr.ROM_TYPE_EMUI == m_nRomType){
				return;
			}else if(GPushDeviceInfoMgr.ROM_TYPE_FLYME == m_nRomType){
				return;
			}
		}
		
		if(m_pushServiceBinder != null && context != null)
		{
			List<String> lstDaysOfWeek = null;
			if(setDaysOfWeek != null && !setDaysOfWeek.isEmpty())
			{
				lstDaysOfWeek = new ArrayList<String>();
				for(Integer nDaysOfWeek : setDaysOfWeek)
				{
					lstDaysOfWeek.add(Integer.toString(nDaysOfWeek));
				}
			}
			
			try {
				m_pushServiceBinder.setPushTime(generateGPushContextInfo(context), lstDaysOfWeek, nStartHour, nEndHour);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else
		{
			m_pushInfo.m_setPushDays = setDaysOfWeek;
			m_pushInfo.m_nPushStartHour = nStartHour;
			m_pushInfo.m_nPushEndHour = nEndHour;
			m_bIsPushTimePending = true;
		}
	}
	
	/**
	 * Start and end are passed as separate hour and minute values; on the vendor ROM types the
	 * call has no effect.
	 */
	public static void setSilenceTime(Context context, int nStartHour, int nStartMin, int nEndHour, int nEndMin) {
		
		if(m_bIsAdaptCurrentRom)
		{
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				return;
			}else if(GPushDeviceInfoMgr.ROM_TYPE_EMUI == m_nRomType){
				return;
			}else if(GPushDeviceInfoMgr.ROM_TYPE_FLYME == m_nRomType){
				return;
			}
		}
		
		if(m_pushServiceBinder != null && context != null)
		{
			try {
				m_pushServiceBinder.setSilenceTime(generateGPushContextInfo(context), nStartHour, nStartMin, nEndHour, nEndMin);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else
		{
			m_pushInfo.m_nSlienceTimeStartHour = nStartHour;
			m_pushInfo.m_nSlienceTimeEndHour = nEndHour;
			m_pushInfo.m_nSlienceTimeStartMinute = nStartMin;
			m_pushInfo.m_nSlienceTimeEndMinute = nEndMin;
			m_bIsSlienceTimePending = true;
		}
	}
	
	/**
	 * Sets the user ID as the alias with null tags, so the service receives a null tag list.
	 */
	public static void setUserID(Context context, String strUserID)
	{
		GPushInterface.setAliasAndTags(context, strUserID, null);
	}
	
	/**
	 * Requires init to have set m_context and m_intentPushService. The service is started and then
	 * bound with BIND_AUTO_CREATE. A watchdog thread checks after 5 seconds; if no binder has
	 * arrived, it stops the chosen service, retargets the intent to the app's own package, and
	 * starts and binds once more. There is no further retry.
	 */
	private static void startPushService()
	{
		if (!isEnableBackgroundService(m_context)) {
			return;
		}
		GPushBaseUtility.doPushServiceLogger("starting push service...");
		
		if(USE_FOREGROUND_SERVICE)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				m_context.startForegroundService(m_intentPushService);
			}
			else
			{
				m_context.startService(m_intentPushService);
			}
		}
		else
		{
			m_context.startService(m_intentPushService);
		}

		m_context.bindService(m_intentPushService, m_pushServiceConnection, Context.BIND_AUTO_CREATE);
		
		// if binding has not succeeded after a while, restart the service from the current package
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
					if(m_pushServiceBinder == null)
					{
						GPushBaseUtility.doPushServiceLogger("bind remote push service failed, stop the remote servie, and reboot it.");
						m_context.stopService(m_intentPushService);
						// This mutates the shared intent, so every later start or bind also
						// targets the own package.
						m_intentPushService.setPackage(m_context.getPackageName());
						if(USE_FOREGROUND_SERVICE)
						{
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
							{
								m_context.startForegroundService(m_intentPushService);
							}
							else
							{
								m_context.startService(m_intentPushService);
							}
						}
						else
						{
							m_context.startService(m_intentPushService);
						}
						m_context.bindService(m_intentPushService, m_pushServiceConnection, Context.BIND_AUTO_CREATE);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public static void stopPush(Context context)
	{
		if(m_bIsAdaptCurrentRom)
		{
			if(GPushDeviceInfoMgr.ROM_TYPE_MIUI == m_nRomType)
			{
				GPushMiPushClientWrap.stopPush(context);
				return;
			}
		}
		
		if(m_pushServiceBinder != null && context != null)
		{
			try {
				m_pushServiceBinder.stopPush(generateGPushContextInfo(context));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else
		{
			m_pushInfo.m_bIsPushStoped = true;
		}
	}
	
	/**
	 * Only unbinds; the service that was started is not stopped.
	 */
	public static void unInit(){
		unRegisterPushService();
	}
	
	/**
	 * The binder is cleared here because Android does not call onServiceDisconnected after an
	 * explicit unbind, and setters would otherwise keep using a stale proxy.
	 */
	private static void unRegisterPushService()
	{
		if(m_context == null)
			return;
		
		if(m_pushServiceConnection != null)
		{
			// Android refuses to unbind a connection that was never bound.
			try {
				m_context.unbindService(m_pushServiceConnection);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			m_pushServiceBinder = null;
		}
	}
	
	/**
	 * The counter rises before each one-second sleep and the loop breaks after the third, so the
	 * wait lasts at most about 3 seconds. If no push ID arrived, the original parameter extra
	 * stays in place. Otherwise a new map keeps only the non-empty ID, key and secret plus the
	 * push ID and replaces the extra, and then the vendor push is started.
	 */
	private static void waitFlymePushRegister() 
	{
		int nSleepTime = 0;
		while(!m_bIsReceivedFlymePushRegisterResult){
			nSleepTime++;
			try {
				Thread.sleep(1000);
				if(nSleepTime == 3){
					GPushBaseUtility.doPushServiceLogger("waitFlymePushRegister failed!");
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} 
		
		if(m_intentPushService == null){
			return;
		}
		
		HashMap<String, String> mapPushsParam = new HashMap<String, String>();
		if (TextUtils.isEmpty(m_strFlymePushID)) 
		{
			return;
		}
		
		// The map read back here is the one attached by init; only this method also calls
		// startPush on the vendor wrapper.
		Map<String, String> mapParam = (Map<String, String>)m_intentPushService.getSerializableExtra("vendor_pushs_params");
		String strFlymeAppID = mapParam.get(FLYME_PUSH_APP_ID_PARAM);
		if(strFlymeAppID != null && !TextUtils.isEmpty(strFlymeAppID)){
			mapPushsParam.put(FLYME_PUSH_APP_ID_PARAM, strFlymeAppID);
		}
		
		String strFlymeAppKey = mapParam.get(FLYME_PUSH_APP_KEY_PARAM);
		if(strFlymeAppKey != null && !TextUtils.isEmpty(strFlymeAppKey)){
			mapPushsParam.put(FLYME_PUSH_APP_KEY_PARAM, strFlymeAppKey);
		}

		String strFlymeAppSecret = mapParam.get(FLYME_PUSH_APP_SECRET_PARAM);
		if(strFlymeAppSecret != null && !TextUtils.isEmpty(strFlymeAppSecret)){
			mapPushsParam.put(FLYME_PUSH_APP_SECRET_PARAM, strFlymeAppSecret);
		}

		mapPushsParam.put(FLYME_PUSH_APP_PUSH_ID_PARAM, m_strFlymePushID);
		m_intentPushService.putExtra("vendor_pushs_params", (Serializable) (mapPushsParam));
		
		GPushFlymePushManagerWrap.startPush(m_context);
	}
	
	/**
	 * Waits 3 seconds, re-runs the vendor init once, then waits 3 more seconds, for at most about
	 * 6 seconds. A non-empty token replaces the extra with the app ID, looked up again from the
	 * wrapper, the secret from the original map, and the token.
	 */
	private static void waitHuaweiPushRequestToken() {
		
		int nSleepTime = 0;
		int nRetryTime = 0;
		while(!m_bIsReceivedHuaweiPushDeviceToken){
			try {
				Thread.sleep(1000);
				nSleepTime++;
				if(nSleepTime == 3)
				{
					if(nRetryTime < 1)
					{
						GPushHuaweiPushManagerWrap.init(m_context);
						nSleepTime = 0;
						nRetryTime++;
					}
					else{
						GPushBaseUtility.doPushServiceLogger("waitHuaweiPushRequestToken failed!");
						break;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} 

		HashMap<String, String> mapPushsParam = new HashMap<String, String>();
		if(TextUtils.isEmpty(m_strHuaweiPushDeviceToken)){
			return;
		}
		
		String strAppID = GPushHuaweiPushManagerWrap.getHmsAppId(m_context);
		if(!TextUtils.isEmpty(strAppID)){
			mapPushsParam.put(HUAWEI_PUSH_APP_ID_PARAM, strAppID);
		}

		Map<String, String> mapParam = (Map<String, String>)m_intentPushService.getSerializableExtra("vendor_pushs_params");
		String strAppSecret = mapParam.get(HUAWEI_PUSH_APP_SECRET_PARAM);
		if(!TextUtils.isEmpty(strAppSecret)){
			mapPushsParam.put(HUAWEI_PUSH_APP_SECRET_PARAM, strAppSecret);
		}

		mapPushsParam.put(HUAWEI_PUSH_DEVICE_TOKEN_PARAM, m_strHuaweiPushDeviceToken);
		m_intentPushService.putExtra("vendor_pushs_params", (Serializable)(mapPushsParam));
	}
	
	/**
	 * Uses the same 3-second wait and map trimming as waitFlymePushRegister, adding the
	 * registration ID, but starts no vendor client afterwards.
	 */
	private static void waitMiPushRegister()
	{
		int nSleepTime = 0;
		while(!m_bIsReceivedMiPushRegisterResult){
			nSleepTime++;
			try {
				Thread.sleep(1000);
				if(nSleepTime == 3){
					GPushBaseUtility.doPushServiceLogger("waitMiPushRegister failed!");
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(m_intentPushService == null){
			return;
		}
		
		HashMap<String, String> mapPushsParam = new HashMap<String, String>();
		if(TextUtils.isEmpty(m_strMiPushRegID)){
			return;
		}
		
		Map<String, String> mapParam = (Map<String, String>)m_intentPushService.getSerializableExtra("vendor_pushs_params");
		String strAppID = mapParam.get(MI_PUSH_APP_ID_PARAM);
		if(strAppID != null && !TextUtils.isEmpty(strAppID)){
			mapPushsParam.put(MI_PUSH_APP_ID_PARAM, strAppID);
		}
		
		String strAppKey = mapParam.get(MI_PUSH_APP_KEY_PARAM);
		if(strAppKey != null && !TextUtils.isEmpty(strAppKey)){
			mapPushsParam.put(MI_PUSH_APP_KEY_PARAM, strAppKey);
		}

		String strAppSecret = mapParam.get(MI_PUSH_APP_SECRET_PARAM);
		if(strAppSecret != null && !TextUtils.isEmpty(strAppSecret)){
			mapPushsParam.put(MI_PUSH_APP_SECRET_PARAM, strAppSecret);
		}

		mapPushsParam.put(MI_PUSH_REG_ID_PARAM, m_strMiPushRegID);
		m_intentPushService.putExtra("vendor_pushs_params", (Serializable)(mapPushsParam));
	}
	
	/******************************************************内部类***************************************************/
	private static class GPushChannelRomsPushInfo
	{
		public String m_strChannelID;                       //频道id
		public String m_strPackageName;                     //对应的app包名称
		/**
		 * Filled in the order of the "gpush_infos" array, and initWithCloudConfig walks it in that
		 * order.
		 */
		public List<GPushChannelRomPushInfo> m_lstRomsPushInfos = new ArrayList<GPushChannelRomPushInfo>();  //对应各个rom的信息
	}
	
	private static class GPushChannelRomPushInfo
	{
		/**
		 * Compared in initWithCloudConfig with the GPushDeviceInfoMgr ROM type constants; any
		 * other value is ignored.
		 */
		public int m_nRomID;            //rom的类型id
		public String m_strAppID;       //rom的第三方appid
		public String m_strAppKey;      //rom的第三方appkey
		public String m_strAppSecret;   //rom的第三方appsecret
	}
	/****************************************************************************************************************/
}
