// Stand-in for the AdBuddiz SDK's ABConfigManager: a fixed configuration.
package com.purplebrain.adbuddiz.sdk.util;

public class ABConfigManager {
	private static final ABConfigManager sInstance = new ABConfigManager();

	private final Config mConfig = new Config();

	public static class Config {
		// Screens with a diagonal of this many inches or more count as tablets.
		public float minTabletDiagonal = 6.5f;
	}

	public static ABConfigManager getInstance() {
		return sInstance;
	}

	public Config getConfig() {
		return mConfig;
	}
}
