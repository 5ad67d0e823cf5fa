/*
 * Stand-in for the Meizu Flyme push SDK (a push service, not rebuilt here): the app's receiver of
 * the SDK's results, declared in its manifest for ACTION_REGISTER_FEEDBACK.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the registration result.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
	static final String EXTRA_PUSH_ID = "push_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra(EXTRA_PUSH_ID)) {
			onRegister(context, intent.getStringExtra(EXTRA_PUSH_ID));
		}
	}

	/**
	 * @param pushId the app's push id
	 */
	public void onRegister(Context context, String pushId) {
	}
}
