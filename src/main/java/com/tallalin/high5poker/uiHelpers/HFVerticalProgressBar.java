/*
 * Shows a barometer whose fill rises toward a value in small steps. The constructor inflates the
 * layout, hides the hand and waits for the first layout pass, which places the view around
 * mPosition and shows the hand. setBarometerValue turns a value into a target weight and posts run
 * every 50 ms. Each run adds one step to mProgressWeight and splits the layout weight between the
 * filled part and the rest. clearProgress sets the fill back to empty.
 */
package com.tallalin.high5poker.uiHelpers;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tallalin.classes.HFConsts;
import com.tallalin.classes.HFEnumTypes;
import com.beltarel.high5poker.R;
import com.nineoldandroids.animation.ObjectAnimator;

public class HFVerticalProgressBar extends RelativeLayout implements  Runnable  {


    private LinearLayout mSecond_part;
    private LinearLayout mFirst_part;
    private RelativeLayout mBarometer_hand;
    private Point mPosition;

    private float mFillBarometerRatioValue;

    private float mPartPercentPerFrame = 0;
    private float mProgressWeight = 0;

    private Handler mHandler;


    private static final long FRAME_TIME = 50;
    private Context mContext;
    public int mCurrentBarometerValue;

    public HFVerticalProgressBar(Context context, Point position) {
        super(context);
        // Only the constructor sets this public field in this class.
        mCurrentBarometerValue = -1;
        mHandler = new Handler();
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.barometer_hand, this);
        mBarometer_hand =(RelativeLayout)findViewById(R.id.barometer_hand);

        // Zero-length animations apply their end values at once: the hand starts invisible, and
        // below, the hand container is turned 180° about the X axis.
        ObjectAnimator alphaBarometer = ObjectAnimator.ofFloat(mBarometer_hand, "alpha", 1.0f, 0.0f);
        alphaBarometer.setDuration(0);
        alphaBarometer.start();

        LinearLayout barometer_hand_container = (LinearLayout)findViewById(R.id.barometer_hand_container);
        ObjectAnimator rotateBarometer = ObjectAnimator.ofFloat(barometer_hand_container, "rotationX", 0, 180);
        rotateBarometer.setDuration(0);
        rotateBarometer.start();

        mPosition = position;
        // The width and height are unknown until layout, so placement waits for the first layout
        // pass. The listener removes itself, so it runs only once.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                HFVerticalProgressBar.this.removeOnGlobalLayoutListener(this);
                setLayoutParams();
            }
        });

        mFirst_part = (LinearLayout)findViewById(R.id.barometer_progress_bar_fill);
        mSecond_part = (LinearLayout)findViewById(R.id.barometer_progress_bar_rest);

    }

    @SuppressWarnings("deprecation")
    public void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener){
        // Below API 16 only the older removeGlobalOnLayoutListener name exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.getViewTreeObserver().removeGlobalOnLayoutListener(listener);

        } else {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public void setBarometerValue(float fillBarometerRatioValue){
        // Target weight = value × DIVIDER / (10 × (number of hand result types − 2)). The step
        // below is a twentieth of it, so the fill takes about 20 ticks, roughly one second.
        mFillBarometerRatioValue =  (fillBarometerRatioValue* HFConsts.DIVIDER) / (10 * (HFEnumTypes.HFHandEvalResultType.values().length-2));
        mPartPercentPerFrame = mFillBarometerRatioValue / 20;
        // A fill still running is replaced, so only one loop runs.
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, FRAME_TIME);
        this.setVisibility(View.VISIBLE);
    }

    public void setNewWeight(float newWeight) {
        Log.i("new Weight", "setNewWeight : " + newWeight);
        // Height 0 with weights lets the two parts share the height: a weight of 0.3 gives the
        // fill 30% and the rest 70%.
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,0);
        flp.weight = newWeight;
        mFirst_part.setLayoutParams(flp);

        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,0);
        slp.weight = 1 - flp.weight;
        mSecond_part.setLayoutParams(slp);
    }

    public void setLayoutParams(){

        // The cast requires this view to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
        // Centres the view horizontally on mPosition.x; its top edge sits half its height below
        // mPosition.y.
        params.leftMargin = mPosition.x - getWidth() / 2;
        params.topMargin = mPosition.y + getHeight() / 2;
        setLayoutParams(params);
        ObjectAnimator showBarometerAnim = ObjectAnimator.ofFloat(mBarometer_hand, "alpha", 0.0f, 1.0f);
        showBarometerAnim.setDuration(0);
        showBarometerAnim.start();
    }

    public void clearProgress(){
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,0);
        flp.weight = 0;
        mFirst_part.setLayoutParams(flp);

        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,0);
        slp.weight = 1;
        mSecond_part.setLayoutParams(slp);
        // Resetting the weight makes the next setBarometerValue fill from empty; without it, the
        // fill continues from the current weight.
        mProgressWeight = 0;
    }

    @Override
    public void run() {
        mProgressWeight += mPartPercentPerFrame;
        setNewWeight(mProgressWeight);
        invalidate();
        // The check comes after the add, so each run takes at least one step, and the last step
        // may pass the target by less than one step.
        if(mProgressWeight < mFillBarometerRatioValue) {
            mHandler.postDelayed(this, FRAME_TIME);
        }

    }
}
