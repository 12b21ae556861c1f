/*
 * Shows the end-of-game summary dialog for the player and the current opponent, both read from the
 * HFPlayer singleton. The constructor does all the work: it loads both profile pictures, draws
 * each score as an outlined number, shows the winner and five-point ribbons, and wires the two
 * buttons to the RematchDelegates given by the caller. Results come from mBoard.mResults, with the
 * player's score at index 0 and the opponent's at index 1, so that list must hold at least two
 * entries before the popup is built.
 */
package com.tallalin.classes.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFSettingsManager;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.classes.interfaces.RematchDelegates;
import com.tallalin.high5poker.uiHelpers.TextViewOutLine;
import com.tallalin.sound.SoundEngine;
import com.beltarel.high5poker.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HFRematchPopup extends HFPopup {
	// popup
	HFRematchPopup mHFRematchPopup;

	// handle the event actions
	RematchDelegates mDelegate;

	// fonts
	Typeface mProBoldTypeFace;

	// player
	HFPlayer mHFPlayer;

	// post description
	String mPostDescription;

	public HFRematchPopup(Context context, int theme, View contentlayout, RematchDelegates rematchDelegates) {
		super(context, theme, contentlayout);
		setContentView(R.layout.rematch_popup);

		mContext = context;
		mHFRematchPopup = this;
		mDelegate = rematchDelegates;
		mHFPlayer = HFPlayer.getInstance();

		mProBoldTypeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/ChaparralPro-Bold.otf");

		// Sets the window's enter and exit animation style before the dialog is shown.
		getWindow().getAttributes().windowAnimations = R.style.HFGameSummaryAnimation;

		int playerScore = mHFPlayer.mBoard.mResults.get(0);
		int opponentScore = mHFPlayer.mBoard.mResults.get(1);

		// Player/Opponent Image
		ImageView playerProfileImage = (ImageView) findViewById(R.id.player_image);
		HFCommon.setImageUser(mHFPlayer.mUser.mPic, mContext, playerProfileImage);
		ImageView opponentProfileImage = (ImageView) findViewById(R.id.opponent_image);
		HFCommon.setImageUser(mHFPlayer.mOpponent.mUser.mPic, mContext, opponentProfileImage);
		// player/opponent scores
		RelativeLayout player_outline_container = (RelativeLayout) findViewById(R.id.player_score_container);
		RelativeLayout opponent_outline_container = (RelativeLayout) findViewById(R.id.opponent_score_container);

		setTextViewOutline(playerScore, player_outline_container);
		setTextViewOutline(opponentScore, opponent_outline_container);
		

		// A higher player score marks the player; any other result, ties included, takes the else
		// branch and marks the opponent. Example: 5:3 shows the player's winner ribbon and,
		// because the score is exactly 5, the player's high-five ribbon as well.
		if (playerScore > opponentScore) {
			ImageView winner_ribon = (ImageView) findViewById(R.id.player_winner);
			winner_ribon.setVisibility(View.VISIBLE);

			if (playerScore == 5) {
				ImageView highfive_ribon = (ImageView) findViewById(R.id.player_highfive);
				highfive_ribon.setVisibility(View.VISIBLE);
			}

			mPostDescription = String.format("%s just won against %s, %d:%d in High5Poker", mHFPlayer.mUser.mName,
					mHFPlayer.mOpponent.mUser.mName, playerScore, opponentScore);

		} else {
			ImageView winner_ribon = (ImageView) findViewById(R.id.opponent_winner);
			winner_ribon.setVisibility(View.VISIBLE);

			if (opponentScore == 5) {
				ImageView highfive_ribon = (ImageView) findViewById(R.id.opponent_highfive);
				highfive_ribon.setVisibility(View.VISIBLE);
			}

			mPostDescription = String.format("Join %s in High5Poker", mHFPlayer.mUser.mName);
		}

		Button rematch_button = (Button) findViewById(R.id.rematch_button);

		// canBet is asked about mRoomID rather than a chip amount; when it returns false the
		// button is disabled before its listener is attached, and a disabled button does not
		// deliver clicks.
		if (!mHFPlayer.mStatistics.canBet(mHFPlayer.mRoomID))
			disableRematch();

		rematch_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (HFSettingsManager.getInstance(mContext).getIsSettingsEffectsOn())
					SoundEngine.sharedEngine().playSound(mContext, R.raw.click, false);

				// Dismisses first, then tells the delegate, so the popup is already closing when
				// the delegate acts on the rematch.
				mHFRematchPopup.dismiss();
				mDelegate.didClickRematch();
			}
		});

		Button lobby_button = (Button) findViewById(R.id.lobby_button);
		lobby_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (HFSettingsManager.getInstance(mContext).getIsSettingsEffectsOn())
					SoundEngine.sharedEngine().playSound(mContext, R.raw.click, false);

				// Unlike the rematch button, this listener does not dismiss the popup itself.
				mDelegate.didClickNoThanks();
			}
		});

		// Reports a "Rematch" screen view once per popup built.
		HFApplication.getInstance().trackScreen("Rematch");
	}

	@SuppressWarnings("unused")
	private void postFacebook(String description) {

		Session.getActiveSession();

		Bundle postParams = new Bundle();
		postParams.putString("name", "High5Poker");
		postParams.putString("caption", "Play High5Poker Live against your Facebook friends!!!");
		postParams.putString("description", description);
		postParams.putString("link", "https://play.cardgame.example");
		postParams.putString("picture", "http://www.cardgame.example/images/app_icon.png");

		Log.i("DIALOG", "feed set");

		Request.Callback feedRequestCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error == null) {
					JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
					try {
						innerJSONObject.getString("id");
					} catch (JSONException e) {
						Log.i("Facebook error", "JSON error " + e.getMessage());
					}
				}
			}
		};

		Request request = new Request(Session.getActiveSession(), "me/feed", postParams, HttpMethod.POST, feedRequestCallback);
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	/**
	 * Blocks rematch by disabling the button and dropping its alpha to 0.7 so it reads as
	 * inactive; the constructor calls it when canBet fails, and being public it can also be called
	 * from outside.
	 */
	public void disableRematch() {
		Button rematch_button = (Button) findViewById(R.id.rematch_button);
		rematch_button.setEnabled(false);
		rematch_button.setAlpha(0.7f);
	}

	/**
	 * Creates a fresh outlined text view for the score and appends it to the container, so calling
	 * it twice for one container stacks two views. Stroke and font sizes are dimension resources
	 * in pixels truncated to int, e.g. 14.6 becomes 14.
	 */
	public void setTextViewOutline(int score, RelativeLayout parentContainer) {
		TextViewOutLine scoreOutlineTextView = new TextViewOutLine(mContext);

		int strokeSize = (int) (mContext.getResources().getDimension(R.dimen.rematch_stroke_score));
		int fontSizeXp = (int) (mContext.getResources().getDimension(R.dimen.rematch_font_size_score));

		scoreOutlineTextView.initTextViewOutline(strokeSize, Integer.toString(score), fontSizeXp,
				Color.BLACK, 0xFFFFC100,
				mProBoldTypeFace, -1, RelativeLayout.CENTER_VERTICAL);

		parentContainer.addView(scoreOutlineTextView);
	}
}
