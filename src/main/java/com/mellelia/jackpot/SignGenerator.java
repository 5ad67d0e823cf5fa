/*
 * Reads the DER encoding of the certificate in the app's first signing signature and hashes it on
 * request. The private constructor, reached through open(), does all the reading. It stops at the
 * first missing or failing step and leaves mBytes null, so available() tells whether a certificate
 * was read. get can be called any number of times with different algorithms, because the bytes are
 * kept until close().
 */
package com.mellelia.jackpot;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * APKの署名を取得する
 */
public class SignGenerator {
    private byte[] mBytes;
    /**
     * コンストラクタ
     */
    private SignGenerator() {
        Context activity = UnityPlayer.currentActivity;
        Signature signature = null;
        try {
            // Only the first entry of the returned signatures is used below.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null &&
                    signatures.length > 0){
                signature = signatures[0];
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (signature == null) {
            return;
        }
        // The signature bytes are parsed as an X.509 certificate and then re-encoded, so the hash
        // is over the getEncoded output.
        byte[] bytes = signature.toByteArray();
        if (bytes == null) {
            return;
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        CertificateFactory factory = null;
        try {
            // Certificate errors are swallowed here and below; each one leaves mBytes null.
            factory = CertificateFactory.getInstance("X509");
        }catch (CertificateException e){

        }
        if (factory == null) {
            return;
        }
        X509Certificate certificate = null;
        try {
            certificate = (X509Certificate) factory.generateCertificate(stream);
        }catch (CertificateException e){

        }
        if (certificate == null) {
            return;
        }
        try {
            mBytes = certificate.getEncoded();
        }catch (CertificateEncodingException e){
        }
    }

    /**
     * オープン
     */
    public static SignGenerator open() {
        return new SignGenerator();
    }

    /**
     * 使用可能かどうか
     */
    public boolean available() {
        return mBytes != null;
    }

    /**
     * 閉じる
     */
    public void close() {
        // After close, available() is false and get returns null.
        mBytes = null;
    }

    /**
     * Digest値を取得
     * @param algorithm・・・ハッシュアルゴリズム種別
     */
    public String get(int algorithm) {
        if (!available()) {
            return null;
        }

        String algo = null;
        // Uses the same selector as AssetsDigestGenerator: 0 is MD5, 1 is SHA-1, and anything else
        // is SHA-256.
        switch (algorithm) {
            case 0:
                algo = "md5";
                break;
            case 1:
                algo = "sha1";
                break;
            default:
                algo = "sha256";
                break;
        }

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(algo);
        } catch (NoSuchAlgorithmException e) {}
        if (digest == null) {
            return null;
        }
        // Hashes the whole array in one call. A 32-byte SHA-256 hash gives "%064X", which is 64
        // hex digits with leading zeros kept.
        byte[] hash = digest.digest(mBytes);
        BigInteger bi = new BigInteger(1, hash);
        return String.format("%0" + (hash.length << 1) + "X", bi).toLowerCase();
    }
}
