/*
 * Outcome of starting and of ending a screen recording; each failure carries a message.
 */
package com.ralbelio.gshare.listener;

/**
 * 录屏结果监听
 */
public interface GShareRecordListener
{
	void onStartRecordSuccess();

	void onStartRecordFailed(String recordFailedMsg);

	/**
	 * @param videoPath 录制的视频文件路径
	 */
	void onEndRecordSuccess(String videoPath);

	void onEndRecordFailed(String recordFailedMsg);
}
