/*
 * Wraps a caller's byte array as an OkHttp request body tagged with the given media type; the
 * private constructor leaves the static factory as the only entry point.
 */
package penguin.klab.com.nativeutility.network;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * JSON POST リクエストボディ.
 */
class PostJsonRequestBody {

    //region constructor.

    private PostJsonRequestBody() {
    }

    //endregion

    //region method.

    /**
     * リクエストボディ生成処理.
     *
     * @param contentType コンテントタイプ
     * @param content 送信データ(そのまま送る)
     * @return 送信データとその長さを持つリクエストボディ
     */
    static RequestBody create(MediaType contentType, byte[] content) {

        return RequestBody.create(contentType, content);

    }

    //endregion

}
