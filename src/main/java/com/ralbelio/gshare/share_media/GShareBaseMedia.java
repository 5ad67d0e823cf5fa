/*
 * Base share content: a description, null until set, and an ordered list of file paths.
 * getMediaPaths returns the list field itself, so changes a caller makes to it alter the media.
 */
package com.ralbelio.gshare.share_media;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享媒体基类: the description and the local files to share.
 */
public abstract class GShareBaseMedia
{
	private String m_strDescription = null;
	private List<String> m_listMediaPaths = new ArrayList<String>();

	public String getDescription()
	{
		return m_strDescription;
	}

	public void setDescription(String description)
	{
		m_strDescription = description;
	}

	/**
	 * Adds a local file to share.
	 */
	public void addMediaPath(String mediaPath)
	{
		// No check is made here; duplicates are kept, and GShareInterface skips paths that are not
		// files.
		m_listMediaPaths.add(mediaPath);
	}

	public List<String> getMediaPaths()
	{
		return m_listMediaPaths;
	}
}
