package penguin.klab.com.nativeutility.network;

/**
 * Unity側リスナー.
 * The script side implements it to hear of downloads and JSON POST results.
 */
public interface NetworkListener {

    //region method.

    /**
     * リクエスト送信通知.
     * Called by a download just before its request goes out.
     *
     * @param taskId タスクID
     */
    void notifySendDelegate(String taskId);

    /**
     * レスポンス受信通知.
     * Called by a download when a 200 or 206 answer arrives, before the body is written.
     *
     * @param taskId タスクID
     */
    void notifyReceiveDelegate(String taskId);

    /**
     * JSON POST 結果通知.
     * Called on the Handler thread of PostJson.
     *
     * @param taskId タスクID
     * @param statusCode HTTPステータス(通信エラー時は0)
     * @param resultData レスポンスデータ
     * @param isTimeout タイムアウトの場合、true
     * @param isNetworkError 通信エラーの場合、true
     * @param errorMessage エラーメッセージ(ステータスまたはエラーコードの文字列)
     */
    void postJsonCallback(String taskId, int statusCode, PostJson.ResultData resultData, boolean isTimeout, boolean isNetworkError, String errorMessage);

    //endregion

}
