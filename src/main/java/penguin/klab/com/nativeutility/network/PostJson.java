/*
 * Sends a JSON body as an asynchronous OkHttp POST and reports the outcome to a NetworkListener on
 * the thread of the Handler created with the singleton. postJson derives a client with per-call
 * timeouts and optional HTTP proxy, stores the Call under its task id in mRequestList, then
 * enqueues a PostJsonCallback. The callback fills status, timeout, network-error and message
 * fields, posts the listener call through mHandler and removes the task id, which cancel also uses
 * to find and stop a pending call. ERROR_CODE turns an IOException into a numeric code and the
 * timeout and network-error flags.
 */
package penguin.klab.com.nativeutility.network;

import android.os.Handler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;

/**
 * Json POST処理.
 */
class PostJson {

    //region enum.

    /**
     * エラー種別.
     * 通信タイムアウト、接続キャンセル、それ以外.
     */
    protected enum ERROR_CODE {
        // エラーなし.
        NOT_ERROR(0),
        // 通信タイムアウト.
        TIMEOUT(1001),
        // 接続キャンセル.
        CANCEL(1002),
        // ホスト解決エラー.
        UNKNOWN_HOST(1003),
        // プロトコルエラー.
        PROTOCOL(1004),
        // 接続シャットダウン.
        CONNECTION_SHUTDOWN(1005),
        // 割り込み.
        INTERRUPED(1006),
        // 不正終了.
        EOF(1007),
        // ストリームリセット.
        STREAM_RESET(1008),
        // 接続失敗.
        CONNECTION＿FAILED(1009),
        // その他.
        OTHER(1100);

        /**
         * Numeric value sent to the listener as text through getCodeString and getErrorMessage.
         */
        private int code;
        /**
         * Written by setException, which getErrorCode calls only on the OTHER constant; getMessage
         * reads it back.
         */
        private Exception exception;

        /**
         * コンストラクタ.
         *
         * @param code コード値
         */
        ERROR_CODE(int code) {

            this.code = code;

        }

        /**
         * エラーコード取得処理.
         * @param exception 例外クラス
         * @return エラーコード
         */
        static ERROR_CODE getErrorCode(IOException exception) {

            ERROR_CODE errorCode = OTHER;

            // The exception is attached to OTHER, but its message is read from the exception
            // itself, since the shared constant may hold another request's exception by now.
            errorCode.setException(exception);

            String message = exception.getMessage();

            // Order matters: SocketTimeoutException extends InterruptedIOException, so it must be
            // tested before the INTERRUPED branch or timeouts would be reported as 1006 instead of
            // 1001.
            if (exception instanceof SocketTimeoutException) {
                // Connect/Read/Writeタイムアウト.
                errorCode = TIMEOUT;
            } else if (exception instanceof UnknownHostException) {
                // 指定されたドメインに一致するIPアドレスが存在しない.
                // IPが未登録、タイポなど.
                errorCode = UNKNOWN_HOST;
            } else if (exception instanceof ProtocolException) {
                // プロトコルエラー.
                // プロトコルとして許可されていない振る舞いが発生した場合.
                errorCode = PROTOCOL;
            } else if (exception instanceof ConnectionShutdownException) {
                // 接続のシャットダウン.
                // OSのネットワークスタックから利用不可と判断された場合や、回線が切れた場合.
                errorCode = CONNECTION_SHUTDOWN;
            } else if (exception instanceof InterruptedIOException) {
                // IO割り込み.
                // 入出力処理が中断された場合.
                errorCode = INTERRUPED;
            } else if (exception instanceof EOFException) {
                // 不正終了.
                // ファイルが途中で途切れたら、ファイルの終端が予測されたより早く到達しました.
                errorCode = EOF;
            } else if (exception instanceof StreamResetException) {
                // ストリームリセット.
                errorCode = STREAM_RESET;
            } else if (exception instanceof ConnectException) {
                // 接続失敗(TCP).
                // タイムアウト設定に関わらず、すぐに失敗した場合.
                errorCode = CONNECTION＿FAILED;
            } else if (message != null && message.equals("Canceled")) {
                // キャンセル(特殊処理).
                // 現状は"Canceled"で飛んでくる場合がある.
                errorCode = CANCEL;
            }

            // An exception matching none of the branches, and not carrying the message "Canceled",
            // ends here as OTHER (1100).
            return errorCode;

        }

        /**
         * コード文字列取得処理.
         * @return コード文字列
         */
        String getCodeString() {

            // For example TIMEOUT yields "1001" and OTHER yields "1100".
            return String.valueOf(this.code);

        }
        /**
         * タイムアウトエラー有無取得処理.
         *
         * @return タイムアウトエラーの場合、true
         */
        boolean isTimeoutError() {

            boolean isTimeout = false;

            // Only TIMEOUT returns true; every other constant keeps the false default.
            switch (this) {
                // タイムアウト.
                case TIMEOUT:
                    isTimeout = true;
                    break;
                default:
                    break;
            }

            return isTimeout;

        }

        /**
         * ネットワークエラー有無取得処理.
         *
         * @return ネットワークエラーの場合、true
         */
        boolean isNetworkError() {

            // Defaults to true, so every constant except NOT_ERROR and TIMEOUT counts as a network
            // error; CANCEL (1002), for instance, returns true.
            boolean isNetworkError = true;

            switch (this) {
                // 正常ステータス.
                case NOT_ERROR:

                // タイムアウトエラー.
                case TIMEOUT:
                    isNetworkError = false;
                    break;

                default:
                    break;
            }

            return isNetworkError;

        }

        /**
         * エラーメッセージ取得処理.
         *
         * @return エラーメッセージ(コード文字列)
         */
        String getErrorMessage() {

            // The message handed to the listener is the code string, not the exception text.
            return this.getCodeString();

        }

        /**
         * エラーメッセージ取得処理.
         *
         * @return エラーメッセージ
         */
        String getMessage() {

            return this.exception.getMessage();

        }

        /**
         * 例外設定処理.
         *
         * @param exception 例外
         */
        void setException(Exception exception) {
            this.exception = exception;
        }

    }

    //endregion

    //region inner class.

    /**
     * ResponseBody情報.
     */
    class ResultData{

        // ResponseBody.
        byte[] result;

        /**
         * イニシャライザ.
         *
         * @param result レスポンスデータ
         */
        private ResultData(byte[] result) {

            this.result = result;

        }

    }

    /**
     * リクエスト非同期コールバック処理.
     */
    class PostJsonCallback implements Callback {

        //region field.

        private String taskId;
        /**
         * Receives the result through postJsonCallback on the Handler's thread.
         */
        private NetworkListener listener;

        /**
         * Zero on failure, when there is no HTTP response; otherwise the HTTP status, whatever its
         * value.
         */
        private int statusCode;
        /**
         * These result fields are set before the Runnable is posted and read inside it.
         */
        private boolean isTimeout;
        private boolean isNetworkError;
        private String errorMessage;

        //endregion

        //region private public.

        /**
         * コンストラクタ.
         *
         * @param taskId タスクID
         * @param listener Unity側リスナー
         */
        PostJsonCallback(String taskId, NetworkListener listener) {

            this.taskId = taskId;
            this.listener = listener;

        }

        //endregion

        //region override.

        @Override
        public void onFailure(Call call, IOException e) {

            this.statusCode = 0;

            ERROR_CODE errorCode = ERROR_CODE.getErrorCode(e);

            this.isTimeout = errorCode.isTimeoutError();
            this.isNetworkError = errorCode.isNetworkError();
            this.errorMessage = errorCode.getErrorMessage();

            // An empty array rather than null, so the listener always receives a body object.
            final ResultData resultData = new ResultData(new byte[0]);

            // Moves the listener call off OkHttp's worker thread onto the thread that owns
            // mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.postJsonCallback(taskId, statusCode, resultData, isTimeout, isNetworkError, errorMessage);
                }
            });

            // リストから除外.
            removeRequestList(taskId);

        }

        @Override
        public void onResponse(Call call, Response response) {

            // Any status, including 4xx and 5xx, arrives here with both error flags false; a 404
            // gives the message "404".
            this.statusCode = response.code();

            this.isTimeout = false;
            this.isNetworkError = false;
            this.errorMessage = String.valueOf(statusCode);

            byte[] result = new byte[0];

            try {

                ResponseBody respBody = response.body();
                if (respBody != null) {
                    // Reads the whole body into memory; the result stays empty when body is null.
                    result = respBody.bytes();
                }

            } catch (IOException e) {

                // A failure while reading the body keeps the HTTP status but replaces the flags
                // and message with the mapped error code, and the listener receives an empty body.
                ERROR_CODE errorCode = ERROR_CODE.getErrorCode(e);

                this.isTimeout = errorCode.isTimeoutError();
                this.isNetworkError = errorCode.isNetworkError();
                this.errorMessage = errorCode.getErrorMessage();

            }

            final ResultData resultData = new ResultData(result);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.postJsonCallback(taskId, statusCode, resultData, isTimeout, isNetworkError, errorMessage);
                }
            });

            // リストから除外.
            removeRequestList(taskId);

        }

        //endregion

    }

    //endregion

    //region field.

    private static PostJson sInstance = null;
    /**
     * Base client; each request derives its own client from it with newBuilder.
     */
    private OkHttpClient mHttpClient = null;
    /**
     * Pending calls by task id: filled by postJson, emptied by the callback or by cancel. A
     * repeated task id replaces the earlier Call, so cancel then reaches only the newest one.
     */
    private Map<String, Call> mRequestList = new ConcurrentHashMap<>();
    /**
     * The listener is always invoked through this Handler.
     */
    private Handler mHandler = null;

    //endregion

    //region private method.

    /**
     * コンストラクタ.
     */
    private PostJson() {

        this.mHttpClient = new OkHttpClient();
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance,
        // which therefore needs a Looper.
        this.mHandler = new Handler();

    }

    /**
     * リクエストリスト削除.
     *
     * @param taskId タスクID
     */
    private void removeRequestList(String taskId) {

        // リストに存在するか確認し、あれば削除.
        if (this.mRequestList.containsKey(taskId)) {
            // Runs from the callback threads and from cancel; the ConcurrentHashMap allows these
            // concurrent removals.
            this.mRequestList.remove(taskId);
        }

    }

    //endregion

    //region singleton instance.

    /**
     * インスタンス取得処理.
     *
     * @return インスタンス
     */
    static PostJson getInstance() {

        // Locking on the class makes concurrent first calls create a single instance.
        synchronized (PostJson.class) {
            if (sInstance == null) {

                sInstance = new PostJson();

            }

            return sInstance;
        }

    }

    //endregion

    //region public method.

    /**
     * リクエストキャンセル.
     *
     * @param taskId タスクID
     */
    void cancel(String taskId) {

        // リストに含まれているか確認.
        // The call is looked up once, since a completing request may remove it meanwhile.
        Call call = this.mRequestList.get(taskId);
        // Null when the task id was never posted or has already completed; only the removal below
        // then applies.
        if (call != null) {
            // キャンセル処理.
            if (!call.isCanceled()) {
                // A canceled call still ends in onFailure, where an IOException with the message
                // "Canceled" maps to CANCEL (1002).
                call.cancel();
            }
        }

        // Drops the entry even if the callback has not run yet; its own later removal then finds
        // nothing.
        this.removeRequestList(taskId);

    }

    /**
     * Json POST処理.
     *
     * @param listener リスナー
     * @param taskId 呼び出し元ID
     * @param postUrl リクエストURL
     * @param requestParam パラメータ情報
     * @param proxyServer プロキシサーバー
     * @param proxyPort プロキシポート番号
     * @param timeout タイムアウト時間(秒)
     */
    void postJson(NetworkListener listener,
                 String taskId,
                 String postUrl,
                 byte[] requestParam,
                 String proxyServer,
                 int proxyPort,
                 int timeout) {

        // HTTPクライアント生成
        OkHttpClient client = this.mHttpClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();

        // プロキシサーバー設定
        if (proxyServer != null && proxyServer.length() > 0) {
            // The proxy is applied only for a non-empty host name; otherwise proxyPort is ignored.
            client = client.newBuilder()
                    .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort)))
                    .build();
        }

        // リクエスト生成
        RequestBody requestBody = PostJsonRequestBody.create(
                MediaType.parse("application/json"), requestParam);

        // The timeout parameter is in seconds and is applied to connect, read and write alike; a
        // value of 30 allows 30 seconds for each phase.
        Request request = new Request.Builder()
                .url(postUrl)
                .post(requestBody)
                .build();

        // 非同期通信を行う
        Call call = client.newCall(request);
        // The Call is stored before enqueue so that a very fast response cannot remove the entry
        // before it is added, which would leave a stale entry in the map.
        this.mRequestList.put(taskId, call);
        // コールバック設定
        call.enqueue(new PostJsonCallback(taskId, listener));

    }

    //endregion

}
