/*
 * Shows a custom toast as a child layout that slides in from the top of a given RelativeLayout.
 * The constructor attaches the empty view and loads fonts and animations; makeToast must run
 * before show, hide or isVisible, because it inflates the layout holding R.id.toast, fills title,
 * message, image and up to two buttons, then slides it in. hide slides it out and sets it GONE
 * when the animation ends, and reminder schedules that hide on a Timer, hopping back to the UI
 * thread.
 */
package com.tallalin.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalin.classes.helpers.HFCommon;
import com.beltarel.high5poker.R;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class HFToastPopup extends RelativeLayout
{
    private Activity mActivity;

    private RelativeLayout mRelativeLayout;

    private Animation inAnimation;
    private Animation outAnimation;

    private Typeface mProBoldTypeFace;
    private Typeface mChaparralProRegular;

    private HFEnumTypes.HFToastType mType;

    /**
     * Adds itself to relativeLayout at once, centered horizontally with a 10 pixel left margin;
     * nothing shows until makeToast inflates content.
     */
    public HFToastPopup(Activity activity, RelativeLayout relativeLayout)
    {
        super(activity);
        mActivity = activity;
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(10,0,0,0);
        setLayoutParams(lp);

        initAnimations();
        relativeLayout.addView(this);

        mProBoldTypeFace = Typeface.createFromAsset(mActivity.getAssets(), "fonts/ChaparralPro-Bold.otf");
        mChaparralProRegular = Typeface.createFromAsset(mActivity.getAssets(), "fonts/ChaparralPro-Regular.otf");
    }

    private void initAnimations()
    {
        inAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_top);
        outAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_top);
    }

    /* Displays the toast. */
    public void show()
    {
        if(isVisible()) return;

        show(true);
    }

    public void show(boolean animated)
    {
        // Only the animated path is handled: it makes the toast visible before starting the
        // slide-in, so the animation is drawn.
        if(animated)
        {
            RelativeLayout toast = (RelativeLayout)findViewById(R.id.toast);
            toast.setVisibility(View.VISIBLE);
            toast.startAnimation(inAnimation);
        }
    }

    public void hide()
    {
        // During the slide-out the toast stays VISIBLE until the animation ends, so a second hide
        // in that window starts the out animation again.
        if(!isVisible()) return;
        hide(true);
    }

    public void hide(boolean animated)
    {
        if(animated)
        {

            final RelativeLayout toast = (RelativeLayout)findViewById(R.id.toast);
            toast.startAnimation(outAnimation);
            // The listener is set on the shared outAnimation at each hide, replacing the previous
            // one, so GONE applies to the toast view found in this call.
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {toast.setVisibility(View.GONE);}
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    /**
     * Checks the inflated toast child rather than this layout, whose own visibility is left
     * unchanged.
     */
    public boolean isVisible()
    {
        return findViewById(R.id.toast).getVisibility() == android.view.View.VISIBLE;
    }

    /**
     * Delay is in seconds: 5 schedules the hide 5000 ms later. Each call cancels the previous timer
     * and replaces the timer field with a new Timer.
     */
    public void reminder(long seconds)
    {
        // Cancelling the previous timer means only the latest delay hides the toast; for example
        // reminder(5) then reminder(2) hides after 2 seconds.
        if (timer != null) timer.cancel();
        // timer must be assigned before RemindTask is built, because the task copies the field
        // into mTimer at construction to cancel its own Timer later.
        timer = new Timer();
        timer.schedule(new RemindTask(this), seconds * 1000);
    }
    private Timer timer;
    class RemindTask extends TimerTask {
        private final Timer mTimer = timer;

        /**
         * Stores the given layout in the outer popup's mRelativeLayout field, not in the task.
         */
        public RemindTask(RelativeLayout relativeLayout)
        {
            mRelativeLayout = relativeLayout;
        }

        @Override
        public void run() {
            // run executes on the Timer's background thread, and Android views must be changed on
            // the UI thread, so the hide is posted there.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hide(true);
                    mTimer.cancel(); //Terminate this task's timer thread
                }
            });
        }
    }

    /**
     * Each call inflates the toast layout again in place of the previous one. A delay of 0 or less
     * keeps the toast up until a button hides it.
     */
    public void makeToast(String message, long delayed, String title, String imageURL, String cancelString, View.OnClickListener cancelAction, String actionString, View.OnClickListener action, HFEnumTypes.HFToastType type)
    {
        mType = type;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
        // Clearing the previous inflation keeps a single toast child, so findViewById below finds
        // the new views and not stale ones.
        removeAllViews();
        addView(inflater.inflate(R.layout.toast, null));

        //set Image
        ImageView requestImage = (ImageView)findViewById(R.id.friend_request_image);
        // Game requests and feeds load the user image from imageURL, the Facebook login type shows
        // a bundled icon, and other types keep the layout's image.
        switch (type)
        {
            case HFGameRequest:
                HFCommon.setImageUser(imageURL, mActivity, requestImage);
                break;
            case HFLoginToFacebook:
                Picasso.with(mActivity)
                .load(R.drawable.lobby_facebook_icon)
                .into(requestImage);
                break;
            case HFFeed:
                HFCommon.setImageUser(imageURL, mActivity, requestImage);
                break;
        }

        //set message
        TextView messageTV = (TextView) findViewById(R.id.toast_message);
        messageTV.setText(message);
        messageTV.setTypeface(mChaparralProRegular);

        //Title
        TextView messageTitle = (TextView) findViewById(R.id.toast_title);
        messageTitle.setText(title);
        messageTitle.setTypeface(mProBoldTypeFace);

        //Action
        Button actionBtn = (Button) findViewById(R.id.toast_action);
        // A null label hides the button; a label with a null listener gets one that only hides the
        // toast. The cancel button below follows the same rule.
        if(actionString == null)
        {
            actionBtn.setVisibility(View.GONE);
        }
        else{
            actionBtn.setText(actionString);
            actionBtn.setTypeface(mChaparralProRegular);
            if(action == null)
            {
                actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hide(true);
                    }
                });
            }
            else
            {
                actionBtn.setOnClickListener(action);
            }
        }

        //Cancel
        Button cancelBtn = (Button) findViewById(R.id.toast_cancel);
        if(cancelString == null)
        {
            cancelBtn.setVisibility(View.GONE);
        }
        else{
            cancelBtn.setText(cancelString);
            cancelBtn.setTypeface(mChaparralProRegular);
            if(cancelAction == null)
            {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hide(true);
                    }
                });
            }
            else
            {
                cancelBtn.setOnClickListener(cancelAction);
            }
        }

        // delayed is in seconds, since reminder multiplies it by 1000.
        if(delayed > 0)
            reminder(delayed);

        mRelativeLayout = this;
        // Calls show(true) directly, skipping show()'s visibility check, so a new toast slides in
        // even while another is up.
        show(true);
    }
}
