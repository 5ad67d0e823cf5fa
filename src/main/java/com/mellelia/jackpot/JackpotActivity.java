/*
 * Runs as the Unity host activity and forwards its lifecycle events to static methods found by
 * reflection. It also keeps tagged instances for other code through InstanceHolder and routes
 * permission and settings results into the PermissionRequest singleton. onCreate, onResume, onStop
 * and onNewIntent each call super first and then invokeMethod. invokeMethod calls the public
 * static method with the same name and parameter types on every class returned by
 * getActivityClasses. mPermission carries a denied permission's name from the request result to
 * the later settings result, and it survives activity recreation through the saved state.
 */
package com.mellelia.jackpot;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Lifecycle events are forwarded by reflection to static methods on JackpotActivityCallback and on
 * every class named by a manifest meta-data key whose value is
 * "com.mellelia.jackpot.JackpotActivityProxy".
 */
public class JackpotActivity extends UnityPlayerActivity implements InstanceHolder {
	public static final int REQUEST_GOOGLE_PLAY_SERVICES = 20000;
	
	/**
	 * Request codes matched in the result callbacks below; PermissionRequest sends
	 * REQUEST_PERMISSION_FIRST and REQUEST_SETTINGS.
	 */
	public static final int REQUEST_PERMISSION_FIRST = 10001;
	public static final int REQUEST_PERMISSION_FINAL = 10002;
	public static final int REQUEST_SETTINGS = 10003;
	private static final String STATE_PERMISSION = "permission";
	
	/**
	 * Instanceを保持するクラス
	 */
	private InstanceHolderImpl mInstanceHolderImpl;
	/**
	 * Set only when a permission request returns a non-granted result. It stays null until then.
	 */
	private String mPermission;
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("onNewIntent(Intent)");
		super.onNewIntent(intent);
		invokeMethod("onNewIntent", new Class[]{Intent.class}, new Object[]{intent});
	}
	
	@Override
	protected void onResume() {
		Log.d("onResume()");
		super.onResume();
		invokeMethod("onResume", new Class[]{}, new Object[]{});
	}
	
	@Override
	protected void onStop() {
		Log.d("onStop()");
		super.onStop();
		invokeMethod("onStop", new Class[]{}, new Object[]{});
	}
	
	/* (非 Javadoc)
	 * @see com.mellelia.jackpot.InstanceHolder#get(java.lang.String)
	 */
	@Override
	public Object get(String tag) {
		return mInstanceHolderImpl.get(tag);
	}
	
	/**
	 * Base list of callback classes; a subclass can override it. getActivityClasses extends this
	 * list with classes named in the manifest.
	 */
	protected Class[] getDefaultClasses() {
		return new Class[]{JackpotActivityCallback.class};
	}
	
	/* (非 Javadoc)
	 * @see com.mellelia.jackpot.InstanceHolder#remove(java.lang.String)
	 */
	@Override
	public void remove(String instance) {
		mInstanceHolderImpl.remove(instance);
	}
	
	/* (非 Javadoc)
	* @see com.mellelia.jackpot.InstanceHolder#set(java.lang.String, java.lang.Object)
	*/
	@Override
	public void set(String tag, Object instance) {
		mInstanceHolderImpl.set(tag, instance);
	}
	
	UnityPlayer getUnityPlayer() {
		return mUnityPlayer;
	}
	/**
	 * Built on first use and then reused for the life of this activity instance.
	 */
	private ArrayList<Class> mActivityClasses;
	/**
	 * メタデータを確認しクラスを複数読み込む
	 */
	private List<Class> getActivityClasses() {
		if(mActivityClasses != null) {
			return mActivityClasses;
		}
	
		// Copied into an ArrayList because Arrays.asList is fixed-size and manifest classes are
		// appended below.
		mActivityClasses = new ArrayList<Class>(Arrays.asList(getDefaultClasses()));
		
		Bundle meta = null;
		ApplicationInfo applicationInfo = null;
		try {
			// If the lookup fails, the list keeps only the default classes.
			applicationInfo = getPackageManager().getApplicationInfo(getPackageName() ,PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(e.getMessage());
		}
		if(applicationInfo != null) {
			meta = applicationInfo.metaData;
		}
		if(meta != null) {
			Set<String> keys = meta.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()) {
				String key = it.next();
				Object obj = meta.get(key);
				// The meta-data key itself is the class name to load. A class that cannot be found
				// is logged and skipped.
				if(obj instanceof String && "com.mellelia.jackpot.JackpotActivityProxy".equals(obj)) {
					try {
						Class clazz = Class.forName(key);
						mActivityClasses.add(clazz);
					} catch (ClassNotFoundException e) {
						Log.d(e.getLocalizedMessage(), e);
					}
				}
			}
		}
		return mActivityClasses;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("onCreate(Bundle)");
		// Android 標準の処理
		super.onCreate(savedInstanceState);
		// Runs before the optional JackpotUnityPlayer swap below, so the swap happens after the
		// onCreate callbacks.
		invokeMethod("onCreate", new Class[]{Bundle.class}, new Object[]{savedInstanceState});
		ApplicationInfo ai;
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e.getMessage(), e);
			// Returning here skips only the player swap, because the callbacks have already run.
			return;
		}
		// getBoolean yields false when the key is absent, so the default Unity player stays in
		// place.
		if(ai.metaData != null && ai.metaData.getBoolean("com.mellelia.jackpot.UseJackpotUnityPlayer"))
		{
			mUnityPlayer = new JackpotUnityPlayer(this);
			setContentView(mUnityPlayer);
			mUnityPlayer.requestFocus();
		}
	}
	/* (非 Javadoc)
	 * @see com.unity3d.player.UnityPlayerActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_SETTINGS:
			// Rechecks the permission remembered from the last denial once the user comes back
			// from the settings screen.
			int isPermit = PermissionChecker.checkSelfPermission(this.getApplicationContext(), mPermission);
			if(isPermit == PackageManager.PERMISSION_GRANTED) {
				PermissionRequest.getInstance().handlePermissionGranted();
			} else {
				PermissionRequest.getInstance().handlePermissionDenied();
			}
			break;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
		case REQUEST_PERMISSION_FIRST:
		case REQUEST_PERMISSION_FINAL:
			// Only the first entry is examined, because requests send a single permission.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 許可された
				PermissionRequest.getInstance().handlePermissionGranted();
			} else if(grantResults.length == 0) {
				// An empty result array is treated as a denial.
				PermissionRequest.getInstance().handlePermissionDenied();
			} else {
				mPermission = permissions[0];
				// "今後表示しない" にチェックがあるかどうか
				final boolean ret = ActivityCompat.shouldShowRequestPermissionRationale(this, mPermission);
				if (ret) {
					// チェックなし
					switch (requestCode) {
					// After a first denial the listener is asked to explain and retry. A denial of
					// the final request ends as denied.
					case REQUEST_PERMISSION_FIRST:
						PermissionRequest.getInstance().handlePermissionNeedExplain(PermissionExplainType.Normal, mPermission);
						break;
					case REQUEST_PERMISSION_FINAL:
						PermissionRequest.getInstance().handlePermissionDenied();
						break;
					}
				} else {
					// チェックあり
					PermissionRequest.getInstance().handlePermissionNeedExplain(PermissionExplainType.OpenSettings, mPermission);
				}
			}
			break;
		default:
			// その他の許可リクエストは範囲外
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the name so that a settings result delivered to a recreated activity can still
		// be checked.
		mPermission = savedInstanceState.getString(STATE_PERMISSION);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(STATE_PERMISSION, mPermission);
		super.onSaveInstanceState(outState);
	}
	
	private void invokeMethod(String methodName, Class<?>[] parameterTypes, Object[] args) {
		if (mInstanceHolderImpl == null) {
			// Created on the first dispatch, which is the onCreate callback. get, set and remove
			// called before any dispatch would throw NullPointerException.
			mInstanceHolderImpl = new InstanceHolderImpl();
		}
		for (Class clazz : this.getActivityClasses()) {
			Method method = null;
			try {
				// getMethod finds only public methods, inherited ones included. A class without
				// the hook is logged and skipped.
				method = clazz.getMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				Log.d(e.getLocalizedMessage(), e);
				continue;
			}
			try {
				// The null receiver means hooks must be static. A reflective failure, or an
				// exception thrown inside a hook, is rethrown unchecked and aborts the lifecycle
				// method.
				method.invoke(null, args);
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
