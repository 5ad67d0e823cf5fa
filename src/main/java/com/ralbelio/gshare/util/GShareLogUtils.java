/*
 * Error logs under the tag "GShare"; a null message prints as "null".
 */
package com.ralbelio.gshare.util;

import android.util.Log;

public class GShareLogUtils
{
	public static final String TAG = "GShare";

	public static void e(String msg)
	{
		Log.e(TAG, String.valueOf(msg));
	}
}
