/*
 * Share outcomes, each tagged with its platform; the system share in GShareInterface calls only
 * onOpen and onError.
 */
package com.ralbelio.gshare.listener;

import com.ralbelio.gshare.GSharePlatformType;

/**
 * 分享结果监听
 */
public interface GShareListener
{
	/**
	 * The platform's share screen has been opened.
	 */
	void onOpen(GSharePlatformType platformType);

	void onCancel(GSharePlatformType platformType);

	void onComplete(GSharePlatformType platformType);

	void onError(GSharePlatformType platformType, String errorMsg);
}
