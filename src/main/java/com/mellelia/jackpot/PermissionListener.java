package com.mellelia.jackpot;

/**
 * パーミッションリクエスト結果を受け取るリスナー（Unity側で実装）
 */
public interface PermissionListener {
	/**
	 * 許可された
	 */
	void requestPermissionGranted();
	
	/**
	 * 拒否された
	 */
	void requestPermissionDenied();
	
	/**
	 * 説明が必要
	 * @param type・・・{@link PermissionExplainType#getType()}
	 * @param permission・・・パーミッション
	 */
	void requestPermissionNeedExplain(int type, String permission);
}
