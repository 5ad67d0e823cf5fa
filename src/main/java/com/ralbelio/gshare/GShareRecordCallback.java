/*
 * Shows feedback for a recording session and offers to share the finished video. Start success and
 * both failure callbacks only show a short toast on the activity given at construction. On end
 * success it opens a dialog that cannot be dismissed by back or outside taps, lets the user pick
 * one of two platforms, and on the positive button builds a video media from the recorded path and
 * hands it to the system share call along with the listener given at construction. The inner
 * listener class turns each share event into a toast on the same activity.
 */
package com.ralbelio.gshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.listener.GShareRecordListener;
import com.ralbelio.gshare.share_media.GShareSystemPrimalVideoMedia;

public class GShareRecordCallback implements GShareRecordListener
{
	private Activity myActivity = null;
	private GShareListener myShareListener = null;
	
	public GShareRecordCallback(Activity activity, GShareListener shareListener)
	{
		myShareListener = shareListener;
		myActivity = activity;
	}
	
	@Override
	public void onEndRecordFailed(String recordFailedMsg)
	{
		// 录制失败
	    Toast.makeText(myActivity, recordFailedMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onEndRecordSuccess(final String videoPath)
	{
	    // 录制成功
		
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);  
		builder.setTitle("请选择分享平台");
		// A one-element array lets the anonymous click listeners write the choice back into this
		// method. Its default of QQ matches the preselected index 1 passed to
		// setSingleChoiceItems.
		final GSharePlatformType[] platformType = new GSharePlatformType[1];
		platformType[0] = GSharePlatformType.QQ_PLATFORM;
		DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which)
		    {
		        // Index 0 is the first item in the choice list and maps to WeChat; any other
		        // index, here only 1, maps to QQ.
		        if (which==0)
		        {  
					platformType[0] = GSharePlatformType.WEIXIN_PLATFORM;
				}else
				{
					platformType[0] = GSharePlatformType.QQ_PLATFORM;
				}
		    }  
		 };
		 builder.setSingleChoiceItems(new String[]{"微信", "QQ"}, 1, choiceListener);

		builder.setPositiveButton("分享", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				GShareSystemPrimalVideoMedia videoMedia = new GShareSystemPrimalVideoMedia();
				videoMedia.setDescription("视频分享.");
				videoMedia.addMediaPath(videoPath);
				// The array is read when the button is clicked, so the last choice wins; with no
				// tap on the list it is still QQ.
				GShareInterface.doShareWithSystemPrimal(myActivity, platformType[0], videoMedia, myShareListener);
			}
		});
		// The negative button does nothing, so cancelling shares nothing and calls no listener
		// method.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
		
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.setCancelable(false).show();
	}

	@Override
	public void onStartRecordFailed(String recordFailedMsg)
	{
	    // 录制开始失败
	    Toast.makeText(myActivity, recordFailedMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStartRecordSuccess()
	{
	    // 录制开始成功
	    Toast.makeText(myActivity, "开始录制", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each callback toasts on the outer activity, adding the platform type's string form to a
	 * fixed event label.
	 */
	public class MyShareListener implements GShareListener
	{

		@Override
		public void onCancel(GSharePlatformType platformType)
		{
            Toast.makeText(myActivity, platformType + " share onCancel",Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(GSharePlatformType platformType)
		{
            Toast.makeText(myActivity, platformType + " share onComplete",Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(GSharePlatformType platformType, String errorMsg)
		{
            Toast.makeText(myActivity, platformType + " share onError:" + errorMsg ,Toast.LENGTH_SHORT).show();
		}
		
		@Override
        public void onOpen(GSharePlatformType platformType)
		{
            Toast.makeText(myActivity, platformType + " app onOpen",Toast.LENGTH_SHORT).show();
        }
		
	}

}
