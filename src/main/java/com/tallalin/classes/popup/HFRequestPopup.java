/*
 * Lets the player set up a challenge: pick a stake on a vertical seek bar, optionally pick a
 * friend from a filterable list, then send the request. Each seek bar move maps the position to a
 * chip amount, stores it in mCurrentBetSelected and updates the label and all-in tooltip; friend
 * picks arrive through setOpponentRequest, since the popup passes itself to the list adapter as
 * its RequestDelegates. The invite button reads both pieces of state: if the player can afford the
 * stake it opens the search dialog and asks HFPlayer for an opponent, otherwise it opens the
 * buy-chips dialog.
 */
package com.tallalin.classes.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFEnumTypes;
import com.tallalin.classes.HFFriendObject;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.adapters.OpponentsAdapter;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.classes.interfaces.RequestDelegates;
import com.tallalin.high5poker.HFActivity;
import com.tallalin.high5poker.HFLobbyActivity;
import com.tallalin.high5poker.VerticalSeekBar;
import com.beltarel.high5poker.R;

import java.util.List;

public class HFRequestPopup extends Dialog implements RequestDelegates {
	private HFActivity mHFActivity;
	/**
	 * Passed unchanged to getOpponent with each invite.
	 */
	private HFEnumTypes.HFGameModes mHFGameMode;

	// Format/Bet Strings
	private static final String ALL_IN = "ALL IN!";

	/**
	 * Last label produced by the seek bar; compared with ALL_IN to pick the tooltip background.
	 */
	private String mChipsValue;

	public OpponentsAdapter mOpponentsAdapter;

	// seek bar value field
	private TextView seekBar_bar_value;
	private RelativeLayout tooltip_allin;

	/**
	 * Starts at 100 to match seek position 0, because the mapping below only runs once the bar
	 * reports a change.
	 */
	private int mCurrentBetSelected = 100;
	/**
	 * Null means no friend is chosen; invite_opponent then sends UID "0".
	 */
	private HFFriendObject mCurrentFriendSelected;

	// Opponent Dialog
	private AlertDialog mAlert;
	
	//Fonts
private Typeface mChaparralProRegular;
	
	private Typeface mProBoldTypeFace;
	
	public HFRequestPopup(HFActivity activity, int theme, HFEnumTypes.HFGameModes gm) {

		super(activity, theme);
		setContentView(R.layout.request_popup);

		getWindow().getAttributes().windowAnimations = R.style.HFDialogAnimation;
		// dismiss the popup when tapping outside it
		setCanceledOnTouchOutside(true);

		mHFActivity = activity;
		mChaparralProRegular = Typeface.createFromAsset(mHFActivity.getAssets(), "fonts/ChaparralPro-Regular.otf");
		mProBoldTypeFace = Typeface.createFromAsset(mHFActivity.getAssets(), "fonts/ChaparralPro-Bold.otf");

		mHFGameMode = gm;
		
		// init looks up views in the layout set above, so setContentView must run first.
		init();
		
		HFApplication.getInstance().trackScreen("Request");
	}

	private void init() {

		seekBar_bar_value = (TextView) findViewById(R.id.seek_bar_value);
		tooltip_allin = (RelativeLayout) findViewById(R.id.request_tooltip_allin);
		VerticalSeekBar seek_bar = (VerticalSeekBar) findViewById(R.id.seek_bar);
		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setValueChipsForSeekValue(progress);
			}
		});

		ImageView image_opponent = (ImageView) findViewById(R.id.image_opponent);
		// Starts with a null picture until a friend is chosen.
		HFCommon.setImageUser(null, mHFActivity, image_opponent);

		// request button
		Button invite_button = (Button) findViewById(R.id.invite_button);
		invite_button.setTypeface(mChaparralProRegular);
		invite_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invite_opponent();
			}
		});

		ListView friends_filter_listview = (ListView) findViewById(R.id.friends_filter_listview);
		// The adapter gets the result of clone() on the player's friend list rather than the list
		// itself, plus this popup as its delegate.
		mOpponentsAdapter = new OpponentsAdapter(mHFActivity, (List<HFFriendObject>) HFPlayer.getInstance().mUser.mFriends.clone(), this);

		friends_filter_listview.setAdapter(mOpponentsAdapter);

		EditText filterEditText = (EditText) findViewById(R.id.filter_edit_text);
		filterEditText.setTypeface(mChaparralProRegular);
		filterEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit refilters the list with the whole current text, so clearing the box
				// passes an empty filter string.
				mOpponentsAdapter.getFilter().filter(s.toString());

			}
		});
		
		// allin textview
		TextView allin_textView=(TextView) findViewById(R.id.allin_textView);
		allin_textView.setTypeface(mChaparralProRegular);
		
		//set the bold font to seek_bar_value
		seekBar_bar_value.setTypeface(mProBoldTypeFace);

	}

	/**
	 * Stores the chosen friend for the next invite; a null argument clears the choice. Both
	 * branches draw the picture with corner radius 30.
	 */
	@Override
	public void setOpponentRequest(HFFriendObject opponent) {
		mCurrentFriendSelected = opponent;
		ImageView image_opponent = (ImageView) findViewById(R.id.image_opponent);
		if (opponent != null) {
			HFCommon.setImageUserRoundedCorners(opponent.mPic, mHFActivity, image_opponent, 30);
		} else {
			HFCommon.setImageUserRoundedCorners(null, mHFActivity, image_opponent, 30);
		}
	}

	private void invite_opponent() {
		// Checks the stake chosen on the seek bar; for the all-in position that is the player's
		// balance as read at the last bar change.
		if (HFPlayer.getInstance().mStatistics.canBet(mCurrentBetSelected)) {
			// Opened before the check below, because the friend's image is only pushed when the
			// search popup exists and is showing.
			HFApplication.getInstance().openSearchOpponentDialog(mHFActivity);
			if(mCurrentFriendSelected != null && HFApplication.getInstance().mSearchOpponentPopup != null && HFApplication.getInstance().mSearchOpponentPopup.isShowing()){
				HFApplication.getInstance().mSearchOpponentPopup.updateOpponentImage(mCurrentFriendSelected);
			}
			if (mCurrentFriendSelected == null) {
				HFPlayer.getInstance().getOpponent("0", mCurrentBetSelected, mHFGameMode);
			} else {
				HFPlayer.getInstance().getOpponent(mCurrentFriendSelected.mUID, mCurrentBetSelected, mHFGameMode);
			}
		} else {
			// The cast requires the hosting activity to be an HFLobbyActivity; any other
			// HFActivity throws ClassCastException here.
			HFApplication.getInstance().openBuyChipsDialog((HFLobbyActivity) mHFActivity);
		}
		return;
	}

	/**
	 * Chips Helper
	 */
	private void setValueChipsForSeekValue(int seekValue) {

		mChipsValue = getChipsValueForGivenSeekValue(seekValue);

		seekBar_bar_value.setText(mChipsValue);

		if (mChipsValue.equals(ALL_IN))
			tooltip_allin.setBackgroundResource(R.drawable.request_tooltip_allin_glow);
		else
			tooltip_allin.setBackgroundResource(R.drawable.request_tooltip_allin);
	}

	/**
	 * Maps a seek position to a label and, as a side effect, sets mCurrentBetSelected, which
	 * invite_opponent reads. Positions 0 to 5 give 100, 1000, 5000, 10000, 50000 and 100000 chips;
	 * 6 gives the player's current money with the label ALL IN!; anything else falls back to 100.
	 * Example: position 3 stores 10000 and returns that amount as formatted by HFCommon.
	 */
	private String getChipsValueForGivenSeekValue(int seekValue) {
		String bet = "";

		switch (seekValue) {
		case 0:
			mCurrentBetSelected = 100;
			bet = HFCommon.stringMoneyToFormattedStringTypes(100);
			break;
		case 1:
			mCurrentBetSelected = 1000;
			bet = HFCommon.stringMoneyToFormattedStringTypes(1000);
			break;
		case 2:
			mCurrentBetSelected = 5000;
			bet = HFCommon.stringMoneyToFormattedStringTypes(5000);
			break;
		case 3:
			mCurrentBetSelected = 10000;
			bet = HFCommon.stringMoneyToFormattedStringTypes(10000);
			break;
		case 4:
			mCurrentBetSelected = 50000;
			bet = HFCommon.stringMoneyToFormattedStringTypes(50000);
			break;
		case 5:
			mCurrentBetSelected = 100000;
			bet = HFCommon.stringMoneyToFormattedStringTypes(100000);
			break;
		case 6:
			// mMoney is read when the bar reaches position 6, not when the invite is sent.
			mCurrentBetSelected = HFPlayer.getInstance().mStatistics.mMoney;
			bet = ALL_IN;
			break;

		default:
			mCurrentBetSelected = 100;
			bet = HFCommon.stringMoneyToFormattedStringTypes(100);
			break;
		}

		return bet;
	}
}
