/*
 * Every entry goes out under the single tag "Jackpot". Each method first passes its text through
 * message(), so a null message is logged as "null" rather than failing. The Throwable overloads
 * also pass the exception on, so its stack trace is logged too.
 */
package com.mellelia.jackpot;

/**
 * Jackpotのログ出力（Androidのログに一つのタグで書き出す）
 */
public class Log {
	public static final String TAG = "Jackpot";
	
	/**
	 * The private constructor keeps the class from being instantiated; only the static methods are
	 * used.
	 */
	private Log() {
	}
	
	/**
	 * A null message, as from e.getMessage(), is written as "null".
	 */
	private static String message(String message) {
		return String.valueOf(message);
	}
	
	/**
	 * デバッグログ
	 * @param message・・・メッセージ
	 */
	public static void d(String message) {
		android.util.Log.d(TAG, message(message));
	}
	
	/**
	 * デバッグログ
	 * @param message・・・メッセージ
	 * @param tr・・・例外
	 */
	public static void d(String message, Throwable tr) {
		android.util.Log.d(TAG, message(message), tr);
	}
	
	/**
	 * エラーログ
	 * @param message・・・メッセージ
	 * @param tr・・・例外
	 */
	public static void e(String message, Throwable tr) {
		android.util.Log.e(TAG, message(message), tr);
	}
}
