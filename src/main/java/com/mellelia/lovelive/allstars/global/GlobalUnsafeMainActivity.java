/*
 * A Unity activity that forwards each lifecycle and result callback to the GHome SDK after the
 * base method. On create it shows a root-check dialog, sets up crash reporting and registers with
 * UpgradeUtility. Static helpers cover the storage permission check, the DCIM path, system image
 * sharing, media scanning and scheduling local notifications. The InstanceHolder methods delegate
 * to an InstanceHolderImpl that is made in onCreate.
 */
package com.mellelia.lovelive.allstars.global;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ralbelio.crashreport.GCrashReportInterface;
import com.ralbelio.gameplus.upgrade.UpgradeUtility;
import com.ralbelio.gshare.GShareInterface;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalImageMedia;
import com.ghome.sdk.GHome;
import com.ghomesdk.gameplus.utils.ManifestUtil;
import com.mellelia.jackpot.InstanceHolder;
import com.mellelia.jackpot.InstanceHolderImpl;
import com.tool.rootcheck.RootCheck;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

import notchtools.geek.com.notchtools.NotchTools;

public class GlobalUnsafeMainActivity extends UnityPlayerActivity implements InstanceHolder
{

    /**
     * Made in onCreate. The set, get and remove methods dereference it without a null check, so
     * they must run after onCreate.
     */
    private InstanceHolderImpl mInstanceHolderImpl;
    //需要申请的权限
    public static String[] permissionsREAD = new String[] {
            permission.READ_EXTERNAL_STORAGE,
            permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Returns NotchTools' verdict on whether this window has a notch, and logs it.
     */
    public boolean GetIsFull()
    {
        boolean isNotchScreen  = NotchTools.getFullScreenTools().isNotchScreen(getWindow());
        Log.i("FullScreen","GetIsFull: "+isNotchScreen);
        return isNotchScreen;
    }

    /**
     * True only when neither storage permission is denied, as lacksPermissions decides.
     */
    public static boolean CheckPermissions(Context context)
    {
        boolean isPerm = false;
        if(lacksPermissions(context)){
            Log.i("Permissions","CheckPermissions: "+"没有权限现");
            isPerm = false;
        }
        else {
            Log.i("Permissions","CheckPermissions: "+"有权限");
            isPerm = true;
        }
        return isPerm;
    }

    /**
     * Only logs whether the storage permissions are missing, together with the application channel
     * from ManifestUtil. It requests nothing itself. context must be an Activity, or the cast
     * throws ClassCastException.
     */
    public static void SetPermissions(Context context)
    {
        Activity activity = (Activity)context;
        if(lacksPermissions(context)){
            Log.i("Permissions", "GetDCMPath: " + "没有权限 请求权限让G家完成 " + ManifestUtil.getApplicationChannel(context));
        }
        else {
            Log.i("Permissions", "GetDCMPath: " + "有权限");
        }
    }

    public static String GetDCMPath(Context context)
    {
        // Gives the absolute path of the shared public DCIM directory. The context is not needed
        // for it.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }


    /**
     * DCMPath is the path of the image file added as the shared media. context must be an
     * Activity, or the cast throws ClassCastException.
     */
    public static void ShareImage(Context context,String DCMPath,GSharePlatformType platformType, GShareBaseMedia shareMedia, GShareListener listener)
    {
        Activity activity =(Activity)context;
        GShareSystemPrimalImageMedia shareImageMedia = new GShareSystemPrimalImageMedia();
        shareImageMedia.setDescription("图片分享.");
        shareImageMedia.addMediaPath(DCMPath);

        GShareInterface.doShareWithSystemPrimal(activity,platformType,shareImageMedia,listener);
    }

    private static boolean lacksPermission(Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;


    }

    /**
     * Returns true at the first denied permission. For example, granted read but denied write
     * gives true.
     */
    public static boolean lacksPermissions(Context context){
        for (String permission : permissionsREAD) {
            if (lacksPermission(context,permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The dialog does not stop onCreate. Setup below goes on, and the activity finishes only
        // when the user taps the button.
        if (RootCheck.isRoot())
        {
            new AlertDialog.Builder(this)
                    .setTitle("无效环境")
                    .setMessage("我们检测到一个无效的环境。您无法启动应用程序。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            GlobalUnsafeMainActivity.this.finish();
                        }
                    })
                    .create()
                    .show();
        }

        // Made before super.onCreate, and only if it does not exist yet.
        if (mInstanceHolderImpl == null)
        {
            mInstanceHolderImpl = new InstanceHolderImpl();
        }

        super.onCreate(savedInstanceState);
        // GHome gets this activity only after the base onCreate has run.
        GHome.getInstance().create(this);
        // 初始化崩溃上报。
        GCrashReportInterface.initCrashReport(getApplicationContext(), "submit_data_config.json");
        // Installs the crash handler after the crash report setup above.
        GCrashReportInterface.GCrashReleaseExceptionHandler();
        // 初始化G家平台升级。
        UpgradeUtility.setMainActivity(this);
    }
    /**
     * fileName must be a full file path. The scan broadcast lets media apps pick up the file.
     * context must be an Activity, or the cast throws ClassCastException.
     */
    public static void updatePhotoMedia(Context context,String fileName)
    {
        Log.i("updatePhotoMedia","updatePhotoMedia: "+fileName);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(fileName);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);//此处的file是一个文件
        ((Activity)context).sendBroadcast(intent);
    }

    /**
     * Overrides the base onResume even without the annotation. Like the other lifecycle methods,
     * it runs the base method first, then the matching GHome call.
     */
    protected void onResume()
    {
        super.onResume();
        GHome.getInstance().resume(this);

    }

    protected void onPause()
    {
        super.onPause();
        GHome.getInstance().pause(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GHome.getInstance().start(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        GHome.getInstance().destroy(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        GHome.getInstance().restart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GHome.getInstance().stop(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        GHome.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // GHome sees every permission result, whatever the request code.
        GHome.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // GHome and UpgradeUtility both get every result, in that order, with no filter on the
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        GHome.getInstance().onActivityResult(this, requestCode, resultCode, data);
        Context context = getApplicationContext();
        UpgradeUtility.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        GHome.getInstance().onWindowFocusChanged(this, hasFocus);
    }
    
    /**
     * ctx must be an Activity. The call is delegated to LocalPushManager, which rejects an id that
     * is already pending.
     */
    public static void sendNotification(Context ctx, String title, String msg, String icon, int delaySec, boolean repeat, int id) {
        LocalPushManager.sendNotification((Activity)ctx, title, msg, icon, delaySec, repeat, id);
    }

    /**
     * Keys, replacement and null handling are whatever InstanceHolderImpl does.
     */
    @Override
    public void set(String key, Object val)
    {
        mInstanceHolderImpl.set(key, val);
    }

    @Override
    public Object get(String key)
    {
        return mInstanceHolderImpl.get(key);
    }

    @Override
    public void remove(String key)
    {
        mInstanceHolderImpl.remove(key);
    }
}
