// Stand-in for the AdBuddiz SDK's ABScreenHelper.AssetType, as a top-level type named
// ABScreenHelper$AssetType because the first commit's ABScreenHelper.java names it so.
package com.purplebrain.adbuddiz.sdk.util.device;

public enum ABScreenHelper$AssetType {
	TABLET, PHONE
}
