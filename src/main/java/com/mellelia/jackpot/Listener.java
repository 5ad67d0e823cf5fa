package com.mellelia.jackpot;

/**
 * リクエスト結果を受け取るリスナー（Unity側で実装）
 */
public interface Listener {
	/**
	 * 結果受信
	 * @param message・・・結果データ
	 * @param resultKind・・・結果種別（{@link ResemaraDetectionIdResultKind#getKindInt()}）
	 */
	void onReceived(String message, int resultKind);
}
