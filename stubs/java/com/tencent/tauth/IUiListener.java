/*
 * Stand-in for the Tencent QQ SDK (outside code that can't be had here). shareToQQ and
 * shareToQzone start QQ's share screen for result (request codes 10103 and 10104) with the share
 * params as extras; onActivityResultData hands that screen's outcome to the listener given with
 * the share: an error in the result data (extras error_code, error_msg, error_detail) to onError,
 * RESULT_OK to onComplete with the data's "result", anything else to onCancel.
 */
package com.tencent.tauth;

/**
 * Told the outcome of a share.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();

	void onWarning(int warningCode);
}
