package com.mellelia.jackpot;

/**
 * タグ付きでインスタンスを保持する
 */
public interface InstanceHolder {
	/**
	 * インスタンスを取得
	 * @param tag・・・タグ
	 * @return 保持しているインスタンス、無ければnull
	 */
	Object get(String tag);
	
	/**
	 * インスタンスを保持
	 * @param tag・・・タグ
	 * @param instance・・・インスタンス
	 */
	void set(String tag, Object instance);
	
	/**
	 * インスタンスを破棄
	 * @param tag・・・タグ
	 */
	void remove(String tag);
}
