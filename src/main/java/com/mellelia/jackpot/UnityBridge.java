package com.mellelia.jackpot;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helps to communicate with the Unity.
 */
public class UnityBridge {

  private UnityBridge() {}

  /**
   * Launch with an app according to the URI scheme
   * Launched only when there is a destination APP
   *
   * @param scheme      the scheme is specified in URI
   * @param packageName package name of the destination app
   * @return "true" if there is a destination app
   */
  private static boolean LaunchApp(String scheme, String packageName) {
    boolean _result;
    try {
      Application app = UnityPlayer.currentActivity.getApplication();
      // Looked up only so that a missing package throws NameNotFoundException and the method
      // returns false before any activity is started.
      Context context = app.getApplicationContext();
      PackageManager packageManager = context.getPackageManager();
      ApplicationInfo packageInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
      // Opens the target in a separate task, even if one for it already exists.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      Activity currentActivity = UnityPlayer.currentActivity;
      currentActivity.startActivity(intent);
      _result = true;
    } catch (Exception e) {
      _result = false;
    }
    return _result;
  }

  /**
   * Receives intent about the battery.
   *
   * @return battery intent
   */
  private static Intent getBatteryIntent() {
    Application application = UnityPlayer.currentActivity.getApplication();
    Context context = application.getApplicationContext();
    // A null receiver registers nothing. It only returns the last sticky battery broadcast, or
    // null if there is none.
    return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
  }

  /**
   * Gets the battery level as an integer percentage.
   *
   * @return current battery level as a percentage
   */
  public static int getBatteryLevel() {
    int _result;
    Intent batteryIntent = getBatteryIntent();
    if (batteryIntent == null) {
      _result = 0;
    } else {
      // The raw EXTRA_LEVEL value is returned as is. It is 0 when there is no broadcast or the
      // extra is absent.
      _result = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }
    return _result;
  }

  /**
   * Gets the current battery status.
   *
   * @return battery status
   */
  public static int getBatteryStatus() {
    BatteryStatusKind _kind = BatteryStatusKind.Unknown;
    Intent batteryIntent = getBatteryIntent();
    if (batteryIntent != null) {
      // -1 is outside every case below, so a missing extra leaves the kind Unknown.
      int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
      switch (status) {
        case BatteryManager.BATTERY_STATUS_CHARGING:
          _kind = BatteryStatusKind.Charging;
          break;
        case BatteryManager.BATTERY_STATUS_DISCHARGING:
        // Not charging while plugged in is reported the same as discharging.
        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
          _kind = BatteryStatusKind.Discharging;
          break;
        case BatteryManager.BATTERY_STATUS_FULL:
          _kind = BatteryStatusKind.Full;
          break;
        default:
          break;
      }
    }
    return _kind.getKindInt();
  }


  /**
   * Gets the current battery temperature.
   *
   * @return current temperature in celsius.
   */
  public static float getBatteryTemperature() {
    float _result;
    Intent batteryIntent = getBatteryIntent();
    if (batteryIntent == null) {
      _result = 0;
    } else {
      int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
      // The extra is in tenths of a degree, so 325 becomes 32.5.
      _result = temperature / 10F;
    }
    return _result;
  }

  /**
   * Gets the current battery voltage.
   *
   * @return current voltage in millivolts.
   */
  public static int getBatteryVoltage() {
    int _result;
    Intent batteryIntent = getBatteryIntent();
    if (batteryIntent == null) {
      _result = 0;
    } else {
      _result = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
    }
    return _result;
  }

  /**
   * Gets the path of cache directory.
   *
   * @return the absolute path for saving cache files
   */
  public static String getCacheDirectory() {
    String currentDirectoryPath;
    Activity currentActivity = UnityPlayer.currentActivity;
    if (isExternalStorageAvailable() && isExternalStorageWritable()) {
      //External storage is available.
      File externalCacheDir = currentActivity.getExternalCacheDir();
      if (externalCacheDir != null && externalCacheDir.exists()) {
        String cacheDirectory = externalCacheDir.getAbsolutePath();
        //Check writable
        boolean _result = false;
        // Writability is probed by creating and then removing a directory. If a leftover
        // "__verify_write" already exists, mkdir fails and the internal cache is used.
        File testDir = new File(cacheDirectory + File.separator + "__verify_write");
        // The && chain stops at the first failure, so the probe is deleted only if everything
        // before it succeeded.
        _result = testDir.mkdir() && testDir.exists() && testDir.isDirectory() && testDir.delete();
        if (_result) {
          //OK
          currentDirectoryPath = cacheDirectory;
        } else {
          //NG
          currentDirectoryPath = currentActivity.getCacheDir().getPath();
        }
      } else {
        currentDirectoryPath = currentActivity.getCacheDir().getPath();
      }
    } else {
      //Unable to use external storage. app directory
      currentDirectoryPath = currentActivity.getCacheDir().getPath();
    }
    return currentDirectoryPath;
  }

  /**
   * @return string of the default country-code
   */
  public static String getDefaultLocaleCountry() {
    String _result = "";
    try {
      String currentCountry = Locale.getDefault().getCountry();
      // An empty string is returned when the country is unset or any exception is thrown.
      if (currentCountry != null) _result = currentCountry;
    } catch (Exception e) {
    }
    return _result;
  }

  /**
   * @return string of the default language-code
   */
  public static String getDefaultLocaleLanguage() {
    String _result = "";
    try {
      String currentLanguage = Locale.getDefault().getLanguage();
      if (currentLanguage != null) _result = currentLanguage;
    } catch (Exception e) {
    }
    return _result;
  }

  /**
   * Getting default locale retrieves value using Locale.getDefault.toString().
   * ex: en_US
   *
   * @return string of the default locale
   */
  public static String getDefaultLocaleString() {
    return Locale.getDefault().toString();
  }

  /**
   * @return string of the default time zone id
   */
  public static String getDeviceTimeZone() {
    return TimeZone.getDefault().getID();
  }

  /**
   * Gets remaining capacity of the persistent storage area, external if available,
   * otherwise internal.
   *
   * @return remaining capacity of the storage area in KB
   */
  public static long getDiskFreeSpace() {
    // Null means external storage is unusable. The internal files directory is measured instead.
    String testInRoot = getExternalPersistentDirectoryPath();
    if (testInRoot == null) {
      testInRoot = getInternalPersistentDirectoryPath();
    }
    long freeSize = 0;
    try {
      StatFs fs = new StatFs(testInRoot);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        // Free blocks times block size, in KB. For example, 1000 blocks of 4096 bytes gives 4000.
        freeSize = fs.getAvailableBlocksLong() * fs.getBlockSizeLong() / 1024;
      } else {
        // Both values are cast to long before multiplying so the byte count cannot overflow int.
        freeSize = (long) fs.getAvailableBlocks() * (long) fs.getBlockSize() / 1024;
      }
    } catch (Exception e) {
      // On failure 0 is returned, so 0 KB cannot be told apart from an error.
      Log.e(e.getMessage(), e);
    }
    return freeSize;
  }

  /**
   * Gets the path of external persistent directory.
   *
   * @return the absolute path for saving persistent files
   */
  public static String getExternalPersistentDirectoryPath() {
    String returnPath = null;
    Activity currentActivity = UnityPlayer.currentActivity;
    if (isExternalStorageAvailable() && isExternalStorageWritable()) {
      //External storage is available.
      File filesDir = currentActivity.getExternalFilesDir(null);
      // Stays null when external storage is not mounted or the directory cannot be obtained.
      // Callers fall back on this null.
      if (filesDir != null && filesDir.exists()) {
        returnPath = filesDir.getAbsolutePath();
      }
    }
    return returnPath;
  }

  /**
   * Gets the available memory.
   *
   * @return available memory in Byte units
   */
  private static long getFreeMemory() {
    ActivityManager actManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    actManager.getMemoryInfo(memInfo);
    // availMem is system-wide available memory in bytes, not this process's share.
    return memInfo.availMem;
  }

  /**
   * Gets the path of internal persistent directory.
   *
   * @return the absolute path for saving persistent files
   */
  public static String getInternalPersistentDirectoryPath() {
    Activity currentActivity = UnityPlayer.currentActivity;
    File filesDir = currentActivity.getFilesDir();
    return filesDir.getAbsolutePath();
  }

  /**
   * Wrapper for c# [android.os.Build.VERSION.Release].
   *
   * @return Android release version
   */
  public static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * Creates a {@link ResemaraDetectionIdentifierRequest} and starts creating the id.
   *
   * @param listener listener notified about the result of the request
   * @return the started request
   */
  public static ResemaraDetectionIdentifierRequest getResemaraDetectionId(Listener listener) {
    ResemaraDetectionIdentifierRequest request = new ResemaraDetectionIdentifierRequest(listener);
    // Creation is started before the request is returned. The listener receives the outcome.
    request.createResemaraDetectionId();
    return request;
  }

  /**
   * Gets the total amount of physical memory.
   *
   * @return total amount of physical memory in bytes
   */
  private static long getTotalMemory() {
    ActivityManager actManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    actManager.getMemoryInfo(memInfo);
    return memInfo.totalMem;
  }

  private static long getUsedMemory() {
    Activity currentActivity = UnityPlayer.currentActivity;
    Application application = currentActivity.getApplication();
    Context context = application.getApplicationContext();
    ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    int myPid = android.os.Process.myPid();
    // Only this process is queried, so the loop below sums exactly one entry.
    int[] pids = new int[1];
    pids[0] = myPid;
    Debug.MemoryInfo[] memInfoArray = actManager.getProcessMemoryInfo(pids);

    //Sums up the proportional set size of this process.
    long memUsed = 0;
    for (Debug.MemoryInfo memInfo : memInfoArray) {
      // getTotalPss is in kilobytes, unlike the byte values from getFreeMemory and getTotalMemory.
      memUsed += memInfo.getTotalPss();
    }
    return memUsed;
  }

  /**
   * Check whether the external storage is available.
   *
   * @return true if external storage is available
   */
  private static boolean isExternalStorageAvailable() {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    }
    return false;
  }

  /**
   * Check whether the external storage is writable.
   *
   * @return true if the external storage can be written
   */
  private static boolean isExternalStorageWritable() {
    String state = Environment.getExternalStorageState();
    // True for every state except read-only, including unmounted. This is only meaningful combined
    // with isExternalStorageAvailable.
    if (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      return true;
    }
    return false;
  }

  /**
   * Gets the current directory's Writable state.
   *
   * @param _directoryName directory name
   * @return writable true = can write directory / false = can not
   */
  public static boolean isWritable(String _directoryName) {
    boolean _result = false;
    File testDir = new File(_directoryName + File.separator + "__verify_write");
    // The probe leaves nothing behind on success. It returns false if the directory is missing,
    // unwritable, or already holds a "__verify_write" entry.
    _result = testDir.mkdir() && testDir.exists() && testDir.isDirectory() && testDir.delete();
    return _result;
  }
}
