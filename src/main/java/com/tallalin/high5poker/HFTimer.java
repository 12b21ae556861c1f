/*
 * Draws a timer bar that fills from left to right over a set number of seconds, then calls
 * TimerDelegates.TimerFinished. startTimer sets the fill step and posts run on the Handler every
 * 50 ms. Each run grows mProgress, redraws a white line of that length on a mask bitmap and
 * invalidates the view. onDraw copies the mask into a result bitmap and paints the fill image over
 * it with SRC_IN, so the fill image shows only where the mask has pixels. stopTimer resets
 * progress, rebuilds the mask and result bitmaps and hides the view.
 */
package com.tallalin.high5poker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.tallalin.classes.interfaces.TimerDelegates;
import com.beltarel.high5poker.R;

import java.io.IOException;
import java.io.InputStream;

public class HFTimer extends View implements Runnable {

    public TimerDelegates mTimerDelegate;
    private Handler mHandler = new Handler();

    private Bitmap mProgressBitmap;
    private Bitmap mResultBitmap;
    private Paint mPaint;
    private Canvas mMaskCanvas;
    private Canvas mTempCanvas;
    private Bitmap mMaskProgressBitmap;

    private Paint mWhitePaint;

    private float mProgress = 0;
    /**
     * Tick interval in ms; 50 ms gives 20 ticks per second, which the step arithmetic in
     * startTimer relies on.
     */
    private static final long FRAME_TIME = 50;
    private float mDefaultLengthInSeconds = 20;
    /**
     * Step for the 20-second default: 1/400 per tick over 400 ticks of 50 ms fills the bar in 20
     * s.
     */
    private float mDefaultPartPerFrame = 1 / 400F;
    private float mPartPerFrame = 0;
    private int counter = 0;
    public boolean mIsTimerStarted= false;
    public boolean isTimerFinish = false;
    public HFTimer(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public void init (){
        int timerFillResource = R.drawable.timer_fill;
        // Screens with a density of exactly 3 use a separate fill image; the bitmaps below are
        // sized from whichever image was chosen.
        if(getResources().getDisplayMetrics().density == 3) {
            timerFillResource  = R.drawable.timer_fill_s4;
        }

        InputStream is = getResources().openRawResource(timerFillResource);
        mProgressBitmap = BitmapFactory.decodeStream(is);
        closeStream(is);

        // The mask and result bitmaps match the fill image's size, so onDraw can stack all three
        // at 0,0.
        mMaskProgressBitmap = Bitmap.createBitmap(mProgressBitmap.getWidth(), mProgressBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mMaskCanvas = new Canvas(mMaskProgressBitmap);
        mMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mResultBitmap = Bitmap.createBitmap(mProgressBitmap.getWidth(), mProgressBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        mTempCanvas = new Canvas(mResultBitmap);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the fill image only where the destination already has alpha, which turns
        // the mask line into the visible bar.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mPaint.setDither(true);

        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setColor(Color.WHITE);
        float strokeWidth = getResources().getDimension(R.dimen.timer_stroke_width);
        mWhitePaint.setStrokeWidth(strokeWidth);
    }

    public void setImageProgress(int drawableRes) {
        InputStream is = getResources().openRawResource(drawableRes);
        mProgressBitmap = BitmapFactory.decodeStream(is);
        closeStream(is);
    }

    private static void closeStream(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
        }
    }

    public void startTimer(int lengthInSeconds, TimerDelegates delegate) {
        mTimerDelegate = delegate;
        // Scales the default step by 20/length so the bar fills in lengthInSeconds. For 10 s the
        // step is 2 × 1/400 = 1/200, and 200 ticks of 50 ms take 10 s. A length of 0 makes the
        // step infinite, so the first tick finishes the timer.
        mPartPerFrame = (mDefaultLengthInSeconds / lengthInSeconds) * mDefaultPartPerFrame;
        mIsTimerStarted= true;
        // A tick still pending from an earlier start is dropped, so only one loop runs.
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, FRAME_TIME);
        this.setVisibility(View.VISIBLE);
    }

    public void stopTimer() {
        counter = 0;
        mProgress = 0;
        isTimerFinish = false;
        // New transparent mask and result bitmaps drop everything drawn so far, so the next start
        // shows an empty bar.
        mMaskProgressBitmap = Bitmap.createBitmap(mProgressBitmap.getWidth(), mProgressBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mMaskCanvas = new Canvas(mMaskProgressBitmap);
        mMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mResultBitmap = Bitmap.createBitmap(mProgressBitmap.getWidth(), mProgressBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        mTempCanvas = new Canvas(mResultBitmap);
        mIsTimerStarted= false;
        this.setVisibility(View.GONE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Order matters: the mask goes into the result first, then the fill image is composited
        // onto it with SRC_IN.
        mTempCanvas.drawBitmap(mMaskProgressBitmap, 0, 0, null);
        mTempCanvas.drawBitmap(mProgressBitmap, 0, 0, mPaint);
        canvas.drawBitmap(mResultBitmap, 0, 0, null);
    }

    @Override
    public void run() {
        counter++;
        if(!isTimerFinish) {
            // When the public isTimerFinish flag is set, progress freezes and the tick goes
            // straight to the finish branch.
            mProgress += mPartPerFrame;
        }
        // The mask is cleared on every tick so the line is redrawn at its new length instead of
        // stacking on the old one.
        mMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Width × progress below width means progress is under 1.0; at 1.0 or more, or with
        // isTimerFinish set, the timer ends.
        if(!isTimerFinish && (mProgressBitmap.getWidth() * mProgress) < (mProgressBitmap.getWidth())) {
            // Draw a line on the mask bitmap. The part of the line that is on top of the
            // base image will be visible
            mMaskCanvas.drawLine(0, 0, mProgress * mProgressBitmap.getWidth(), 0, mWhitePaint);
        } else {
            // Ending clears mIsTimerStarted, so the repost below is skipped and the loop stops
            // after this tick.
            mTimerDelegate.TimerFinished();
            mIsTimerStarted = false;
            counter = 0;
        }
        invalidate();
        if(mIsTimerStarted) {
            mHandler.postDelayed(this, FRAME_TIME);
        }

    }
}
