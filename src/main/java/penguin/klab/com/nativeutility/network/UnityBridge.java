package penguin.klab.com.nativeutility.network;

/**
 * Static entry points that delegate to the Download and PostJson singletons.
 */
public class UnityBridge {

    //region constructor.

    private UnityBridge() {


    }

    //endregion

    //region method.

    /**
     * リクエストキャンセル.
     * @param taskId
     *      タスクID.
     */
    public static void cancel(String taskId) {

        // Only affects postJson requests. Downloads cannot be canceled through this.
        PostJson.getInstance().cancel(taskId);

    }

    /**
     * ファイルダウンロード処理.
     *
     * @param delegate
     *      デリゲートオブジェクト.
     * @param taskId
     *      タスクID.
     * @param downloadUrl
     *      ダウンロードURL.
     * @param downloadFilePath
     *      ダウンロードファイルパス.
     * @param proxyServer
     *      プロキシサーバアドレス.
     * @param proxyPort
     *      プロキシサーバポート.
     * @param expectedFileSize
     *      期待ファイルサイズ.
     * @param connectTimeOut
     *      接続タイムアウト.
     * @param readTimeOut
     *      送受信タイムアウト.
     *
     * @return
     *      現在ファイルサイズ.
     */
    public static long download(NetworkListener delegate, String taskId, String downloadUrl, String downloadFilePath, String proxyServer, int proxyPort, long expectedFileSize, int connectTimeOut, int readTimeOut) {

        // Blocks the calling thread until the transfer ends, and returns the file size on disk
        // afterwards.
        return Download.getInstance().download(delegate, taskId, downloadUrl, downloadFilePath, proxyServer, proxyPort, expectedFileSize, connectTimeOut, readTimeOut);

    }

    /**
     * 現在ファイルサイズ取得処理.
     *
     * @param taskId
     *      タスクID.
     * @return
     *      現在ファイルサイズ.
     */
    public static long getCurrentFileSize(String taskId) {

        // Returns 0 unless a download with this taskId is currently running.
        return Download.getInstance().getCurrentFileSize(taskId);

    }

    /**
     * JSON POST 処理.
     * @param listener
     *      非同期リスナ.
     * @param taskId
     *      タスクID(一意に識別できる物を使用すると良いです).
     * @param url
     *      JSON POST先URL.
     * @param requestData
     *      リクエストデータ.
     * @param proxyServer
     *      プロキシサーバーアドレス.
     * @param proxyPort
     *      プロキシサーバーポート.
     * @param timeout
     *      タイムアウト時間(秒単位).
     */
    public static void postJson(NetworkListener listener, String taskId, String url, byte[] requestData, String proxyServer, int proxyPort, int timeout) {

        // Returns at once. The result reaches the listener on the Handler thread of PostJson.
        PostJson.getInstance().postJson(listener, taskId, url, requestData, proxyServer, proxyPort, timeout);

    }

    //endregion

}
