package com.tallalin.classes.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.tallalin.classes.HFApplication;

/**
 * Follows the device's connectivity. With no network it sets HFApplication.mConnectionLost; a
 * network that is only connecting counts as a weak signal. It remembers since when the signal
 * has been weak or lost.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * As long as the shortest turn (fast and furious, 10 seconds): a signal weak for longer
	 * cannot keep up with the game. HFPlayer checks it every second.
	 */
	private static final long WEAK_SIGNAL_LIMIT_MS = 10000;

	// 0 while the signal is good
	private long mWeakSignalSince = 0;

	public ConnectivityReceiver(Context context) {
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		HFApplication.getInstance().mConnectionLost = info == null || !info.isConnectedOrConnecting();

		if (info != null && info.isConnected()) {
			mWeakSignalSince = 0;
		} else if (mWeakSignalSince == 0) {
			mWeakSignalSince = SystemClock.elapsedRealtime();
		}
	}

	public boolean reachLimitTimeOfWeakSignal() {
		return mWeakSignalSince != 0 && SystemClock.elapsedRealtime() - mWeakSignalSince > WEAK_SIGNAL_LIMIT_MS;
	}
}
