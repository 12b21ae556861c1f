/*
 * Counts down from given hours, minutes and seconds and shows the time left as six digit images. A
 * java.util.Timer runs a task once per second on its own thread. The task steps the inner Clock
 * down, tells the hosting activity through ClockAlert once the clock is at zero, and posts
 * displayNewTime to the UI thread, since views may only be changed there. init builds the views,
 * the Clock and a fresh Timer, and restart reuses it. The hosting activity must implement
 * ClockAlert or the constructor's cast fails.
 */
package com.tallalin.high5poker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallalin.classes.interfaces.ClockAlert;
import com.beltarel.high5poker.R;

import java.util.Timer;
import java.util.TimerTask;

public class HFClockCounter extends LinearLayout {
	
	private Activity mActivity;
	private LayoutInflater mInflater;
	private Clock mTimerClock;
	private ClockAlert mIClockAlert;
	private Timer mScheduleTimer;
	private ImageView mHourLeftView,mHourRightView,
                      mMinutesLeftView,mMinutesRightView,
                      mSecondsLeftView,mSecondsRightView;
	private int mHourLeft,mHourRight,mMinutesLeft,
                mMinutesRight,mSecondsLeft,mSecondsRight;
	
	public HFClockCounter(Activity context, int hours, int minutes, int seconds) {
		super(context);
		
		mActivity = context;
		// Set before init(), whose first tick runs at once and may already finish.
		mIClockAlert = (ClockAlert) context;
		init(hours, minutes, seconds);
		
		setId(getResources().getIdentifier("clock_counter", "id", context.getPackageName()));
	}
	
	private void init(int hours, int minutes, int seconds) {
		setVisibility(View.VISIBLE);
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clears the digits from an earlier init, so restart does not inflate a second copy of the
		// layout into this view.
		removeAllViews();
		LayoutInflater.from(mActivity).inflate(R.layout.clock_counter, this);
		
		mHourLeftView = (ImageView) findViewById(R.id.hours_left);
        mHourRightView = (ImageView) findViewById(R.id.hours_right);
		mMinutesLeftView = (ImageView) findViewById(R.id.minutes_left);
		mMinutesRightView = (ImageView) findViewById(R.id.minutes_right);
		mSecondsLeftView = (ImageView) findViewById(R.id.seconds_left);
		mSecondsRightView = (ImageView) findViewById(R.id.seconds_right);
		
		mTimerClock = new Clock(hours, minutes, seconds);
		
		// A new Timer is needed each time because a cancelled Timer accepts no more tasks; restart
		// therefore goes through init rather than start.
		mScheduleTimer = new Timer();
		
		start();	
	}
	
	/**
	 * Delay 0 and period 1000 ms make the first tick run at once, so the shown time starts one
	 * second below the given time: 0:01:00 first shows 00:00:59. Calling start after stop, or
	 * after the clock finished, fails because that Timer is already cancelled.
	 */
	public void start() {
		
		mScheduleTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// At 0:00:00 the clock stays unchanged, ClockIsFinish runs on the timer thread and
				// the timer is cancelled. The display update below is still posted once and shows
				// all zeros.
				if (mTimerClock.tickIsFinish()) {
					mIClockAlert.ClockIsFinish();
					mScheduleTimer.cancel();
				}
				
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						displayNewTime();
					}
				});
			}
		}, 0, 1000);	
	}
	
	private void displayNewTime() {
        // Each value splits into a tens and a units digit: 7 minutes gives 0 and 7, and 45 seconds
        // gives 4 and 5.
        int hourLeft = mTimerClock.mHours / 10;
        int hourright = mTimerClock.mHours % 10;
        int minuteLeft = mTimerClock.mMinutes / 10;
        int minuteRight = mTimerClock.mMinutes % 10;
        int secondsLeft = mTimerClock.mSeconds / 10;
        int secondsRight = mTimerClock.mSeconds % 10;

        mHourLeftView.setImageResource(getImageResourceForNumber(hourLeft));
        mHourRightView.setImageResource(getImageResourceForNumber(hourright));
        mMinutesLeftView.setImageResource(getImageResourceForNumber(minuteLeft));
        mMinutesRightView.setImageResource(getImageResourceForNumber(minuteRight));
        mSecondsLeftView.setImageResource(getImageResourceForNumber(secondsLeft));
        mSecondsRightView.setImageResource(getImageResourceForNumber(secondsRight));
    }
	
	public void restart(int hours, int minutes, int seconds) {
		// Stop the existing timer
		mScheduleTimer.cancel();
		Log.d("Timer", "restart timer : " + hours +" : "+ minutes +" : "+seconds);
		init(hours, minutes, seconds);
	}
	
	public void stop() {
		mScheduleTimer.cancel();
	}
	
	/**
	 * Reads the values the timer thread last stepped, as {hours, minutes, seconds}.
	 */
	public int[] getTimeLeft() {
		return new int[] { mTimerClock.mHours, mTimerClock.mMinutes, mTimerClock.mSeconds };
	}
	
	class Clock {
		
		private int mHours;
		private int mMinutes;
		private int mSeconds;
		
		public Clock(int hours, int minutes, int seconds) {
			mHours = hours;
			mMinutes = minutes;
			mSeconds = seconds;
		}
		
		
		/**
		 * Ticks the clock down by one second.
		 * @return true if the clock was already at zero, false otherwise
		 */
		public boolean tickIsFinish() {
			// Borrowing runs from seconds to minutes to hours, so 1:00:00 becomes 0:59:59 and
			// 0:05:00 becomes 0:04:59. Only 0:00:00 returns true.
			if (mSeconds == 0) {
				if (mMinutes == 0) {
					if (mHours == 0) {
						return true;
					} else {
						mHours --;
						mMinutes = 59;
						mSeconds = 59;
					}
				} else {
					mMinutes --;
					mSeconds = 59;
				}
			} else {
				mSeconds --;
			}
			return false;
		}
	}

    /**
     * Maps a digit to the drawable named counter_<digit>, so 4 gives counter_4. getIdentifier
     * returns 0 when no drawable has that name.
     */
    private int getImageResourceForNumber(int counterNumber) {
        return getResources().getIdentifier(String.format("counter_%s", counterNumber), "drawable", mActivity.getPackageName());
    }
}
