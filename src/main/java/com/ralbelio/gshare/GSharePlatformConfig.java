/*
 * Per-platform share settings: GSharePlatform carries only the platform type, and GShareQQPlatform
 * adds the QQ app id. Engines receive one of these in onCreate.
 */
package com.ralbelio.gshare;

/**
 * 分享平台配置
 */
public class GSharePlatformConfig
{
	/**
	 * 平台配置基类
	 */
	public static class GSharePlatform
	{
		private final GSharePlatformType m_platformType;

		public GSharePlatform(GSharePlatformType platformType)
		{
			m_platformType = platformType;
		}

		public GSharePlatformType getPlatformType()
		{
			return m_platformType;
		}
	}

	/**
	 * QQ与QQ空间平台配置
	 */
	public static class GShareQQPlatform extends GSharePlatform
	{
		private final String m_strAppID;

		/**
		 * @param platformType QQ_PLATFORM or QZONE_PLATFORM
		 * @param appID the app's id on the Tencent QQ platform
		 */
		public GShareQQPlatform(GSharePlatformType platformType, String appID)
		{
			// Any platform type is accepted; nothing checks it against QQ or Qzone.
			super(platformType);
			m_strAppID = appID;
		}

		public String getAppID()
		{
			return m_strAppID;
		}
	}
}
