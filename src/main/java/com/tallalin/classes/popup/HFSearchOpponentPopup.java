/*
 * Shows the matchmaking wait screen: the player's name and picture on one side and a
 * "Searching..." placeholder on the other, with a runner image stepping upward in a loop. A
 * java.util.Timer drives the animation, posting each layout change to the UI thread; it starts
 * when the mask view reports its size and is cancelled in onStop. When a friend has been chosen,
 * updateOpponentImage swaps the runner for that friend's picture and name. Leaving by the cancel
 * image or the back key also calls cancelOpponent on HFPlayer.
 */
package com.tallalin.classes.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tallalin.classes.HFFriendObject;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.high5poker.uiHelpers.HFImageView;
import com.tallalin.high5poker.uiHelpers.IOnSizeChangeListener;
import com.tallalin.high5poker.uiHelpers.TextViewOutLine;
import com.beltarel.high5poker.R;

import java.util.Timer;
import java.util.TimerTask;

public class HFSearchOpponentPopup extends Dialog {

	private Typeface mProBoldTypeFace;
	private Activity mActivity;

	/**
	 * Ticks per second; the timer period is 1000 / FPS, so 50 gives a 20 ms step.
	 */
	int FPS = 50;

	/**
	 * Step counter for the runner; read and written only inside the UI-thread runnable.
	 */
	int times = 1;

	/**
	 * Replaced on each size change; the previous instance is cancelled first so two timers never
	 * move the runner together.
	 */
	private Timer mTimer;

	private int mName_stroke_size;
	private int mName_font_size;

	public HFSearchOpponentPopup(Activity activity, int theme) {
		super(activity, theme);
		setContentView(R.layout.search_opponent);

		mActivity = activity;
		
		init();
	}

	private void init() {

		mProBoldTypeFace = Typeface.createFromAsset(mActivity.getAssets(), "fonts/ChaparralPro-Bold.otf");

		TextViewOutLine opponent_name_textoutline = (TextViewOutLine) findViewById(R.id.opponent_name_textoutline);

		mName_font_size = (int) mActivity.getResources().getDimension(R.dimen.search_name_font_size);
		mName_stroke_size = (int) mActivity.getResources().getDimension(R.dimen.search_name_stroke);
		opponent_name_textoutline.initTextViewOutline(mName_stroke_size, "Searching...", mName_font_size, Color.parseColor("#000000"),
				Color.parseColor("#2bb7ff"), mProBoldTypeFace, -1, RelativeLayout.CENTER_IN_PARENT);
		opponent_name_textoutline.setVisibility(View.VISIBLE);

		TextViewOutLine player_name_textoutline = (TextViewOutLine) findViewById(R.id.player_name_textoutline);
		player_name_textoutline.initTextViewOutline(mName_stroke_size, HFPlayer.getInstance().mUser.mName, mName_font_size, Color.parseColor("#000000"),
				Color.parseColor("#ffbb04"), mProBoldTypeFace, -1, RelativeLayout.CENTER_IN_PARENT);
		player_name_textoutline.setVisibility(View.VISIBLE);

		ImageView cancel_opponent_search = (ImageView) findViewById(R.id.cancel_opponent_search);
		cancel_opponent_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancels the search on HFPlayer before closing, as onBackPressed does.
				HFPlayer.getInstance().cancelOpponent();
				dismiss();
			}
		});

		ImageView player_image_search = (ImageView) findViewById(R.id.player_image_search);
		HFCommon.setImageUserRoundedCorners(HFPlayer.getInstance().mUser.mPic, mActivity, player_image_search, 30);

		// Length of the runner's travel in pixels; once times * 30 passes it the cycle restarts.
		final int runnerSize = (int) (mActivity.getResources().getDimension(R.dimen.runner_size));
		
		final HFImageView runner = (HFImageView) findViewById(R.id.opponent_image_search);
		
		HFImageView imageMask = (HFImageView) findViewById(R.id.image_mask);
		// The animation starts only once the mask has a size, because its height h sets the
		// runner's margin; each size change starts the timer again.
		imageMask.setOnSizeChangeListener(new IOnSizeChangeListener() {

			@Override
			public void onSizeChangeListener(final int w, final int h) {
				if (mTimer != null)
					mTimer.cancel();
				mTimer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// Timer tasks run on a background thread, and Android views may only be
						// changed on the UI thread, hence the post.
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) runner.getLayoutParams();
								// Each step raises the runner 30 px via top margin h - times * 30.
								// Example with h 200 and runnerSize 120: times 1 to 4 give margins
								// 170, 140, 110 and 80; at times 5 the margin stays 80 and times
								// resets to 1, then times++ makes it 2, so later cycles start at
								// 140.
								if (times * 30 > runnerSize)
									times = 1;
								else
									lp.setMargins(0, h - times * 30, 0, 0);
								runner.setLayoutParams(lp);
								times++;
							}
						});
					}
				};
				mTimer.scheduleAtFixedRate(task, 0, 1000 / FPS);
			}
		});
	}

	/**
	 * Expects a non-null opponent, since its picture and name are read directly. Rewrites the
	 * outline text with the friend's name in the placeholder's style, then hides the runner and
	 * shows the friend's image in its place.
	 */
	public void updateOpponentImage(HFFriendObject opponent) {
		ImageView friend_image_search = (ImageView) findViewById(R.id.friend_image_search);
		HFCommon.setImageUserRoundedCorners(opponent.mPic, mActivity, friend_image_search, 30);
		
		TextViewOutLine opponent_name_textoutline = (TextViewOutLine) findViewById(R.id.opponent_name_textoutline);
		opponent_name_textoutline.initTextViewOutline(mName_stroke_size, opponent.mName, mName_font_size, Color.parseColor("#000000"),
				Color.parseColor("#2bb7ff"), mProBoldTypeFace, -1, RelativeLayout.CENTER_IN_PARENT);
		
		HFImageView opponent_image_search = (HFImageView) findViewById(R.id.opponent_image_search);
		opponent_image_search.setVisibility(View.GONE);
		friend_image_search.setVisibility(View.VISIBLE);
	}

	/**
	 * Dismissing by any way ends the runner's timer.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mTimer != null)
			mTimer.cancel();
	}

	@Override
	public void onBackPressed() {
		// With the default cancelable setting, super closes the dialog, which runs onStop and
		// cancels the timer; the search is then cancelled as with the cancel image.
		super.onBackPressed();
		HFPlayer.getInstance().cancelOpponent();
	}
}
