/*
 * Shares media to QQ or QZone through the Tencent SDK. onCreate must run first: it keeps the
 * context and the QQ platform config and creates the SDK instance. share checks the app ID, the
 * SDK instance and whether QQ is installed. It then writes the media's bitmap to a timestamped
 * JPEG in the app's external files directory and fills a Bundle that depends on platform and media
 * type. SDK outcomes arrive through one shared IUiListener, which forwards them to the listener
 * from the latest share call and submits a fixed status code. onActivityResult passes the two QQ
 * request codes back to the SDK and logs the returned extras.
 */
package com.ralbelio.gshare.qq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralbelio.gshare.GShareBaseEngine;
import com.ralbelio.gshare.GShareDataSubmitMgr;
import com.ralbelio.gshare.GSharePlatformConfig;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKMusicMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareBitmapUtils;
import com.ralbelio.gshare.util.GShareLogUtils;
import com.ralbelio.gshare.util.GShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * QQ分享引擎
 */
public class GShareQQEngine extends GShareBaseEngine
{
	private Context m_context = null;
	private Activity m_shareActivity = null;
	/**
	 * Overwritten on every share call, so SDK callbacks reach only the listener from the most
	 * recent share.
	 */
	private GShareListener m_shareListener = null;
	private GSharePlatformConfig.GShareQQPlatform m_platform = null;
	private Tencent m_tencent = null;
	/**
	 * Used by every share request. Each outcome first notifies the share listener, if one is set,
	 * with the configured platform type, then submits its own fixed code to the data submit
	 * manager.
	 */
	private IUiListener m_uiListener = new IUiListener()
	{
		@Override
		public void onCancel()
		{
			GShareBaseUtility.doLogger("tencent qq share canceled");
			if(null != m_shareListener)
				m_shareListener.onCancel(m_platform.getPlatformType());

			GShareDataSubmitMgr.getInstance().startupDataSubmit("20990101");
		}

		@Override
		public void onComplete(Object response)
		{
			GShareBaseUtility.doLogger("tencent qq share complete.");
			if(null != m_shareListener)
				m_shareListener.onComplete(m_platform.getPlatformType());

			GShareDataSubmitMgr.getInstance().startupDataSubmit("20000103");
		}

		@Override
		public void onError(UiError e)
		{
			String errMsg = "errcode=" + e.errorCode + " errmsg=" + e.errorMessage + " errdetail=" + e.errorDetail;
			GShareLogUtils.e(errMsg);
			GShareBaseUtility.doLogger("tencent qq share error, error msg is: " + errMsg);
			if(null != m_shareListener)
				m_shareListener.onError(m_platform.getPlatformType(), errMsg);

			// The message is stored before the submit call so the error text goes with this code.
			GShareDataSubmitMgr.getInstance().setMsg(errMsg);
			GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
		}

		@Override
		public void onWarning(int warningCode)
		{
			// Only warning -19 is handled, and only by printing to standard output; no listener is
			// told and nothing is submitted.
			if(warningCode == -19) {
				System.out.println("请授权手Q访问分享的文件的读取权限");
			}
		}
	};

	@Override
	public void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform)
	{
		m_context = context;
		m_platform = (GSharePlatformConfig.GShareQQPlatform) platform;

		// The SDK instance is created only when the cast config is non-null; otherwise m_tencent
		// stays null.
		if (null != m_platform)
		{
			// The authority is the package name plus a fixed suffix, e.g. package com.example.app
			// gives com.example.app.gshare.fileprovider.
			String fileProviderAuths = context.getApplicationInfo().packageName + ".gshare.fileprovider";
			m_tencent = Tencent.createInstance(m_platform.getAppID(), m_context, fileProviderAuths);
		}
	}

	@Override
	public void share(Activity shareActivity, GShareBaseMedia shareMedia, GShareListener shareListener)
	{
		m_shareActivity = shareActivity;
		m_shareListener = shareListener;

		// Every failure branch sets errMsg, notifies the listener and stores the message, then
		// falls through to the single submit at the end. Every successful SDK call returns early,
		// so that submit runs only on failure.
		String errMsg = null;
		if(null == m_platform.getAppID())
		{
			errMsg = "QQ平台暂未设置其APPID相关信息，导致分享失败。";
			GShareLogUtils.e(errMsg);
			if (null != m_shareListener)
				m_shareListener.onError(m_platform.getPlatformType(), errMsg);

			GShareDataSubmitMgr.getInstance().setMsg(errMsg);
		}
		else
		{
			if (null != m_context) {
				GShareBaseUtility.doLogger("into tencent qq share engine share API, " +
						"current package name is:" + m_context.getPackageName() +
						", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context) +
						", Tencent QQ app id is:" + m_platform.getAppID());
			}

			if (null != m_tencent)
			{
			    String localImagePath = "";
				ComponentName comp = new ComponentName(
						"com.tencent.mobileqq",
						"");
				// Checks for the QQ package before any file work; this branch notifies the
				// shareListener argument, which is the same object as m_shareListener.
				if (!GShareUtils.isInstalled(m_context, comp))
				{
					errMsg = "腾讯QQ未安装。";
					GShareLogUtils.e(errMsg);
					if (null != shareListener)
						shareListener.onError(m_platform.getPlatformType(), "腾讯QQ未安装。");

					GShareDataSubmitMgr.getInstance().setMsg(errMsg);
				}
				else
				{
					// onOpen is sent before the image is saved and before the media type is
					// checked, so an unsupported media type still gets onOpen and then onError.
					if (null != shareListener)
						shareListener.onOpen(m_platform.getPlatformType());

					// The name comes from the current time in milliseconds, e.g.
					// 1234567890123.jpg.
					String fileName = System.currentTimeMillis() + ".jpg";
					try
					{
					    // If reading the external files directory throws, the exception is only
					    // logged and the path keeps its initial value.
					    localImagePath = m_context.getExternalFilesDir(null).toString() + "/" + fileName;
					}
					catch (Exception e)
					{
					    GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + e.getMessage());
					}
					GShareBaseUtility.doLogger("QQ share, save image path is:" + localImagePath);
					
					File file = new File(localImagePath);
					// A file left from an earlier share in the same millisecond is removed so the
					// bitmap is written fresh.
					if (file.exists())
					{
					    file.delete();
					}
					
					Bundle params = new Bundle();
					// QZone takes only web media. The saved thumbnail is passed as a one-element
					// imageUrl list, not as imageLocalUrl.
					if (m_platform.getPlatformType() == GSharePlatformType.QZONE_PLATFORM)
					{
						if (shareMedia instanceof GShareWebMedia)
						{
							GShareWebMedia webMedia = (GShareWebMedia) shareMedia;
							GShareBitmapUtils.saveBitmapFile(webMedia.getThumb(), localImagePath);
							
							params.putInt("req_type", 1);
						    params.putString("title", webMedia.getTitle());
						    params.putString("summary", webMedia.getDescription());
						    params.putString("targetUrl", webMedia.getWebPageUrl());
						    ArrayList<String> imageUrls = new ArrayList<String>();
						    imageUrls.add(localImagePath);
						    params.putStringArrayList("imageUrl", imageUrls);
						    m_tencent.shareToQzone(m_shareActivity, params, m_uiListener);
						    return;
						}
						else
						{
							errMsg = "不支持的媒体类型。";
							if (null != m_shareListener)
								m_shareListener.onError(m_platform.getPlatformType(), errMsg);

							GShareDataSubmitMgr.getInstance().setMsg(errMsg);
						}
					}
					else
					{
						// For QQ, req_type is 1 for web, 5 for a plain image and 2 for music. Only
						// web and music set title, summary and targetUrl.
						if (shareMedia instanceof GShareWebMedia)
						{
							GShareWebMedia webMedia = (GShareWebMedia) shareMedia;

							// 存储Thumb图到本地SD卡.
							GShareBitmapUtils.saveBitmapFile(webMedia.getThumb(), localImagePath);

							params.putInt("req_type", 1);
							params.putString("title", webMedia.getTitle());
							params.putString("summary", webMedia.getDescription());
							params.putString("targetUrl", webMedia.getWebPageUrl());
							params.putString("imageLocalUrl", localImagePath);
							m_tencent.shareToQQ(m_shareActivity, params, m_uiListener);
							return;
						}
						else if (shareMedia instanceof GShareVendorSDKImageMedia)
						{
							GShareVendorSDKImageMedia sdkImageMedia = (GShareVendorSDKImageMedia) shareMedia;

							// 存储分享图片到本地SD卡.
							GShareBitmapUtils.saveBitmapFile(sdkImageMedia.getImage(), localImagePath);

							params.putInt("req_type", 5);
							params.putString("imageLocalUrl", localImagePath);
							m_tencent.shareToQQ(m_shareActivity, params, m_uiListener);
							return;
						}
						else if (shareMedia instanceof GShareVendorSDKMusicMedia)
						{
							GShareVendorSDKMusicMedia sdkMusicMedia = (GShareVendorSDKMusicMedia) shareMedia;

							// 存储Thumb图到本地SD卡.
							GShareBitmapUtils.saveBitmapFile(sdkMusicMedia.getThumb(), localImagePath);

							params.putInt("req_type", 2);
							params.putString("title", sdkMusicMedia.getTitle());
							params.putString("summary", sdkMusicMedia.getDescription());
							params.putString("targetUrl", sdkMusicMedia.getMusicUrl());
							params.putString("imageLocalUrl", localImagePath);
							// The music URL is used as both the target URL and the audio URL.
							params.putString("audio_url", sdkMusicMedia.getMusicUrl());
							m_tencent.shareToQQ(m_shareActivity, params, m_uiListener);
							return;
						}
						else
						{
							errMsg = "不支持的媒体类型。";
							if (null != m_shareListener)
								m_shareListener.onError(m_platform.getPlatformType(), errMsg);

							GShareDataSubmitMgr.getInstance().setMsg(errMsg);
						}
					}
				}
			}
			else
			{
				errMsg = "创建Tencent实例失败，当前应用可能未在腾讯QQ接入平台审核通过。";
				GShareLogUtils.e(errMsg);
				if (null != m_shareListener)
					m_shareListener.onError(m_platform.getPlatformType(), errMsg);

				GShareDataSubmitMgr.getInstance().setMsg(errMsg);
			}
		}

		GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 10103: QQ分享请求码, 10104: QQ空间分享请求码
		if (10103 == requestCode || 10104 == requestCode)
		{
			GShareBaseUtility.doLogger("tencent qq share engine result, the requestCode is:" +
					String.valueOf(requestCode) + ", the resultCode is:" + String.valueOf(resultCode));

			// The result data goes back to the SDK first; the extras below are only logged, and
			// this method calls no listener.
			Tencent.onActivityResultData(requestCode, resultCode, data, null);
			if (data != null)
			{
				String action = data.getStringExtra("key_action");
				if (action != null && !TextUtils.isEmpty(action)) {
					GShareBaseUtility.doLogger("tencent qq result, the action type is:" + action);
				}
				String result = data.getStringExtra("result");
				if (result != null && !TextUtils.isEmpty(result)) {
					GShareBaseUtility.doLogger("tencent qq result, the result is:" + result);
				}
			}
		}
	}
}
