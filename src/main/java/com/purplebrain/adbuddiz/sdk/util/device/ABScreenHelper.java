/*
 * Classifies the device as tablet or phone by computing the screen diagonal in inches from display
 * pixel counts and density, then comparing it with a threshold read from the shared configuration.
 * It also exposes the display's density scale factor.
 */
package com.purplebrain.adbuddiz.sdk.util.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.util.ABConfigManager;

public class ABScreenHelper {

    public enum AssetType {
        TABLET, PHONE
    }

    // Screen diagonal in inches, from pixel size and density
    public static float getScreenDiagonal(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: 1080 by 1920 px at 480 dpi gives 2.25 by 4.0 inches, so the diagonal is
        // sqrt(21.0625), about 4.59.
        double screenWidth = (double) dm.widthPixels / getDensityDpi(dm);
        double screenHeight = (double) dm.heightPixels / getDensityDpi(dm);
        return (float) Math.sqrt(screenHeight * screenHeight + screenWidth * screenWidth);
    }

    @SuppressLint("NewApi")
    private static int getDensityDpi(DisplayMetrics displayMetrics) {
        return displayMetrics.densityDpi;
    }

    public static AssetType getAssetType() {
        return isTablet(AdBuddiz.getContext()) ? AssetType.TABLET : AssetType.PHONE;
    }

    // A screen counts as a tablet when its diagonal reaches the configured threshold
    public static boolean isTablet(Context c) {
        return getScreenDiagonal(c) >= ABConfigManager.getInstance().getConfig().minTabletDiagonal;
    }

    public static float getDensity(Context context) {
        // Android's logical scale relative to a 160 dpi baseline, so 480 dpi gives 3.0.
        return context.getResources().getDisplayMetrics().density;
    }

}
