/*
 * Plain holder: each added field stays null until its setter runs. Setters store values as given,
 * without validation, and the bitmap is kept by reference, not copied.
 */
package com.ralbelio.gshare.share_media;

import android.graphics.Bitmap;

/**
 * 厂商SDK音乐分享: thumb, title, description and music url.
 */
public class GShareVendorSDKMusicMedia extends GShareBaseMedia
{
	private Bitmap m_thumb = null;
	private String m_strTitle = null;
	private String m_strMusicUrl = null;

	public Bitmap getThumb()
	{
		return m_thumb;
	}

	public void setThumb(Bitmap thumb)
	{
		m_thumb = thumb;
	}

	public String getTitle()
	{
		return m_strTitle;
	}

	public void setTitle(String title)
	{
		m_strTitle = title;
	}

	public String getMusicUrl()
	{
		return m_strMusicUrl;
	}

	public void setMusicUrl(String musicUrl)
	{
		m_strMusicUrl = musicUrl;
	}
}
