/*
 * Implements every GShareListener callback by appending one string to the public mEvents list, so
 * tests compare share outcomes, in arrival order, with plain list equality.
 */
package com.ralbelio.gshare;

import com.ralbelio.gshare.listener.GShareListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each share event as "onOpen QQ_PLATFORM", "onError QQ_PLATFORM message", ...
 */
public class RecordingShareListener implements GShareListener {
	public final List<String> mEvents = new ArrayList<String>();

	@Override
	public void onOpen(GSharePlatformType platformType) {
		mEvents.add("onOpen " + platformType);
	}

	@Override
	public void onCancel(GSharePlatformType platformType) {
		mEvents.add("onCancel " + platformType);
	}

	@Override
	public void onComplete(GSharePlatformType platformType) {
		mEvents.add("onComplete " + platformType);
	}

	@Override
	public void onError(GSharePlatformType platformType, String errorMsg) {
		// A null message is still appended, and the entry ends in "null".
		mEvents.add("onError " + platformType + " " + errorMsg);
	}
}
