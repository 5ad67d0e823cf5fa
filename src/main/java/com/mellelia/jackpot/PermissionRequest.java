/*
 * Keeps one permission-request helper per activity, which drives a single runtime permission
 * request and reports the outcome to one listener. startRequestPermission stores the listener and
 * then does one of three things: reports granted at once, asks the listener for an explanation, or
 * issues the system request. JackpotActivity's result callbacks then call the handle methods, and
 * those forward to the listener. openSettings and requestPermission are the follow-up actions
 * whose results arrive through those same callbacks. Each start replaces the listener, and dispose
 * drops it so later results are ignored.
 */
package com.mellelia.jackpot;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;

public class PermissionRequest {
	public static final String PERMISSION_PREFIX = "Permission";
	
	private PermissionListener mListener;
	
	PermissionRequest() {
	}
	
	public static PermissionRequest getInstance() {
		// The current activity must implement InstanceHolder, as JackpotActivity does. The
		// instance is stored there under "Permission", so a recreated activity gets a fresh one
		// with no listener.
		InstanceHolder instances = (InstanceHolder)UnityPlayer.currentActivity;
		if (instances.get(PERMISSION_PREFIX) == null) {
			PermissionRequest invoke = new PermissionRequest();
			instances.set(PERMISSION_PREFIX, invoke);
		}
		return (PermissionRequest)instances.get(PERMISSION_PREFIX);
	}
	
	public void dispose() {
		mListener = null;
	}
	
	public void handlePermissionDenied() {
		// Each handler does nothing when there is no listener.
		if (mListener != null) {
			mListener.requestPermissionDenied();
		}
	}
	
	public void handlePermissionGranted() {
		if (mListener != null) {
			mListener.requestPermissionGranted();
		}
	}
	
	public void handlePermissionNeedExplain(PermissionExplainType type, String name) {
		if (mListener != null) {
			mListener.requestPermissionNeedExplain(type.getType(), name);
		}
	}
	
	public void openSettings() {
		Activity unityActivity = UnityPlayer.currentActivity;
		
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", unityActivity.getPackageName(), null));
		// The result returns to JackpotActivity.onActivityResult, which rechecks the permission
		// saved from the last denial.
		unityActivity.startActivityForResult(intent, JackpotActivity.REQUEST_SETTINGS);
	}
	
	public void requestPermission(String body, int type) {
		Activity unityActivity = UnityPlayer.currentActivity;
		// Activity.requestPermissions exists only from API 23. type becomes the request code that
		// onRequestPermissionsResult switches on.
		unityActivity.requestPermissions(new String[]{body}, type);
	}
	
	/**
	 * パーミッションリクエスト
	 * @param permission・・・パーミッション
	 * @param listener・・・リスナーオブジェクト
	 */
	public void startRequestPermission(String permission, PermissionListener listener) {
		Activity unityActivity = UnityPlayer.currentActivity;
		
		// リスナーを保持する
		mListener = listener;
		
		// 実行時パーミッションはM以上である
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Below API 23 there are no runtime permissions, so success is reported synchronously
			// before returning.
			handlePermissionGranted();
			return;
		}
		
		// 最終チェック
		int isPermit = PermissionChecker.checkSelfPermission(unityActivity.getApplicationContext(), permission);
		if(isPermit != PackageManager.PERMISSION_GRANTED) {
			if(unityActivity.shouldShowRequestPermissionRationale(permission)) {
				// 2回目以降のパーミッションリクエスト
				// 初回にパーミッションを拒否された場合のみここにきます
				handlePermissionNeedExplain(PermissionExplainType.AppFinish, permission);
			} else {
				// 初回パーミッションリクエスト
				requestPermission(permission, JackpotActivity.REQUEST_PERMISSION_FIRST);
			}
		} else {
			// 許可
			handlePermissionGranted();
		}
	}
}
