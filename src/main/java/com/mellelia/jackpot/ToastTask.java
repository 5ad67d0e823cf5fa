/*
 * Keeps a short toast on screen for a chosen time by showing it again in a background loop. The
 * toast is cancelled when the time runs out, when the task is cancelled, or when the sleep is
 * interrupted. create builds a LENGTH_SHORT toast, and execute runs the loop.
 */
package com.mellelia.jackpot;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class ToastTask extends AsyncTask<Void, Void, Void> {
	private static final long SLEEP_DURATION = 1850;
	private static final long SHORT_DURATION = 2000;

	private Toast mToast;
	private long mDuration;

	private ToastTask(Toast toast, long duration) {
		mToast = toast;
		mDuration = duration;
	}

	public static ToastTask create (Context context, int resourceId, long duration) {
		return ToastTask.create(context, context.getResources().getText(resourceId), duration);
	}

	public static ToastTask create(Context context, CharSequence text, long duration) {
		return new ToastTask(Toast.makeText(context, text, Toast.LENGTH_SHORT), duration);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			long remain = mDuration;
			while (remain > 0 && !isCancelled()) {
				mToast.show();
				if (isCancelled()) {
					// 表示直後にキャンセルされた場合
					break;
				}
				// Each turn sleeps at most 1850 ms but deducts 2000. For example, 5000 shows the
				// toast at 0, 1850 and 3700 ms while remain goes 5000, 3000, 1000, then -1000
				// after a last 1000 ms sleep, ending at 4700 ms.
				long duration = remain < SLEEP_DURATION ? remain : SLEEP_DURATION;
				Thread.sleep(duration);
				remain -= SHORT_DURATION;
			}
		} catch (InterruptedException e) {
		} finally {
			// The toast is cancelled on every exit path, interruption included.
			mToast.cancel();
		}
		return null;
	}
}
