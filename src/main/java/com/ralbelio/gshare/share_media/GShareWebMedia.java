/*
 * Plain holder on top of the base media: thumb, title and URL each stay null until set. Setters
 * store values without any checks, and the thumbnail bitmap is kept by reference, not copied.
 */
package com.ralbelio.gshare.share_media;

import android.graphics.Bitmap;

/**
 * 网页分享: thumb, title, description and web page url.
 */
public class GShareWebMedia extends GShareBaseMedia
{
	private Bitmap m_thumb = null;
	private String m_strTitle = null;
	private String m_strWebPageUrl = null;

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

	public String getWebPageUrl()
	{
		return m_strWebPageUrl;
	}

	public void setWebPageUrl(String webPageUrl)
	{
		m_strWebPageUrl = webPageUrl;
	}
}
