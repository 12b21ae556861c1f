/*
 * Shows the fill image as a bar that shrinks to zero width over a set number of seconds, then
 * calls TimerDelegates.TimerFinished. startTimer computes a per-tick width step and posts run on
 * its Handler every 50 ms. Each run narrows the view's layout width and reposts until the width
 * reaches zero. stopTimer restores the full-width value and hides the view.
 */
package com.tallalin.high5poker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallalin.classes.interfaces.TimerDelegates;
import com.beltarel.high5poker.R;

public class HFTimerLine extends ImageView implements Runnable {

    public TimerDelegates mTimerDelegate;
    private Handler mHandler;
    public int mTimerHeight ;
    public int mTimerWidth;
    public boolean mIsTimerStarted= false;
    public boolean isTimerFinish = false;

    private float mWidthPerFrame = 0;
    private float mProgressWidth;

    private static final long FRAME_TIME = 50;
    public Context mContext;

    public HFTimerLine(Context context) {
        super(context);
        mHandler = new Handler();
        mContext = context;
        init();
    }

    public HFTimerLine(Context context, AttributeSet attrs) {
        super(context,attrs);
        mHandler = new Handler();
        mContext = context;
        init();

    }

    public void init (){

        this.setImageResource(R.drawable.timer_fill);
        // The view is sized to the chosen bitmap's pixel size; a density of exactly 3 swaps in the
        // other image.
        BitmapDrawable drawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.timer_fill);
        if(getResources().getDisplayMetrics().density == 3) {
            this.setImageResource(R.drawable.timer_fill_s4);
            drawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.timer_fill_s4);
        }

        mTimerHeight = drawable.getBitmap().getHeight();
        mTimerWidth = drawable.getBitmap().getWidth();
        mProgressWidth =  mTimerWidth;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mTimerWidth,mTimerHeight );
        // MATRIX with the default matrix draws the image unscaled from the top-left, so narrowing
        // the view crops the right side instead of squeezing the image.
        this.setScaleType(ScaleType.MATRIX);
        this.setLayoutParams(params);
    }

    public void setNewWidth(float newWidth) {
        // Builds RelativeLayout parameters with the new width and the original bitmap height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)newWidth, mTimerHeight);
        this.setLayoutParams(lp);
    }

    public void startTimer(int lengthInSeconds, TimerDelegates delegate) {

        mTimerDelegate = delegate;
        mIsTimerStarted= true;
        // Each start begins from the full width, and a tick still pending from an earlier start
        // is dropped, so only one loop runs.
        mProgressWidth = mTimerWidth;
        mHandler.removeCallbacks(this);
        // There are 20 ticks per second at 50 ms, so a width of 400 over 10 s gives 400/200 = 2 px
        // per tick.
        mWidthPerFrame = (float)mTimerWidth/(lengthInSeconds * 20.0F);
        mHandler.postDelayed(this, FRAME_TIME);
        this.setVisibility(View.VISIBLE);
    }

    public void stopTimer() {
        mProgressWidth = mTimerWidth;
        isTimerFinish = false;
        mIsTimerStarted= false;
        this.setVisibility(View.GONE);
    }

    @Override
    public void run() {
        if(!isTimerFinish) {
            mProgressWidth -= mWidthPerFrame;
        }
        // Finishes once the width reaches 0 or less, or when the public isTimerFinish flag is set.
        // Ending clears mIsTimerStarted, so no further tick is posted.
        if(!isTimerFinish && mProgressWidth > 0) {
            setNewWidth(mProgressWidth);
        } else {
            mTimerDelegate.TimerFinished();
            mIsTimerStarted = false;
        }
        invalidate();
        if(mIsTimerStarted) {
            mHandler.postDelayed(this, FRAME_TIME);
        }

    }
}
