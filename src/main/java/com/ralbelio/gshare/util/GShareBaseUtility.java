/*
 * Two helpers for the share SDK. doLogger writes info logs under the "GShareLog" tag and prints
 * null as "null". getSignatureMD5 hashes only the first signing certificate of the running app. A
 * failed package lookup, a missing MD5 algorithm and a package with no signatures all yield "".
 */
package com.ralbelio.gshare.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GShareBaseUtility
{
	public static void doLogger(String msg)
	{
		Log.i("GShareLog", String.valueOf(msg));
	}

	/**
	 * The md5 of the app's signing certificate as lower-case hex, or "" when it has none.
	 */
	public static String getSignatureMD5(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (null == signatures || signatures.length == 0)
				return "";

			byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
			StringBuilder builder = new StringBuilder(digest.length * 2);
			for (byte b : digest)
			{
				// Masking to 0..255 makes a byte of -1 print as "ff", not "ffffffff"; each byte
				// adds two characters, 32 in all for MD5.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
		catch (NoSuchAlgorithmException e)
		{
			return "";
		}
	}
}
