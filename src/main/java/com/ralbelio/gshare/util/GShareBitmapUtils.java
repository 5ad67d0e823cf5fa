/*
 * Writes the bitmap as a quality-100 JPEG and replaces any file at the path. IO failures on
 * opening, writing or closing are logged, not thrown, so the method returns normally either way.
 */
package com.ralbelio.gshare.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class GShareBitmapUtils
{
	/**
	 * Writes the bitmap as a JPEG file at filePath; a null bitmap writes nothing.
	 */
	public static void saveBitmapFile(Bitmap bitmap, String filePath)
	{
		if (null == bitmap)
			return;

		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		}
		catch (IOException e)
		{
			GShareLogUtils.e("save bitmap file failed: " + e.getMessage());
		}
		finally
		{
			// out stays null when opening failed, so then there is nothing to close.
			if (null != out)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					GShareLogUtils.e("close bitmap file failed: " + e.getMessage());
				}
			}
		}
	}
}
