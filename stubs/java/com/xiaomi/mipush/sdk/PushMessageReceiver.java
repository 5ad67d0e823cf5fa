/*
 * Stand-in for the Xiaomi push SDK (a push service, not rebuilt here): the app's receiver of the
 * SDK's results, declared in its manifest for ACTION_RECEIVE_MESSAGE.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the registration result.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	static final String EXTRA_REG_ID = "reg_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra(EXTRA_REG_ID)) {
			// The Xiaomi SDK hands a MiPushCommandMessage to onReceiveRegisterResult, not the bare
			// reg id string this stub passes.
			onReceiveRegisterResult(context, intent.getStringExtra(EXTRA_REG_ID));
		}
	}

	/**
	 * @param regId the app's registration id
	 */
	public void onReceiveRegisterResult(Context context, String regId) {
	}
}
