/*
 * Stand-in for the Tencent QQ SDK (outside code that can't be had here). shareToQQ and
 * shareToQzone start QQ's share screen for result (request codes 10103 and 10104) with the share
 * params as extras; onActivityResultData hands that screen's outcome to the listener given with
 * the share: an error in the result data (extras error_code, error_msg, error_detail) to onError,
 * RESULT_OK to onComplete with the data's "result", anything else to onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's connection to QQ.
 */
public class Tencent {
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private static final Map<Integer, IUiListener> s_mapPendingListeners = new HashMap<Integer, IUiListener>();

	private final String m_strAppId;
	private final String m_strAuthority;

	private Tencent(String appId, String authority) {
		m_strAppId = appId;
		m_strAuthority = authority;
	}

	/**
	 * @return the connection for the app id, or null without an app id
	 */
	public static Tencent createInstance(String appId, Context context, String authority) {
		if (appId == null || appId.isEmpty()) {
			return null;
		}
		return new Tencent(appId, authority);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		startShare(activity, params, listener, REQUEST_QQ_SHARE);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		startShare(activity, params, listener, REQUEST_QZONE_SHARE);
	}

	private void startShare(Activity activity, Bundle params, IUiListener listener, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGE);
		intent.putExtras(params);
		intent.putExtra("app_id", m_strAppId);
		intent.putExtra("file_provider_authority", m_strAuthority);
		synchronized (s_mapPendingListeners) {
			s_mapPendingListeners.put(requestCode, listener);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Hands the share screen's result to the listener of that share, or to the given one when it
	 * is not null.
	 *
	 * @return true when the result belonged to a share
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		IUiListener pending;
		synchronized (s_mapPendingListeners) {
			pending = s_mapPendingListeners.remove(requestCode);
		}
		IUiListener target = listener != null ? listener : pending;
		if (target == null) {
			return false;
		}
		if (data != null && data.hasExtra("error_code")) {
			target.onError(new UiError(data.getIntExtra("error_code", -1), data.getStringExtra("error_msg"), data.getStringExtra("error_detail")));
		} else if (resultCode == Activity.RESULT_OK) {
			target.onComplete(data == null ? null : data.getStringExtra("result"));
		} else {
			target.onCancel();
		}
		return true;
	}
}
