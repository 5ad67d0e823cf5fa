/*
 * Result kinds of producing the resemara detection id, each with a fixed code from 0 to 5;
 * Listener.onReceived gets these codes as resultKind.
 */
package com.mellelia.jackpot;

/**
 * リセマラ端末判定ID生成の結果種別
 */
public enum ResemaraDetectionIdResultKind {
	Succeeded(0),
	Failed(1),
	GooglePlayServicesNotAvailable(2),
	GooglePlayServicesDisconnect(3),
	GooglePlayServicesRepairable(4),
	UnknownError(5);
	
	private final int mKindInt;
	
	ResemaraDetectionIdResultKind(int kindInt) {
		mKindInt = kindInt;
	}
	
	/**
	 * Unity側に渡す数値
	 */
	public int getKindInt() {
		return mKindInt;
	}
}
