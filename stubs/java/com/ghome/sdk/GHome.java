/*
 * Stand-in for the GHome platform SDK (a sign-in platform, not rebuilt here). It only keeps what
 * the app hands it: the activity and the lifecycle event it last reported.
 */
package com.ghome.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * The platform's entry, told of each lifecycle event of the game's activity.
 */
public class GHome {
	private static final GHome INSTANCE = new GHome();

	private Activity mActivity;
	private String mLastEvent;

	private GHome() {
	}

	/**
	 * @return the single instance
	 */
	public static GHome getInstance() {
		return INSTANCE;
	}

	private void keep(Activity activity, String event) {
		if (activity != null) {
			mActivity = activity;
		}
		mLastEvent = event;
	}

	/**
	 * @return the activity last handed in
	 */
	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * @return the name of the lifecycle event last reported, e.g. "resume"
	 */
	public String getLastEvent() {
		return mLastEvent;
	}

	public void create(Activity activity) {
		keep(activity, "create");
	}

	public void start(Activity activity) {
		keep(activity, "start");
	}

	public void restart(Activity activity) {
		keep(activity, "restart");
	}

	public void resume(Activity activity) {
		keep(activity, "resume");
	}

	public void pause(Activity activity) {
		keep(activity, "pause");
	}

	public void stop(Activity activity) {
		keep(activity, "stop");
	}

	public void destroy(Activity activity) {
		keep(activity, "destroy");
	}

	public void onNewIntent(Intent intent) {
		keep(null, "newIntent");
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		keep(activity, "requestPermissionsResult");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		keep(activity, "activityResult");
	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		keep(activity, "windowFocusChanged");
	}
}
