package com.tallalin;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one partial wake lock (the CPU stays on, the screen may turn off) until released.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock sWakeLock;

	public static void acquire(Context context) {
		if (sWakeLock != null) {
			sWakeLock.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "High5Poker:WakeLocker");
		sWakeLock.acquire();
	}

	public static void release() {
		if (sWakeLock != null) {
			sWakeLock.release();
		}
		sWakeLock = null;
	}
}
