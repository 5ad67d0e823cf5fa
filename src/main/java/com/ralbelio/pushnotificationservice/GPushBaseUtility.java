/*
 * Static helpers for the push service. They create a silent, minimum-importance notification
 * channel, and read package, version, meta-data and locale details through PackageManager and
 * Resources. They also look up launcher activities and broadcast receivers, hash strings, fetch
 * text over HTTP, and read or write UTF-8 text files. doPushServiceLogger ties several of these
 * together: isLoggerOpen gates it by checking a flag file once and caching the answer in two
 * static fields, and when enabled it appends timestamped lines through writeTxtFile. Many lookups
 * return null, an empty string or false instead of throwing when input or platform data is
 * missing.
 */
package com.ralbelio.pushnotificationservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GPushBaseUtility {
    /**
     * Meta-data key that getChannelID reads from the application block of the manifest.
     */
    private static final String APP_CHANNEL_ID_KEY = "APPLICATION_CHANNEL";

    /**
     * create foreground service channel
     */
    public static String createForeGroundServiceChannel(Context context) {
        // NotificationChannel and getNotificationChannel exist only on API 26 and later, so
        // callers must run there. An existing channel with this id is left untouched, so repeated
        // calls keep any settings the user changed, and the same id is returned either way.
        NotificationManager _notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = "GPUSH_" + "com.ralbelio.foregroundservice";
        if (_notificationManager.getNotificationChannel("com.ralbelio.foregroundservice") == null) {
            NotificationChannel _notificationChannel = new NotificationChannel("com.ralbelio.foregroundservice", channelName, NotificationManager.IMPORTANCE_MIN);
            _notificationChannel.enableVibration(false);
            _notificationChannel.setSound(null, null);
            _notificationManager.createNotificationChannel(_notificationChannel);
            doPushServiceLogger("create gpush notification channel, id: " + "com.ralbelio.foregroundservice");
        }
        return "com.ralbelio.foregroundservice";
    }

    /**
     * generate notification id
     */
    public static int generateUniqueNotificationID(Object obj) {
        // The id is only as distinct as obj.hashCode(): two objects with equal hash codes get the
        // same notification id.
        return obj.hashCode();
    }

    /**
     * 获取App版本号
     */
    public static String getAppVersion(Context context) {
        // Returns "" when package info cannot be read, since getPackageInfo swallows its exception
        // and yields null.
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return "";
        }
        return packageInfo.versionName;
    }

    public static String getChannelID(Context ctx) {
        // A null context yields "" but a missing key yields null, so callers must handle both
        // results.
        if (ctx == null) {
            return "";
        }
        String channel = null;
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && null != appInfo.metaData && appInfo.metaData.containsKey(APP_CHANNEL_ID_KEY)) {
                // The value goes through toString(), so a numeric meta-data entry such as 100
                // comes back as "100".
                channel = appInfo.metaData.get(APP_CHANNEL_ID_KEY).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Returns the current locale of the device where this application is
     * running.
     *
     * @param context the Context to use
     * @return language and country of the device, joined by "-"
     */
    public static String getCurRegionInfo(Context context) {
        if (context == null) {
            return null;
        }
        // Language "en" with country "US" gives "en-US"; a locale with no country gives "en-".
        Locale curLocale = context.getResources().getConfiguration().locale;
        String curLanguage = curLocale.getLanguage();
        String curCountry = curLocale.getCountry();
        return curLanguage + "-" + curCountry;
    }

    /**
     * get the specified app main activity name
     */
    public static String getMainActivityName(Context ctx, String packageName) {
        if (ctx == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = ctx.getPackageManager();
        // Queries the launcher activities of every installed app and keeps the first whose package
        // matches. packageName must be non-null or equals throws, and the result is null when that
        // package has no launcher activity.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        ResolveInfo info = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                info = list.get(i);
                if (packageName.equals(info.activityInfo.packageName)) {
                    return info.activityInfo.name;
                }
            }
        }
        return null;
    }

    /**
     * 获取PackageInfo
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Any failure, not only NameNotFoundException, is printed and turned into a null
            // result.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Example: external storage root plus this class's package, as in
     * "<root>/com.ralbelio.pushnotificationservice". Without mounted storage,
     * ".../Android/data/<app>/files" has getParent() ".../Android/data/<app>". Cutting after the
     * last '/' leaves ".../Android/data/", and the package name is appended to that. With a null
     * context, or no external files folder, the "/sdcard/" form is returned.
     */
    public static String getPushFilesDir(Context ctx) {
        // The folder name is the Java package of this class, not the host app's package, so every
        // app using these helpers gets the same folder name.
        String strRootDir = GPushBaseUtility.class.getPackage().getName();
        String strExternalStorageDir = "/sdcard/" + strRootDir;
        String strState = Environment.getExternalStorageState();
        if (strState.equals(Environment.MEDIA_MOUNTED)) {
            File fileExternalStorageDir = Environment.getExternalStorageDirectory();
            strExternalStorageDir = fileExternalStorageDir.toString() + "/" + strRootDir;

        } else {
            if (null == ctx) {
                return strExternalStorageDir;
            }
            File fileFilesDir = ctx.getExternalFilesDir(null);
            if (null == fileFilesDir) {
                return strExternalStorageDir;
            }
            String strExternalRootDir = fileFilesDir.getParent();
            strExternalRootDir = strExternalRootDir.substring(0, strExternalRootDir.lastIndexOf('/') + 1);
            strExternalStorageDir = strExternalRootDir + strRootDir;
        }

        return strExternalStorageDir;
    }

    /**
     * Returns a component for the first non-null receiver in packageName that handles
     * componentAction. Returns null if there is none or any argument is empty.
     */
    public static ComponentName getReceiverComponentName(Context ctx, String packageName, String componentAction) {
        if (ctx == null || packageName == null || TextUtils.isEmpty(packageName) || componentAction == null || TextUtils.isEmpty(componentAction)) {
            return null;
        }
        ComponentName component = null;
        Intent myIntent = new Intent(componentAction);
        // setPackage limits the query to receivers inside packageName. The first non-null match
        // wins, so with several receivers for the action the result follows PackageManager's
        // ordering.
        myIntent.setPackage(packageName);
        List<ResolveInfo> resolveInfo = ctx.getPackageManager().queryBroadcastReceivers(myIntent, 0);
        if (null != resolveInfo) {
            for (ResolveInfo info : resolveInfo) {
                if (null == info) {
                    continue;
                }

                component = new ComponentName(packageName,
                        info.activityInfo.name);
                break;
            }
        }

        return component;
    }

    public static boolean isAlpha(char ch) {
        // ASCII letters only; accented or other non-ASCII letters return false.
        return (('A' <= ch && 'Z' >= ch) || ('a' <= ch && 'z' >= ch));
    }

    /**
     * check specify packagename is uninstalled or not
     */
    public static boolean isAppUninstalled(Context context, String targetPackageName) {

        PackageManager pm = context.getPackageManager();
        // 获取手机内所有应用
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        boolean isUninstall = true;
        for (PackageInfo packageinfo : packageInfoList) {
            // 获得应用包名
            String packageName = packageinfo.applicationInfo.packageName;
            if (packageName.equalsIgnoreCase(targetPackageName)) {
                isUninstall = false;
                break;
            }
        }
        return isUninstall;
    }

    public static boolean isChineseChar(char ch) {
        // Both bounds are inclusive and compared against the raw UTF-16 char value.
        return ((ch >= 0x4E00) && (ch <= 0x9fbb));
    }

    public static boolean isDigit(char ch) {
        // ASCII digits only; other Unicode digits return false.
        return (('0' <= ch && '9' >= ch));
    }

    public static boolean isIdInResources(Context context, String type, int id) {
        // Returns true only when id exists and its real type name, e.g. "drawable", equals type
        // ignoring case, so "Drawable" also matches. An unknown id throws NotFoundException, which
        // is logged and gives false.
        if (null == context || null == type || type.isEmpty()) {
            return false;
        }

        doPushServiceLogger("current checking resouce id :" + id + ", its checking resource type is:" + type);
        Resources resources = context.getResources();
        boolean isExistThisType = false;
        if (null == resources) {
            return isExistThisType;
        }

        try {
            String typeName = resources.getResourceTypeName(id);
            if (null == typeName || typeName.isEmpty()) {
                return isExistThisType;
            }

            doPushServiceLogger("current checking resouce id :" + id + "exist. and its resource real type is:" + typeName);
            int nCompareRet = typeName.compareToIgnoreCase(type);
            isExistThisType = 0 == nCompareRet;
        } catch (Resources.NotFoundException e) {
            doPushServiceLogger("current checking resouce id :" + id + " does not exist.");
        }
        return isExistThisType;
    }

    public static boolean isRegisteredReceiver(Context context, String pkgName, String action) {
        if (null == context) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        if (null == pm) {
            return false;
        }

        String packageName = context.getPackageName();
        // A null pkgName falls back to the caller's own package.
        if (null == pkgName) {
            pkgName = packageName;
        }

        boolean isRegistered = false;

        Intent intent = new Intent(action);
        // The query is not limited to one package and includes disabled receivers, so a receiver
        // that pkgName has disabled still counts as registered. The loop then looks for pkgName
        // among the results.
        List<ResolveInfo> receiverList = pm.queryBroadcastReceivers(intent,
                PackageManager.GET_DISABLED_COMPONENTS);
        int i = 0;
        while (i < receiverList.size()) {
            ResolveInfo resInfo = receiverList.get(i);
            if (resInfo.activityInfo.packageName.equals(pkgName)) {
                isRegistered = true;
                break;
            }
            i = i + 1;
        }
        return isRegistered;
    }

    public static String EncoderByMd5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Produces the 16-byte digest as 32 uppercase hex digits. toHexString drops leading zeros,
        // so a byte under 16 gets a "0" first: 0x0A gives bt 10, 10 >> 4 is 0, and "0" plus "a"
        // becomes "0A" after upper-casing. str.getBytes() uses the platform default charset, so
        // non-ASCII input hashes according to that charset.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        if (md5 != null) {
            byte[] bytes = md5.digest(str.getBytes());
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                int bt = bytes[i] & 0xff;
                if (bt >> 4 == 0) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(bt));
            }
            return builder.toString().toUpperCase();
        }
        return "";
    }

    public static String downloadTxtFile(String downloadurl) {
        byte[] btData;
        URL url;
        try {
            url = new URL(downloadurl);
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect timeout in milliseconds.
                conn.setConnectTimeout(3000);
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                try {
                    InputStream inputStream = conn.getInputStream();
                    btData = readInputStream(inputStream);
                    // The body is decoded with the platform default charset. Every failure path
                    // ends in "" rather than null.
                    String str = new String(btData);
                    return str;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    conn.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static byte[] readInputStream(InputStream inputStream) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1, so the whole body is held
        // in memory.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

    public static String readTxtFile(String filePath) {
        // Returns null when the file does not exist or any exception occurs; otherwise it returns
        // the whole content decoded as UTF-8.
        String encoding = "UTF-8";
        String fileContent = null;
        try {
            File file = new File(filePath);
            try {
                if (!file.exists()) {
                    return null;
                }
            } catch (Exception ee) {
            }
            FileInputStream inputStream = new FileInputStream(file);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // Reads 64 chars at a time through an InputStreamReader, which decodes UTF-8 sequences
            // that span buffer boundaries.
            char[] chBuffer = new char[64];
            Reader reader = new InputStreamReader(dataInputStream, encoding);
            StringBuffer sb = new StringBuffer();
            int n;
            while ((n = reader.read(chBuffer)) != -1) {
                sb.append(chBuffer, 0, n);
            }
            fileContent = sb.toString();

            inputStream.close();
            dataInputStream.close();
            return fileContent;
        } catch (Exception e) {
        }
        return fileContent;
    }

    public static void writeTxtFile(String filePath, String data) {
        // The two-argument form always appends rather than overwriting.
        writeTxtFile(filePath, data, true);
    }

    public static void writeTxtFile(String filePath, String data, boolean isAppend) {
        String encoding = "UTF-8";
        try {
            File file = new File(filePath);
            boolean isExist = true;
            try {
                // Creates missing parent folders, then the file. If either step reports failure,
                // isExist becomes false and nothing is written.
                String parentPath = file.getParent();
                File parentDir = new File(parentPath);
                if (!parentDir.exists()) {
                    isExist = parentDir.mkdirs();
                }
                if (isExist && !file.exists()) {
                    isExist = file.createNewFile();
                }
            } catch (Exception e1) {
            }
            if (isExist) {
                // isAppend false truncates existing content. All errors are swallowed, so callers
                // get no signal of failure.
                FileOutputStream outputStream = new FileOutputStream(file, isAppend);
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                OutputStreamWriter writer = new OutputStreamWriter(dataOutputStream, encoding);
                writer.write(data);
                writer.flush();
                dataOutputStream.close();
                outputStream.close();
            }

        } catch (Exception e) {
        }
    }

    /**
     * 调试建立GPushService.log文件
     */
    public static void doPushServiceLogger(String msg) {
        // Returns at once unless the flag file existed at the first check.
        if (!isLoggerOpen()) {
            return;
        }

        Log.i("GPushLog", msg);
        // 获取堆栈信息
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        String traceCaller = "";
        if (null != traces && traces.length > 3) {
            StackTraceElement elementCaller = traces[3];
            if (null != elementCaller) {
                traceCaller = "[" + elementCaller.getFileName() + ":" + String.valueOf(elementCaller.getLineNumber()) + "]";
            }
        }

        String strState = Environment.getExternalStorageState();
        // When logging is on, logcat always gets the message, but the file copy is written only
        // while external storage is mounted. It is appended to GPushServiceLog.log at the storage
        // root, and the "S" pattern prints milliseconds without padding.
        if (strState.equals(Environment.MEDIA_MOUNTED)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S");
            String strHead = "[" + format.format(new Date(System.currentTimeMillis())) + "] ";
            File fileExternalStorageDir = Environment.getExternalStorageDirectory();
            String filePath = fileExternalStorageDir.toString() + "/GPushServiceLog.log";
            String strData = strHead + msg + "   " + traceCaller + "\n";
            GPushBaseUtility.writeTxtFile(filePath, strData);
        }
    }

    private static boolean isLoggerOpen() {
        // The flag file is checked only on the first call. Its presence is then cached in the
        // static fields below for the life of the process, so creating or deleting it later has no
        // effect until restart.
        if (m_bIsCheckedLoggerFlag) {
            return m_bIsLoggerOpen;
        }

        String strLoggerMonitor = "/sdcard/GPushServiceOpenLogger.txt";
        File fileMonitorLogger = new File(strLoggerMonitor);
        m_bIsLoggerOpen = fileMonitorLogger.exists();

        m_bIsCheckedLoggerFlag = true;
        return m_bIsLoggerOpen;
    }

    private static boolean m_bIsCheckedLoggerFlag = false;
    private static boolean m_bIsLoggerOpen = false;
}
