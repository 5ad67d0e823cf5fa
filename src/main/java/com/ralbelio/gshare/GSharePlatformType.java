/*
 * Share target platforms; GShareInterface maps each one to an app package.
 */
package com.ralbelio.gshare;

/**
 * 分享平台类型
 */
public enum GSharePlatformType
{
	QQ_PLATFORM,
	WEIXIN_PLATFORM,
	QZONE_PLATFORM
}
