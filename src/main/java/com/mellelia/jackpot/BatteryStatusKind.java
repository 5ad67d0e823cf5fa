/*
 * Battery states, each carrying a fixed integer code from 0 to 3 that getKindInt hands to Unity.
 */
package com.mellelia.jackpot;

/**
 * バッテリー状態の種別
 */
public enum BatteryStatusKind {
	Unknown(0),
	Charging(1),
	Discharging(2),
	Full(3);
	
	private final int mKindInt;
	
	BatteryStatusKind(int kindInt) {
		mKindInt = kindInt;
	}
	
	/**
	 * Unity側に渡す数値
	 */
	public int getKindInt() {
		return mKindInt;
	}
}
