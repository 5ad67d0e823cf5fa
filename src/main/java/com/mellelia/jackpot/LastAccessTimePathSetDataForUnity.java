/*
 * Exposes a list of last-access-time and path pairs through index-based accessors that return
 * plain values. A null list behaves like an empty one.
 */
package com.mellelia.jackpot;

import java.util.List;

/**
 * 外部データ最終アクセスとパスのセットを操作するクラス（Unity用）
 */

public class LastAccessTimePathSetDataForUnity {
    public List<LastAccessTimePathSet> mLastAccessTimePathSet;
    public LastAccessTimePathSetDataForUnity(List<LastAccessTimePathSet> lastAccessTimePathSet) {
        mLastAccessTimePathSet = lastAccessTimePathSet;
    }

    /**
     * リストサイズ取得
     */
    public int size() {
        return (mLastAccessTimePathSet != null ? mLastAccessTimePathSet.size() : 0);
    }

    /**
     * パスを取得
     * @param index
     */
    public String path(int index) {
        // An index at or past the end, such as 2 on a two-element list, yields "" instead of
        // throwing.
        if(mLastAccessTimePathSet != null && mLastAccessTimePathSet.size() > index) {
            return mLastAccessTimePathSet.get(index).getPath();
        }
        return "";
    }

    /**
     * 日付・時間を取得
     * @param index
     */
    public String datetime(int index) {
        // Uses the same bounds rule as path.
        if(mLastAccessTimePathSet != null && mLastAccessTimePathSet.size() > index) {
            return mLastAccessTimePathSet.get(index).getDateTime();
        }
        return "";
    }
}
