package com.tallalin.classes.helpers;

import android.os.Build;
import android.widget.ImageView;

/**
 * Image helpers working on every Android version the app supports.
 */
public class ImageHelpers {

    /**
     * alpha is 0 (transparent) to 255 (opaque). setImageAlpha came in API 16; before it the
     * same was setAlpha(int).
     */
    @SuppressWarnings("deprecation")
    public static void setImageAlpha(ImageView imageView, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setImageAlpha(alpha);
        } else {
            imageView.setAlpha(alpha);
        }
    }
}
