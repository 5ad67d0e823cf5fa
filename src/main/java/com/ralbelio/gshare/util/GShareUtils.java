/*
 * Checks whether a package is installed by asking PackageManager for its info. Only the
 * component's package name is used, and NameNotFoundException maps to false.
 */
package com.ralbelio.gshare.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class GShareUtils
{
	/**
	 * True when the component's package is installed on the device.
	 */
	public static boolean isInstalled(Context context, ComponentName component)
	{
		try
		{
			context.getPackageManager().getPackageInfo(component.getPackageName(), 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
