/*
 * Stand-in for the GHome platform's upgrade helper (a sign-in platform, not rebuilt here). It
 * takes the main activity and the activity results the launcher hands it, and does nothing with
 * them.
 */
package com.ralbelio.gameplus.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The platform's upgrade hook.
 */
public class UpgradeUtility {
	private UpgradeUtility() {
	}

	public static void setMainActivity(Activity activity) {
	}

	public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
	}
}
