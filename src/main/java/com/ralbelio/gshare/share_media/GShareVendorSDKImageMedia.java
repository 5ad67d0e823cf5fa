/*
 * Adds an in-memory bitmap, null until set, to the base description and file paths.
 */
package com.ralbelio.gshare.share_media;

import android.graphics.Bitmap;

/**
 * 厂商SDK图片分享
 */
public class GShareVendorSDKImageMedia extends GShareBaseMedia
{
	private Bitmap m_image = null;

	public Bitmap getImage()
	{
		return m_image;
	}

	public void setImage(Bitmap image)
	{
		m_image = image;
	}
}
