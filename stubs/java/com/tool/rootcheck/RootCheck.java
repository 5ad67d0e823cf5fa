/*
 * Stand-in for the RootCheck library: a real check of the device for su binaries in the usual
 * system paths.
 */
package com.tool.rootcheck;

import java.io.File;

/**
 * Tells whether the device is rooted.
 */
public class RootCheck {
	private static final String[] SU_PATHS = {
		"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/sd/xbin/su",
		"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
		"/su/bin/su"
	};

	private RootCheck() {
	}

	/**
	 * @return true when an su binary is found in one of the usual system paths
	 */
	public static boolean isRoot() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
