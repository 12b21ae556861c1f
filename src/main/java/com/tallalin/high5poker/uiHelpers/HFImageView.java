/*
 * Passes each size change the framework reports to one optional listener, after ImageView has
 * handled it.
 */
package com.tallalin.high5poker.uiHelpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that reports each change of its size to its IOnSizeChangeListener.
 */
public class HFImageView extends ImageView {

    /**
     * Null until set; with no listener, size changes are not reported.
     */
    private IOnSizeChangeListener mOnSizeChangeListener;

    public HFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangeListener(IOnSizeChangeListener listener) {
        mOnSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, so the listener sees the view already resized; it gets only
        // the new width and height.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangeListener != null) {
            mOnSizeChangeListener.onSizeChangeListener(w, h);
        }
    }
}
