/*
 * Bridges Android Java code to a native crash library loaded as "breakpad". Initialization stores
 * the context and installs this object as the default uncaught-exception handler, keeping the
 * previous one. It also starts a thread that reports foreground or background state to native code
 * every five seconds, then passes the dump directory, app version and an asset JSON config to
 * native methods before InvokeCrashHandler runs. When a Java exception escapes a thread, a toast
 * is shown, the stack text of the throwable and its causes goes to native code with a random id,
 * and the process is killed. One shared instance is created in the static initializer.
 */
package com.ralbelio.crashreport;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GCrashReportInterface implements Thread.UncaughtExceptionHandler {
    public final static String STR_APPLICATION_STATE_BACKGROUND = "background";
    public final static String STR_APPLICATION_STATE_FOREGROUND = "foreground";
    public final static String TAG = "GCrashReportInterface";
    static {
        System.loadLibrary("breakpad");
        INSTANCE=new GCrashReportInterface();
        count=0;
    }


    /**
     * Has no initializer of its own, so the value set by the earlier static block stays.
     */
    private static GCrashReportInterface INSTANCE ;

    /**
     * The handler that was current when init ran; it is called back only when handleException
     * returns false.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    /**
     * Last state computed by getApplicationState; count below rises by one for each state it works
     * out.
     */
    static String strApplicationState;
    static int count;

	public static native int InvokeCrashHandler();
	public static native int InitCrashSubmitDataConfig(String content);
    public static native void UpdateApplicationState(String state);
    public static native void BlueprintExceptionHappened(String type);
    // java异常抓取
    public static native void ExceptionHappened(String type, String desc);
    /**
     * 是否打印breakpad分析过程中的错误
     */
    public static native void SetNativeCrashLogFlag(boolean openFlag);

    public static native void TestNativeCrashFunc();
    /**
     * 设置堆栈文件存储位置
     */
    public static native void SetDumpSaveDir(String path);

    /**
     * 设置应用版本号
     */
    public static native void SetAppVersion(String appVersion);

    public static native void JavaCrashContent(String crashContent, String crashId);
    public static native void GCrashEnableEncryptCrashLog(boolean enableFlag);
    public static native void GCrashReleaseExceptionHandler();
    public static native void GCrashSetUserID(String userid);

    private Map<String, String> infos = new HashMap<>();

    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private GCrashReportInterface(){}

    /**
     * Loops forever; an interrupt only cuts the current 5000 ms sleep short, so the thread never
     * ends by itself. A null state from getApplicationState is passed on to native code as is.
     */
    public class UpdateApplicationStateThread implements Runnable{

        @Override
        public void run() {
            while(true){
                try {
                    UpdateApplicationState(getApplicationState());
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // keep polling after an interrupt
                }

            }
        }

    }

    /**
     * Looks only at the single top task: if its top activity's package equals this app's package
     * the result is "foreground", otherwise "background". Returns null when no task info is
     * available. Needs init to have set mContext first.
     */
    public static String getApplicationState(){
        ActivityManager am = (ActivityManager) INSTANCE.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if(tasks==null || tasks.isEmpty())
            return null;
        ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
        if (runningTaskInfo == null)
            return null;

        String name = runningTaskInfo.topActivity.getPackageName();
        if (name.equals(INSTANCE.mContext.getPackageName())) {
            strApplicationState = STR_APPLICATION_STATE_FOREGROUND;
        } else {
            strApplicationState = STR_APPLICATION_STATE_BACKGROUND;
        }

        count++;

        return strApplicationState;
    }

    public static GCrashReportInterface getInstance(){
        return INSTANCE;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getLocalVersionName(Context context)
    {
        String versionName = "";
        try
        {
            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns false only for a null throwable; any other throwable starts the toast thread, sends
     * its crash text and returns true.
     */
    private boolean handleException(Throwable ex){
        if(ex==null)
            return false;
        new Thread(){
            public void run(){
                 // A Toast needs a Looper on its thread, and loop() keeps this thread alive so the
                 // toast can show.
                 Looper.prepare();
                 Toast.makeText(mContext, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
                 Looper.loop();
            }
        }.start();

        saveCrashInfo2File(ex);
        return true;
    }

    /**
     * Order matters: init sets the context and handler, then the version and dump directory go to
     * native code. The native handler is installed only if the config asset is read and non-empty.
     * An empty configFile falls back to the default asset name. Any read failure is printed and
     * skips InvokeCrashHandler.
     */
    public static void initCrashReport(Context context, String configFile){
        INSTANCE.init(context);
        // 设置版本号
        SetAppVersion(getLocalVersionName(context));
        String path = "";
        // 设置文件存放路径
        try {
             // If getExternalFilesDir returns null, the exception is caught and an empty path is
             // passed on.
             path = context.getExternalFilesDir(null).toString();
        } catch (Exception e) {
            Log.e(TAG, "get external files dir failed. Exception message is : ", e);
        }

        SetDumpSaveDir(path);

        String fileName = "submit_data_config.json";
        // 加载配置文件，初始化提交策略
        try {
            if (!TextUtils.isEmpty(configFile)){
                fileName = configFile;
            }
            InputStream is = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled by one read call, and the bytes
            // decode with the platform default charset.
            int length = is.available();
            byte [] buffer = new byte[length];

            is.read(buffer);
            is.close();
            String content = new String(buffer);
            if (!TextUtils.isEmpty(content)) {
                Log.i(TAG, "submit_data_config.json 读取成功");
                InitCrashSubmitDataConfig(content);
                // 安装崩溃捕获
                InvokeCrashHandler();
            }else {
                Log.e(TAG, "submit_data_config.json 读取失败：" + "content is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same steps as initCrashReport, except that no app version is sent to native code.
     */
    public static void initCrashReportWithoutAppVersion(Context context, String configFile){
        INSTANCE.init(context);

        String path = "";
        // 设置文件存放路径
        try {
            path = context.getExternalFilesDir(null).toString();
        } catch (Exception e) {
           Log.e(TAG, "get external files dir failed. Exception message is : ", e);
        }
        SetDumpSaveDir(path);

        String fileName = "submit_data_config.json";
        // 加载配置文件，初始化提交策略
        try {
            if (!TextUtils.isEmpty(configFile)){
                fileName = configFile;
            }
            InputStream is = context.getAssets().open(fileName);
            int length = is.available();
            byte [] buffer = new byte[length];

            is.read(buffer);
            is.close();
            String content = new String(buffer);
            if (!TextUtils.isEmpty(content)) {
                Log.i(TAG, "submit_data_config.json 读取成功");
                InitCrashSubmitDataConfig(content);
                // 安装崩溃捕获
                InvokeCrashHandler();
            }else {
                Log.e(TAG, "submit_data_config.json 读取失败：" + "content is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call starts one more polling thread and records whatever default handler is current at
     * that moment as the fallback.
     */
    public void init(Context context){
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        new Thread(new UpdateApplicationStateThread()).start();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Thread.getAllStackTraces();
        // Since handleException returns false only for null, the previous handler runs only for a
        // null throwable when one exists; every other case goes to the kill branch.
        if(!handleException(ex)&&mDefaultHandler!=null){
            mDefaultHandler.uncaughtException(thread, ex);
        }else{

            try {
                // The 300 ms pause lets the toast thread run before the process ends.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }

            android.os.Process.killProcess(android.os.Process.myPid());

            System.exit(1);
        }
    }

    /**
     * Writes the throwable's trace, then each cause's own trace in chain order. For A caused by B,
     * this gives A's full trace with its "Caused by" part, followed by B's trace again.
     */
    private void  saveCrashInfo2File(Throwable t){
        StringBuffer saveStringBuffer = new StringBuffer();

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        Throwable cause =t;
        do {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }while(cause != null);

        printWriter.close();

        String result = writer.toString();
        saveStringBuffer.append(result);

        // A new random UUID is made for each crash.
        JavaCrashContent(saveStringBuffer.toString(), UUID.randomUUID().toString());

    }

}
