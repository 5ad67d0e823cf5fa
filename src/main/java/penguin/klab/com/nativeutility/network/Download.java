package penguin.klab.com.nativeutility.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * ファイルダウンロード処理.
 */
class Download {

    //region field.

    private static Download sInstance = null;

    /**
     * Shared base client; each call derives its own client from it through newBuilder, so all
     * calls reuse one connection pool.
     */
    private OkHttpClient mHttpClient = null;
    /**
     * Maps a taskId to its target file only while download is running, so getCurrentFileSize can
     * report progress from another thread.
     */
    private Map<String, File> mDownloadFileList = new ConcurrentHashMap<>();

    //endregion

    //region constructor.

    /**
     * コンストラクタ.
     */
    private Download() {

        this.mHttpClient = new OkHttpClient();

    }

    //endregion

    //region private.

    /**
     * 実際のファイルサイズ取得
     * @param storedFile ファイルオブジェクト
     * @param expectedFileSize 期待ファイルサイズ
     * @return 実際のファイルサイズ
     */
    private long getActualFileSize(File storedFile, long expectedFileSize) {

        // Returns the offset to resume from, or 0 to start over. For example, with an expected
        // size of 1000, a stored file of 400 resumes at 400, while a stored file of 1000 or more
        // restarts at 0. An expected size of 0 or less therefore always restarts.
        long actualFileSize = 0;

        if (storedFile != null && storedFile.exists()) {
            actualFileSize = storedFile.length();
        }

        if (actualFileSize > 0 && actualFileSize >= expectedFileSize) {
            // 期待サイズ以上なら最初からダウンロードし直す。
            actualFileSize = 0;
        }

        return actualFileSize;

    }

    /**
     * HTTP Client 取得処理.
     *
     * @param proxyServer プロキシサーバアドレス
     * @param proxyPort プロキシサーバ ポート
     * @param connectTimeOut 接続タイムアウト
     * @param readWriteTimeOut 送受信タイムアウト
     */
    private OkHttpClient getHttpClient(String proxyServer, int proxyPort, int connectTimeOut, int readWriteTimeOut) {

        // Timeouts here are in milliseconds, unlike PostJson, which uses seconds.
        OkHttpClient client = this.mHttpClient
                .newBuilder()
                .connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(readWriteTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(readWriteTimeOut, TimeUnit.MILLISECONDS)
                .build();

        // A proxy is applied only for a non-empty host name. Otherwise the base client's proxy
        // setting stays in effect.
        if (proxyServer != null && proxyServer.length() > 0) {
            client = client.newBuilder()
                    .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort)))
                    .build();
        }

        return client;

    }

    /**
     * Request 取得処理.
     *
     * @param url URL
     * @param currentFileSize 現在ファイルサイズ
     * @return HTTP Get　リクエストオブジェクト
     */
    private Request getRequest(String url, long currentFileSize) {

        Request.Builder builder = new Request.Builder();
        builder
                .url(url);

        // range指定ヘッダ追加.
        if (currentFileSize > 0) {
            // For example, an offset of 400 sends "bytes=400-", which asks for everything from
            // byte 400 to the end.
            builder.addHeader("Range", "bytes=" + currentFileSize + "-");
        }

        return builder.build();

    }

    //endregion

    //region singleton instance.

    /**
     * インスタンス取得処理.
     * @return インスタンス
     */
    static Download getInstance() {

        synchronized (Download.class) {
            if (sInstance == null) {
                sInstance = new Download();
            }

            return sInstance;
        }

    }

    //endregion

    //region public.

    /**
     * ファイルダウンロード処理.
     * @param delegate デリゲート
     * @param taskId タスクID
     * @param downloadUrl ダウンロードURL
     * @param downloadFilePath ダウンロードファイルパス
     * @param proxyServer プロキシサーバアドレス
     * @param proxyPort プロキシサーバポート
     * @param expectedFileSize 期待ファイルサイズ
     * @param connectTimeOut 接続タイムアウト
     * @param readTimeOut 送受信タイムアウト
     * @return 現在ファイルサイズ
     */
    long download(NetworkListener delegate, String taskId, String downloadUrl, String downloadFilePath, String proxyServer, int proxyPort, long expectedFileSize, int connectTimeOut, int readTimeOut){

        // ダウンロード先ファイル準備.
        File storedFile = new File(downloadFilePath);

        // 実際のファイルサイズ取得.
        long curFileSize = this.getActualFileSize(storedFile, expectedFileSize);

        // HTTP Client.
        OkHttpClient httpClient = this.getHttpClient(proxyServer, proxyPort, connectTimeOut, readTimeOut);

        // Request.
        Request request = this.getRequest(downloadUrl, curFileSize);

        // ダウンロード中リストに追加.
        this.mDownloadFileList.put(taskId, storedFile);

        // Runs synchronously with execute, so the calling thread blocks until the whole transfer
        // ends or fails.
        Response response = null;

        try{

            delegate.notifySendDelegate(taskId);

            response = httpClient.newCall(request).execute();

            // Any other status writes nothing and falls through to return the size already on
            // disk.
            if ((response.code() == 200 || response.code() == 206)){

                delegate.notifyReceiveDelegate(taskId);

                // ステータスOKならストリームを書き出す.
                File dir = new File(storedFile.getParent());

                // A failed mkdirs throws into the IOException catch below, so the caller just gets
                // the current size back.
                if (!dir.isDirectory()) {
                    if (!dir.mkdirs()) {
                        throw new FileNotFoundException();
                    }
                }

                // A resume (206) must append to keep the bytes already stored. A fresh download, or
                // a 200 from a server that ignored the range, opens without append, which
                // truncates any existing file.
                boolean append = false;

                if (curFileSize == 0) {
                    // 新規ダウンロード.
                    if (!storedFile.exists()) {
                        if (!storedFile.createNewFile()) {
                            throw new FileNotFoundException();
                        }
                    }
                } else if (response.code() == 206) {
                    // 追記モード.
                    append = true;
                }

                ResponseBody body = response.body();

                if (body != null) {

                    InputStream in = null;
                    BufferedOutputStream out = null;

                    try {

                        in = new BufferedInputStream(body.byteStream());

                        out = new BufferedOutputStream(new FileOutputStream(storedFile, append));

                        byte[] data = new byte[8192];

                        int bytesRead;

                        // Copies in 8 KiB chunks. The file grows on disk as the output buffer
                        // fills, which is what getCurrentFileSize observes.
                        while ((bytesRead = in.read(data)) != -1) {
                            out.write(data, 0, bytesRead);
                        }

                        out.flush();

                    } finally {

                        body.close();

                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }

                    }

                }

            }

        } catch (IOException e) {
            // 通信・書き込みエラー時は、その時点のファイルサイズを返す.
        } finally {
            // 応答が残っている場合は、クローズしておく.
            if (response != null) {
                // Runs on every path. Removing the entry means getCurrentFileSize returns 0 for
                // this taskId once download has returned.
                response.close();
            }
            // ダウンロード中リストから削除.
            this.mDownloadFileList.remove(taskId);
        }

        // 現在ファイルサイズ返却.
        return storedFile.exists() ? storedFile.length() : 0;

    }

    /**
     * 現在ファイルサイズ取得処理.
     * @param taskId タスクID
     * @return 現在ファイルサイズ
     */
    long getCurrentFileSize(String taskId) {

        long currentFileSize = 0;

        // ダウンロード中かを確認.
        if (this.mDownloadFileList.containsKey(taskId)) {
            File f = this.mDownloadFileList.get(taskId);
            if (f != null && f.exists()) {
                currentFileSize = f.length();
            }
        }

        return currentFileSize;

    }

    //endregion

}
