/*
 * Stand-in for the Tencent QQ SDK (outside code that can't be had here). shareToQQ and
 * shareToQzone start QQ's share screen for result (request codes 10103 and 10104) with the share
 * params as extras; onActivityResultData hands that screen's outcome to the listener given with
 * the share: an error in the result data (extras error_code, error_msg, error_detail) to onError,
 * RESULT_OK to onComplete with the data's "result", anything else to onCancel.
 */
package com.tencent.tauth;

/**
 * An error of a share.
 */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
