/*
 * doShareWithSystemPrimal runs the system share. It picks the target app's package and display
 * name from the platform type and checks that the app is installed. It then turns the media's
 * existing files into FileProvider content URIs and starts a send intent bound to that package.
 * Every failure goes through notifyError and returns before onOpen, so each call gives the
 * listener either one onError or one onOpen.
 */
package com.ralbelio.gshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.ralbelio.gshare.util.GShareUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享SDK接口
 */
public class GShareInterface
{
	/**
	 * 系统原生分享: hands the media's files and description to the platform's app through
	 * Android's share (ACTION_SEND, or ACTION_SEND_MULTIPLE for several files), each file as a
	 * content URI of the app's "<package name>.gshare.fileprovider" FileProvider. onOpen follows
	 * once the share screen starts; onError when the app is not installed, there is no file, or
	 * nothing takes the share.
	 */
	public static void doShareWithSystemPrimal(Activity activity, GSharePlatformType platformType, GShareBaseMedia shareMedia, GShareListener shareListener)
	{
		String strPackageName;
		String strAppName;
		switch (platformType)
		{
		case WEIXIN_PLATFORM:
			strPackageName = "com.tencent.mm";
			strAppName = "微信";
			break;
		case QZONE_PLATFORM:
			strPackageName = "com.qzone";
			strAppName = "QQ空间";
			break;
		// Any other type, which here means QQ_PLATFORM, targets the QQ app.
		default:
			strPackageName = "com.tencent.mobileqq";
			strAppName = "腾讯QQ";
			break;
		}

		// The ComponentName's class name is empty; only its package name is looked up.
		if (!GShareUtils.isInstalled(activity, new ComponentName(strPackageName, "")))
		{
			notifyError(shareListener, platformType, strAppName + "未安装。");
			return;
		}

		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : shareMedia.getMediaPaths())
		{
			File file = new File(path);
			// Missing paths and directories are skipped; the call fails only when no file at all
			// remains.
			if (file.isFile())
			{
				// getUriForFile needs a FileProvider registered under this authority and throws
				// IllegalArgumentException for a file outside its configured paths; that exception
				// is not caught here.
				uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".gshare.fileprovider", file));
			}
		}
		if (uris.isEmpty())
		{
			notifyError(shareListener, platformType, "没有可分享的文件。");
			return;
		}

		Intent intent;
		// A single file goes as one EXTRA_STREAM with ACTION_SEND; two or more go as a list with
		// ACTION_SEND_MULTIPLE, so three images become one send of three URIs.
		if (uris.size() == 1)
		{
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}
		else
		{
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.setType(shareMedia instanceof GShareSystemPrimalVideoMedia ? "video/*" : "image/*");
		intent.putExtra(Intent.EXTRA_TEXT, shareMedia.getDescription());
		intent.setPackage(strPackageName);
		// Without this grant the receiving app could not open the content URIs.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try
		{
			// Because setPackage limits the intent to one app, an app with no matching activity
			// throws ActivityNotFoundException instead of a chooser being shown.
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			notifyError(shareListener, platformType, strAppName + "无法分享。");
			return;
		}

		// onOpen only means the target app was launched; this method reports no completion or
		// cancel.
		if (null != shareListener)
			shareListener.onOpen(platformType);
	}

	/**
	 * A null listener is allowed, and the error is then dropped.
	 */
	private static void notifyError(GShareListener shareListener, GSharePlatformType platformType, String errMsg)
	{
		if (null != shareListener)
			shareListener.onError(platformType, errMsg);
	}
}
