/*
 * Exercises GShareQQEngine and GShareRecordCallback on JackpotActivity under Robolectric. install
 * fakes an installed package, engine builds an engine from a platform type and app id, and shared
 * takes the next startActivityForResult and checks its request code and target package. Results go
 * back through onActivityResult with the same request code. The engine reports every outcome to
 * RecordingShareListener, and the tests compare the strings it keeps in mEvents.
 */
package com.ralbelio.gshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.mellelia.jackpot.JackpotActivity;
import com.ralbelio.gshare.qq.GShareQQEngine;
import com.ralbelio.gshare.share_media.GShareSystemPrimalImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKMusicMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GShareTest {
	private Activity mActivity;
	private final RecordingShareListener mListener = new RecordingShareListener();
	/**
	 * This is the listener's own list, so clearing it here resets what the listener has recorded.
	 */
	private final List<String> mEvents = mListener.mEvents;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(JackpotActivity.class).setup().get();
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(mActivity.getPackageManager()).installPackage(info);
	}

	private GShareQQEngine engine(GSharePlatformType type, String appId) {
		GShareQQEngine engine = new GShareQQEngine();
		engine.onCreate(mActivity, new GSharePlatformConfig.GShareQQPlatform(type, appId));
		return engine;
	}

	private static Bitmap bitmap() {
		// An 8 by 8 ARGB bitmap is enough for thumbs and images.
		return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	}

	private GShareWebMedia webMedia() {
		GShareWebMedia media = new GShareWebMedia();
		media.setThumb(bitmap());
		media.setTitle("title");
		media.setDescription("summary");
		media.setWebPageUrl("https://example.org/page");
		return media;
	}

	private ShadowActivity.IntentForResult shared(int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertEquals("com.tencent.mobileqq", started.intent.getPackage());
		return started;
	}

	@Test
	public void qqWebShareSavesThumbAndCompletes() throws Exception {
		install("com.tencent.mobileqq");
		GShareQQEngine engine = engine(GSharePlatformType.QQ_PLATFORM, "1000");
		engine.share(mActivity, webMedia(), mListener);

		Bundle params = shared(10103).intent.getExtras();
		assertEquals(1, params.getInt("req_type"));
		assertEquals("title", params.getString("title"));
		assertEquals("summary", params.getString("summary"));
		assertEquals("https://example.org/page", params.getString("targetUrl"));
		// The thumb is written as a .jpg file in the external files directory, and its path goes
		// out as imageLocalUrl.
		File thumb = new File(params.getString("imageLocalUrl"));
		assertEquals(mActivity.getExternalFilesDir(null), thumb.getParentFile());
		assertTrue(thumb.getName().endsWith(".jpg"));
		byte[] jpeg = Files.readAllBytes(thumb.toPath());
		// A JPEG starts with the bytes FF D8, which read low byte first make 0xd8ff.
		assertEquals(0xd8ff, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);

		// A result whose JSON has ret 0 becomes onComplete after the earlier onOpen.
		engine.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("result", "{\"ret\":0}"));
		assertEquals(Arrays.asList("onOpen QQ_PLATFORM", "onComplete QQ_PLATFORM"), mEvents);
	}

	@Test
	public void imageMusicQzoneAndUnsupportedShares() {
		install("com.tencent.mobileqq");
		GShareQQEngine qq = engine(GSharePlatformType.QQ_PLATFORM, "1000");
		GShareVendorSDKImageMedia image = new GShareVendorSDKImageMedia();
		image.setImage(bitmap());
		qq.share(mActivity, image, mListener);
		Bundle params = shared(10103).intent.getExtras();
		// Each media type sets its own req_type: 5 for this image, 2 for music and 1 for a web
		// page.
		assertEquals(5, params.getInt("req_type"));
		assertTrue(new File(params.getString("imageLocalUrl")).isFile());

		GShareVendorSDKMusicMedia music = new GShareVendorSDKMusicMedia();
		music.setThumb(bitmap());
		music.setTitle("song");
		music.setDescription("singer");
		music.setMusicUrl("https://example.org/song.mp3");
		qq.share(mActivity, music, mListener);
		params = shared(10103).intent.getExtras();
		assertEquals(2, params.getInt("req_type"));
		assertEquals("song", params.getString("title"));
		assertEquals("singer", params.getString("summary"));
		assertEquals("https://example.org/song.mp3", params.getString("targetUrl"));
		// The music URL goes out both as targetUrl and as audio_url.
		assertEquals("https://example.org/song.mp3", params.getString("audio_url"));

		engine(GSharePlatformType.QZONE_PLATFORM, "1000").share(mActivity, webMedia(), mListener);
		// QZONE_PLATFORM shares use request code 10104 instead of 10103 and send the thumb as a
		// one-entry imageUrl list.
		params = shared(10104).intent.getExtras();
		assertEquals(1, params.getInt("req_type"));
		assertEquals(1, params.getStringArrayList("imageUrl").size());
		assertEquals("https://example.org/page", params.getString("targetUrl"));

		qq.share(mActivity, new GShareSystemPrimalImageMedia(), mListener);
		// This engine refuses GShareSystemPrimalImageMedia: nothing is started and onError is the
		// last event.
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
		assertEquals("onError QQ_PLATFORM 不支持的媒体类型。", mEvents.get(mEvents.size() - 1));
	}

	@Test
	public void errorPathsAndCancel() {
		// With a null app id the share fails first; with an id but no QQ package installed, the
		// second share fails.
		engine(GSharePlatformType.QQ_PLATFORM, null).share(mActivity, webMedia(), mListener);
		GShareQQEngine qq = engine(GSharePlatformType.QQ_PLATFORM, "1000");
		qq.share(mActivity, webMedia(), mListener);
		assertEquals("onError QQ_PLATFORM 腾讯QQ未安装。", mEvents.get(1));
		assertTrue(mEvents.get(0).startsWith("onError QQ_PLATFORM QQ平台暂未设置其APPID"));

		install("com.tencent.mobileqq");
		mEvents.clear();
		qq.share(mActivity, webMedia(), mListener);
		shared(10103);
		// RESULT_CANCELED with no data gives onCancel.
		qq.onActivityResult(10103, Activity.RESULT_CANCELED, null);
		qq.share(mActivity, webMedia(), mListener);
		// RESULT_OK carrying error_code and error_msg gives onError; no detail was sent, so
		// errdetail prints as null.
		qq.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("error_code", -6).putExtra("error_msg", "denied"));
		assertEquals(Arrays.asList("onOpen QQ_PLATFORM", "onCancel QQ_PLATFORM", "onOpen QQ_PLATFORM",
				"onError QQ_PLATFORM errcode=-6 errmsg=denied errdetail=null"), mEvents);
	}

	/**
	 * Ends a recording, which shows an AlertDialog of targets. It picks the item when one is
	 * given, presses the button and runs posted work, then returns the started share intent or
	 * null.
	 */
	private Intent pressAfterRecord(String video, Integer item, int button) {
		new GShareRecordCallback(mActivity, mListener).onEndRecordSuccess(video);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (item != null) {
			shadowOf(dialog).clickOnItem(item);
		}
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(mActivity).getNextStartedActivity();
	}

	@Test
	public void screenRecordOffersShareOfTheVideo() throws Exception {
		install("com.tencent.mobileqq");
		install("com.tencent.mm");
		File video = new File(mActivity.getExternalFilesDir(null), "record.mp4");
		Files.write(video.toPath(), new byte[]{0, 0, 0, 24});

		Intent share = pressAfterRecord(video.getPath(), 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals("com.tencent.mm", share.getPackage());
		assertEquals("video/*", share.getType());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(mActivity.getPackageName() + ".gshare.fileprovider", uri.getAuthority());
		// The file provider URI reads back the four bytes written above.
		assertArrayEquals(new byte[]{0, 0, 0, 24}, mActivity.getContentResolver().openInputStream(uri).readAllBytes());

		// With no item picked, the positive button shares to the QQ package.
		assertEquals("com.tencent.mobileqq", pressAfterRecord(video.getPath(), null, DialogInterface.BUTTON_POSITIVE).getPackage());
		// The negative button starts nothing and reports no event, so only two onOpen events are
		// recorded.
		assertNull(pressAfterRecord(video.getPath(), null, DialogInterface.BUTTON_NEGATIVE));
		assertEquals(Arrays.asList("onOpen WEIXIN_PLATFORM", "onOpen QQ_PLATFORM"), mEvents);

		GShareRecordCallback callback = new GShareRecordCallback(mActivity, mListener);
		callback.onStartRecordSuccess();
		// Start success and each failure show a toast, and each failure toast carries the message
		// it was given.
		assertEquals("开始录制", ShadowToast.getTextOfLatestToast());
		callback.onStartRecordFailed("no permission");
		assertEquals("no permission", ShadowToast.getTextOfLatestToast());
		callback.onEndRecordFailed("disk full");
		assertEquals("disk full", ShadowToast.getTextOfLatestToast());
	}
}
