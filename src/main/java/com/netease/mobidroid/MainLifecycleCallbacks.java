/*
 * Tracks whether the app is in the foreground by counting started activities, and turns these
 * transitions into analytics sessions. When the count goes from 0 to 1, a new session starts
 * unless the app was in the background for less than 30 seconds. When the count drops to 0, only
 * the stop time is recorded. The stop event for a session is sent later, by stopRealSession, using
 * the start time, UUID and stop time kept in the da_session preferences. This lets a stop recorded
 * before the process ended be reported on the next launch. On every resume, the current page's
 * visual experiment code, if any, is run through a lazily created VisualDebugProxy, which is
 * destroyed when the app goes to the background.
 */
package com.netease.mobidroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobidroid.utils.LogUtil;
import com.netease.mobidroid.utils.ViewUtil;
import com.netease.mobidroid.visualization.proxy.ProxyConfig;
import com.netease.mobidroid.visualization.proxy.VisualDebugProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MainLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{

	private static final String TAG = "MainLifecycleCallbacks";
	/**
	 * Number of activities between onStart and onStop; a value of zero means the app is in the
	 * background.
	 */
	private int mStartedActivityCount = 0;
	/**
	 * Number of created but not yet destroyed activities, read through getCreateActivityCount.
	 */
	private int mCreateActivityCount = 0;
	private long mSessionStartTime;
	/**
	 * Stop time in seconds of the current process's last background transition; it is 0 when there
	 * was none, or after a quick return that reuses the session.
	 */
	private long mSessionStopTime;
	private Context mContext;
	private VisualDebugProxy mProxy;
	private DiskBasedCache mCache;

	public MainLifecycleCallbacks(Context context, DiskBasedCache cache) {
		mContext = context;
		mCache = cache;
	}

	private long getSecTime() {
		return System.currentTimeMillis() / 1000;
	}

	private String getStartType() {
		String start_type = "normal";

		// A non-zero in-memory stop time means this process already went to the background once,
		// so the new session is labelled background; otherwise a start type saved in preferences,
		// if any, is used.
		if (mSessionStopTime != 0) {
			start_type = "background";
		} else {
			String tmp = DASharePref.getInstance(mContext).get("da_session", "session_start_type", "");
			if (!TextUtils.isEmpty(tmp)) {
				start_type = tmp;
			} else {
				start_type = "normal";
			}
		}

		// 清空记录
		DASharePref.getInstance(mContext).put("da_session", "session_start_type", "");
		return start_type;
	}
	
	private void handleVisualExp(Activity activity) {
		try {
			// Visual experiments are skipped whenever a scheme data type is set, and also when
			// there is no cache, no variables, no entry for this page, or an empty code.
			if (!TextUtils.isEmpty(DAConfig.getInstance().getSchemeDataType())) {
				return;
			}
			
			if (mCache == null) {
				return;
			}
			
			Map<String, Object> map = mCache.getVariables();	
			if (map == null) {
				return;
			}
			
			// The page key is a percent sign followed by the page's MD5 id, matching how page
			// variables are keyed in the cache.
			String pageId = "%" + ViewUtil.getPageIdMD5(activity);
			if (!map.containsKey(pageId)) {
				return;
			}
			
			String code = DATracker.getInstance().getVariable(pageId, "");
			if (TextUtils.isEmpty(code)) {
				return;
			}
			
			if (mProxy == null) {
				mProxy = new VisualDebugProxy(new ProxyConfig());
			}
			// One proxy is reused across resumes, so its activity is refreshed on each resume
			// before the code runs.
			mProxy.getConfig().activity = activity;
			mProxy.handleRunningVersion(code);
		} catch (Exception e) {
			// Any failure is caught here so that a broken experiment cannot crash the lifecycle
			// callback.
			e.printStackTrace();
		}
	}
	
	private void startSession() {
		// In the first start of a process the stop time is 0, so the delay equals the current
		// epoch seconds and a new session always begins. Example: a stop at 100 s and a start at
		// 120 s give 20, so the session is kept; a start at 140 s gives 40, so a new session
		// starts.
		long delay = getSecTime() - mSessionStopTime;
		if (delay < 30) {
			// 短时间内回到前台，沿用当前会话
			mSessionStopTime = 0;
			// Zeroing the stored stop time stops stopRealSession from later reporting the
			// continued session as ended.
			DASharePref.getInstance(mContext).put("da_session", "session_stop_time", mSessionStopTime);
			return;
		}
		// Must run before the new start time and UUID are written, because it reads those
		// preference values to describe the session that is ending.
		stopRealSession();
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("session_start_type", getStartType());
		String uuid = UUID.randomUUID().toString().toUpperCase();
		properties.put("session_uuid", uuid);
		mSessionStartTime = getSecTime();
		properties.put("session_start_time", mSessionStartTime);
		DASharePref.getInstance(mContext).put("da_session", "session_start_time", mSessionStartTime);
		DASharePref.getInstance(mContext).put("da_session", "session_uuid", uuid);
		DATracker.getInstance().startSession(properties);
	}

	private void stopRealSession() {
		Map<String, Object> properties = new HashMap<String, Object>();
		long stopTime = DASharePref.getInstance(mContext).get("da_session", "session_stop_time", 0L);
		// A stored stop time of 0 means no session is waiting to be closed, so no stop event is
		// sent; after sending one, the value is reset so the same session is not reported twice.
		if (stopTime != 0) {
			properties.put("session_stop_time", stopTime);
			properties.put("session_start_time", DASharePref.getInstance(mContext).get("da_session", "session_start_time", 0L));
			String uuid = DASharePref.getInstance(mContext).get("da_session", "session_uuid", "");
			properties.put("session_uuid", uuid);
			DATracker.getInstance().stopSession(properties);
			DASharePref.getInstance(mContext).put("da_session", "session_stop_time", 0L);
		}
	}

	private void stopSession() {
		
		// Only records the stop time; the stop event is deferred to the next startSession that
		// falls outside the 30 second window.
		mSessionStopTime = getSecTime();
		DASharePref.getInstance(mContext).put("da_session", "session_stop_time", mSessionStopTime);
	}

	public int getCreateActivityCount() {
		return mCreateActivityCount;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		mCreateActivityCount++;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		mCreateActivityCount--;
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		handleVisualExp(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mStartedActivityCount++;
		// Only the first started activity marks a return to the foreground; switching between
		// activities keeps the count above zero.
		if (mStartedActivityCount == 1) {
			startSession();
			DATracker.getInstance().appForeground();
			LogUtil.d(TAG, "The app comes to the foreground");
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		mStartedActivityCount--;
		// The last stopped activity marks the move to the background; the proxy is destroyed and
		// cleared so that the next qualifying resume creates a fresh one.
		if (mStartedActivityCount == 0) {
			stopSession();
			DATracker.getInstance().appBackground();
			LogUtil.d(TAG, "The app enters into the background");
			DATracker.getInstance().releaseVTrack();
			if (mProxy != null) {
				mProxy.onDestroy();
				mProxy = null;
			}
		}
	}
}
