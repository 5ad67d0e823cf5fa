/*
 * Stand-in for the GHome platform's upgrade helper (a sign-in platform, not rebuilt here). It
 * keeps the main activity and the last activity result it is given.
 */
package com.ralbelio.gameplus.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The platform's upgrade hook.
 */
public class UpgradeUtility {
	private static Activity m_mainActivity = null;
	private static int m_nLastRequestCode = -1;

	private UpgradeUtility() {
	}

	public static void setMainActivity(Activity activity) {
		m_mainActivity = activity;
	}

	/**
	 * @return the activity given to setMainActivity
	 */
	public static Activity getMainActivity() {
		return m_mainActivity;
	}

	public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		m_nLastRequestCode = requestCode;
	}

	/**
	 * @return the request code of the last activity result, -1 before any
	 */
	public static int getLastRequestCode() {
		return m_nLastRequestCode;
	}
}
