/*
 * Kinds of permission explanation, each with a fixed integer code from 0 to 2 for Unity.
 */
package com.mellelia.jackpot;

/**
 * パーミッションの説明の種別
 */
public enum PermissionExplainType {
	Normal(0),
	OpenSettings(1),
	AppFinish(2);
	
	private final int mType;
	
	PermissionExplainType(int type) {
		mType = type;
	}
	
	/**
	 * Unity側に渡す数値
	 */
	public int getType() {
		return mType;
	}
}
