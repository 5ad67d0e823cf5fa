package com.mellelia.jackpot;

/**
 * JackpotActivity が既定でライフサイクルの public static メソッドを探すクラス
 */
public class JackpotActivityCallback {
}
