/*
 * Computes a lowercase hex digest of a file bundled in the app's assets, which it reads through
 * the current Unity activity's AssetManager. A caller calls open with a path, checks available(),
 * calls get with an algorithm selector and then calls close(). get consumes the stream, so a
 * second get on the same instance hashes only what is left of it.
 */
package com.mellelia.jackpot;

import android.content.res.AssetManager;

import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * アセットファイルのダイジェスト値を生成する
 */
public class AssetsDigestGenerator implements Closeable {
	
	private InputStream mStream;
	
	/**
	 * コンストラクタ
	 * @param path・・・APKファイル中のファイルパス
	 */
	private AssetsDigestGenerator(String path) {
		AssetManager assetsManager = UnityPlayer.currentActivity.getAssets();
		try {
			// A failed open is swallowed and leaves mStream null, so available() reports false and
			// get returns null.
			mStream = assetsManager.open(path);
		} catch (IOException e) {}
	}
	
	/**
	 * オープン
	 * @param path・・・APKファイル中のファイルパス
	 */
	public static AssetsDigestGenerator open(String path) {
		return new AssetsDigestGenerator(path);
	}
	
	/**
	 * 使用可能かどうか
	 */
	public boolean available() {
		return mStream != null;
	}
	
	/**
	 * 閉じる
	 */
	@Override
	public void close() {
		if (mStream == null) {
			return;
		}
		
		try {
			mStream.close();
		} catch (IOException e) {}
		
		// Nulling the field lets close be called again safely and makes later get calls return
		// null.
		mStream = null;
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
		// 0 selects MD5, 1 selects SHA-1, and any other value, including negatives, selects
		// SHA-256.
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
		
		byte[] buffer = new byte[8192];
		int result = 0;
		// Reads 8 KiB chunks until read returns -1. An IOException leaves result at the last chunk
		// size instead of -1, so the check after the loop returns null rather than a partial
		// digest.
		while (result != -1) {
			try {
				result = mStream.read(buffer);
			} catch (IOException e) {
				break;
			}
			if (result > 0) {
				digest.update(buffer, 0, result);
			}
		}
		if (result == -1) {
			byte[] hash = digest.digest();
			BigInteger bi = new BigInteger(1, hash);
		    // Signum 1 makes BigInteger treat the hash as unsigned. The width is two hex digits
		    // per byte, so a 16-byte MD5 hash gives "%032X", which keeps leading zeros before
		    // lowercasing.
		    return String.format("%0" + (hash.length << 1) + "X", bi).toLowerCase();
		}
		
		return null;
	}
}
