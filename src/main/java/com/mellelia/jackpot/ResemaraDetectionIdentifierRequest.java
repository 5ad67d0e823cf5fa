/*
 * Derives an identifier from the advertising ID and the package name, then delivers it to a
 * listener with a result kind. createResemaraDetectionId starts a background thread because the
 * advertising ID lookup blocks. That thread MD5-hashes the advertising ID concatenated with the
 * package name and calls the listener, so the listener runs off the main thread. Each failure is
 * reported as an empty message with its own kind: Play services unavailable, unreachable, needing
 * repair, or any other exception.
 */
package com.mellelia.jackpot;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * リセマラ端末判定IDを生成する
 */
public class ResemaraDetectionIdentifierRequest {

    /**
     * May be null, in which case results are dropped.
     */
    private Listener mListener;

    public ResemaraDetectionIdentifierRequest(Listener listener) {
        mListener = listener;
    }

    /**
     * md5変換を行う
     * @param message変換対象
     * @return md5データ
     */
    private String md5(String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // Uses UTF-8 bytes, so the same input always gives the same hash.
            byte[] utf8Resource = message.getBytes("UTF-8");
            digest.update(utf8Resource);
            byte[] md5Resource = digest.digest();

            BigInteger bigInteger = new BigInteger(1, md5Resource);
            // toString(16) drops leading zeros; for example, a hash starting with byte 0x0a yields
            // 31 characters, so the loop pads it back to 32.
            String hashstring = bigInteger.toString(16);

            while (hashstring.length() < 32) {
                hashstring = "0" + hashstring;
            }
            return hashstring;
        }
        catch (Exception e) {
            Log.e(e.getMessage(), e);
        }
        // "" signals failure to the caller.
        return "";
    }

    /**
     * リスナーのonReceivedコールバック実行
     * @param message送信データ
     * @param resultKind リクエスト状態
     */
    private void sendMessage(String message, ResemaraDetectionIdResultKind resultKind) {
        if (mListener != null) {
            mListener.onReceived(message, resultKind.getKindInt());
        }
    }


    /**
     * リセマラ端末判定IDを作成する
     */
    public void createResemaraDetectionId() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
                    String advertisingId = info.getId();
                    String packageName = UnityPlayer.currentActivity.getApplicationContext().getPackageName();
                    String resemaraDetectionId = md5(advertisingId + packageName);
                    // This compares references. It still detects failure because md5 returns the
                    // interned "" literal on failure, while a successful hash is a newly built
                    // string.
                    if(resemaraDetectionId != "") {
                        //ID生成成功
                        sendMessage(resemaraDetectionId, ResemaraDetectionIdResultKind.Succeeded);
                    } else {
                        //IDが生成できなかった失敗
                        sendMessage("", ResemaraDetectionIdResultKind.Failed);
                    }
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Googleサービスが有効になっていません。
                    sendMessage("", ResemaraDetectionIdResultKind.GooglePlayServicesNotAvailable);
                } catch (IOException e) {
                    // Googleサービスに接続できませんでした。
                    sendMessage("", ResemaraDetectionIdResultKind.GooglePlayServicesDisconnect);
                } catch (GooglePlayServicesRepairableException e) {
                    // Googleサービスの回復が必要になりました。
                    sendMessage("", ResemaraDetectionIdResultKind.GooglePlayServicesRepairable);
                } catch (Exception e) {
                    // 予期せぬエラー
                    sendMessage("", ResemaraDetectionIdResultKind.UnknownError);
                }
            }
        });
        // Each call starts its own thread and lookup, and the result arrives later on that thread.
        thread.start();
    }
}
