/*
 * Immutable pair of a path and its last-access date-time text; both are kept exactly as given,
 * nulls included, and the getters return them unchanged.
 */
package com.mellelia.jackpot;

/**
 * 外部データ最終アクセス日時とパスのセット
 */
public class LastAccessTimePathSet {
	private final String mPath;
	private final String mDateTime;
	
	/**
	 * コンストラクタ
	 * @param path・・・パス
	 * @param dateTime・・・最終アクセス日時
	 */
	public LastAccessTimePathSet(String path, String dateTime) {
		mPath = path;
		mDateTime = dateTime;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public String getDateTime() {
		return mDateTime;
	}
}
