/*
 * Stand-in for the NotchTools library: it asks Android's display-cutout insets, where the API
 * level has them.
 */
package notchtools.geek.com.notchtools;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Notch screen detection.
 */
public class NotchTools {
	private static final NotchTools FULL_SCREEN_TOOLS = new NotchTools();

	private NotchTools() {
	}

	/**
	 * @return the tools for full-screen windows
	 */
	public static NotchTools getFullScreenTools() {
		return FULL_SCREEN_TOOLS;
	}

	/**
	 * @return true when the window's insets report a display cutout (API 28 and up), else false
	 */
	public boolean isNotchScreen(Window window) {
		// Below API 28 this stub says false, where the library also asks phone makers' own notch
		// APIs.
		if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return false;
		}
		View decorView = window.getDecorView();
		WindowInsets insets = decorView.getRootWindowInsets();
		return insets != null && insets.getDisplayCutout() != null;
	}
}
