// Stand-in for the Facebook SDK 3.x Session. No Facebook login screen exists here: opening a
// session, for read or for publish, grants what is asked. The status callbacks get OPENING, then,
// from the main looper, OPENED, and the session then has an access token it makes. The token is
// cached in the app's SharedPreferences, so a new Session finds it (CREATED_TOKEN_LOADED) until
// closeAndClearTokenInformation() clears it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	private static final String CACHE = "com.facebook.Session";
	private static final String TOKEN = "token";
	private static final String STATE = "state";

	private static Session sActiveSession;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private volatile SessionState mState;
	private String mToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		// The stand-in grants every permission asked for.
		public OpenRequest setPermissions(List permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	public Session(Context context) {
		mContext = context.getApplicationContext();
		mToken = cache().getString(TOKEN, null);
		mState = mToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	// A new active session, opened for read when login is allowed or a cached token was found.
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI || session.getState() == SessionState.CREATED_TOKEN_LOADED) {
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	// The saved session, or null when the bundle holds none (the cache strategy is not used).
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		Bundle saved = bundle.getBundle(CACHE);
		if (saved == null) {
			return null;
		}
		Session session = new Session(context);
		session.mState = SessionState.valueOf(saved.getString(STATE));
		session.mToken = saved.getString(TOKEN);
		if (callback != null) {
			session.addCallback(callback);
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		Bundle saved = new Bundle();
		saved.putString(STATE, session.mState.name());
		saved.putString(TOKEN, session.mToken);
		bundle.putBundle(CACHE, saved);
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken() {
		return mToken;
	}

	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	private void open(OpenRequest request) {
		if (request.mCallback != null) {
			addCallback(request.mCallback);
		}
		setState(SessionState.OPENING);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mState != SessionState.OPENING) {
					return;
				}
				if (mToken == null) {
					mToken = "standin-" + UUID.randomUUID();
					cache().edit().putString(TOKEN, mToken).commit();
				}
				setState(SessionState.OPENED);
			}
		});
	}

	// No login screen is started, so no activity result belongs to the session.
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		cache().edit().remove(TOKEN).commit();
		mToken = null;
		setState(SessionState.CLOSED);
	}

	public void addCallback(StatusCallback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	private SharedPreferences cache() {
		return mContext.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
	}

	private void setState(SessionState state) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			callback.call(this, state, null);
		}
	}
}
