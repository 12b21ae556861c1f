/*
 * Shows a player profile dialog built from a user, their statistics and their achievements, all
 * passed to the constructor. The constructor stores these before it calls setProfileStatistics and
 * setProfileAchievements, which read them, and then sets up name editing. The name field can be
 * edited only when the profile belongs to the current player and that player is a guest. Pressing
 * Enter with a non-empty name passes it to HFPlayer.editGuestName. The application's popup flag
 * stays true while the dialog is open, and dismissing the dialog clears it.
 */
package com.tallalin.classes.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalin.classes.HFAchievement;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFEnumTypes;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFStatistics;
import com.tallalin.classes.HFUser;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.high5poker.uiHelpers.TextViewOutLine;
import com.beltarel.high5poker.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class HFProfilePopup extends Dialog {
	private HFUser mUser;
	private ArrayList<HFAchievement> mAchievements;
	private Typeface mProfileTypeFaceBold;
	private HFStatistics mStatistics;
	public  Context mContext;

	public HFProfilePopup(Context context) {
		super(context);
	}

	public HFProfilePopup(Context context, int theme, HFUser user, HFStatistics statistics,
			ArrayList<HFAchievement> achievement) {
		super(context, theme);
		setContentView(R.layout.profile_popup);
		getWindow().getAttributes().windowAnimations = R.style.HFDialogAnimation;
		mContext = context;
		mProfileTypeFaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ChaparralPro-Bold.otf");

		int profile_header_font_size = (int) mContext.getResources().getDimension(R.dimen.profile_header_font_size);
		int profile_header_font_stroke = (int) mContext.getResources().getDimension(R.dimen.profile_header_stroke);

		RelativeLayout profile_header = (RelativeLayout) findViewById(R.id.profile_header);
		TextViewOutLine profile_headerTexView = new TextViewOutLine(mContext);

		// Header label with the fixed text "PLAYER PROFILE", centred in profile_header with the
		// header stroke and font dimensions.
		profile_headerTexView.initTextViewOutline(profile_header_font_stroke, "PLAYER PROFILE",
				profile_header_font_size, 0xff000000, Color.parseColor("#d1d1d1"), mProfileTypeFaceBold,
				-1, RelativeLayout.CENTER_IN_PARENT);
		profile_header.addView(profile_headerTexView);

		// These three fields must be set before the two setProfile calls below, which read them.
		mStatistics = statistics;
		mAchievements = achievement;
		mUser = user;
		setProfileStatistics();
		setProfileAchievements();
		// Set to true while the profile is open; the dismiss listener sets it back to false.
		HFApplication.getInstance().mIsPopupshow = true;
		OnDismissListener dialogDismiss = new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				HFApplication.getInstance().mIsPopupshow = false;
			}
		};
		setOnDismissListener(dialogDismiss);
		setEditNameForGuests();
		HFApplication.getInstance().trackScreen("Profile");
		
		// Dialog keeps a single dismiss listener, so this one replaces the one set above and is
		// the one that runs.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				HFApplication.getInstance().mIsPopupshow = false;
			}
		});
	}

	private void setEditNameForGuests() {
		ImageView edit_name_image = (ImageView) findViewById(R.id.edit_name);
		// Keeps the keyboard closed when the dialog opens; the pencil click below turns it on.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Only a guest viewing their own profile may rename themselves
		if (mUser.mUID.equals(HFPlayer.getInstance().mUser.mUID)
				&& HFPlayer.getInstance().mUser.mType == HFEnumTypes.HFUserType.HFUserTypeGuest) {
			edit_name_image.setVisibility(View.VISIBLE);
			final EditText name = (EditText) findViewById(R.id.name);
			ImageView edit_name = (ImageView) findViewById(R.id.edit_name);
			// A pencil tap opens the keyboard on the name field, shows its cursor and selects the
			// text so that typing replaces it.
			edit_name.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(name, InputMethodManager.SHOW_IMPLICIT);
					name.setCursorVisible(true);
					name.requestFocus();
					name.selectAll();
				}
			});

			name.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only Enter key-down is handled. With text present, the name is sent, the
					// keyboard hidden and the cursor removed; an empty field keeps editing. Enter
					// is consumed in both cases, and other keys return false and reach the field.
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
						if (name.getText().length() > 0) {
							changeGuestName(name.getText().toString());
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
							name.setCursorVisible(false);
						}
						return true;
					}
					return false;
				}
			});
			name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					name.setCursorVisible(true);
					name.selectAll();
				}
			});
		} else {
			// Other viewers see no pencil; INVISIBLE keeps its space in the layout.
			edit_name_image.setVisibility(View.INVISIBLE);
		}

	}

	private void changeGuestName(String newGuestName) {
		HFPlayer.getInstance().editGuestName(newGuestName);

	}

	/**
	 * Fills the title of an inflated row and returns that same row. The revealed text is used when
	 * current divided by total equals 1, as with 5 of 5; with 2 of 5 the unrevealed text stays.
	 */
	public LinearLayout setAchivement(HFAchievement achivement, LinearLayout profile_achievement) {
		TextView title = (TextView) profile_achievement.findViewById(R.id.title);
		title.setTypeface(mProfileTypeFaceBold);
		String descText = achivement.mUnrevealDescription;
		if (achivement.mCurrentValue / achivement.mTotalValue == 1)
			descText = achivement.mRevealDescription;
		title.setText(descText);
		return profile_achievement;
	}

	/**
	 * A null list adds nothing. Adds one row for each achievement; the constructor calls it once.
	 */
	public void setProfileAchievements() {
		if (mAchievements != null) {
			LinearLayout achiv_scrollview_container = (LinearLayout) findViewById(R.id.achiv_scrollview_container);
			for (int i = 0; i < mAchievements.size(); i++) {
				LinearLayout profile_achievement = (LinearLayout) getLayoutInflater().inflate(
						R.layout.profile_achievement, null);
				profile_achievement = setAchivement(mAchievements.get(i), profile_achievement);
				achiv_scrollview_container.addView(profile_achievement);
			}
		}
	}

	/**
	 * Fills the profile views from mUser and mStatistics, so both must be set first; it also adds
	 * the level label through setLevel.
	 */
	public void setProfileStatistics() {
		EditText name = (EditText) findViewById(R.id.name);
		name.setText(mUser.mName);
		setTitlesFontFace();
		name.setTypeface(mProfileTypeFaceBold);

		ImageView profileImage = (ImageView) findViewById(R.id.profile_image);
		HFCommon.setImageUser(mUser.mPic, mContext, profileImage);

		TextView money = (TextView) findViewById(R.id.money);
		Typeface chaparralProRegular = Typeface
				.createFromAsset(mContext.getAssets(), "fonts/ChaparralPro-Regular.otf");
		money.setTypeface(mProfileTypeFaceBold);
		// A money value of 1500 shows as "$1500".
		money.setText(String.format("$%s", mStatistics.mMoney));

		TextView highFiveWins = (TextView) findViewById(R.id.highfive_wins);
		highFiveWins.setText(Integer.toString(mStatistics.mHigh5));
		highFiveWins.setTypeface(mProfileTypeFaceBold);

		TextView winsRatio = (TextView) findViewById(R.id.wins_ratio);
		winsRatio.setTypeface(mProfileTypeFaceBold);
		// Zero wins shows 0% directly, which also avoids a zero total when no games were played.
		if (mStatistics.mWin == 0) {
			winsRatio.setText("0%");
		} else {
			// The integer division truncates before rounding: 2 wins and 1 loss give 200 / 3 = 66,
			// shown as "66%".
			int precentege = Math.round(mStatistics.mWin * 100 / (mStatistics.mWin + mStatistics.mLose));
			winsRatio.setText(String.format("%s%%", Integer.toString(precentege)));
		}
		TextView wins = (TextView) findViewById(R.id.wins);
		wins.setText(Integer.toString(mStatistics.mWin));
		wins.setTypeface(mProfileTypeFaceBold);

		TextView loses = (TextView) findViewById(R.id.loses);
		loses.setText(Integer.toString(mStatistics.mLose));
		loses.setTypeface(mProfileTypeFaceBold);
		setLevel(mStatistics.mLevel);

		// This method sets only the typeface for stars and golds, not their text.
		TextView stars = (TextView) findViewById(R.id.profile_star);
		stars.setTypeface(mProfileTypeFaceBold);

		TextView golds = (TextView) findViewById(R.id.golds);
		golds.setTypeface(mProfileTypeFaceBold);
	}

	private void setTitlesFontFace() {
		TextView games_won_title = (TextView) findViewById(R.id.games_won_title);
		TextView games_lose_title = (TextView) findViewById(R.id.games_lose_title);
		TextView high_five_title = (TextView) findViewById(R.id.high_five_title);
		TextView wins_ratio_title = (TextView) findViewById(R.id.wins_ratio_title);
		games_lose_title.setTypeface(mProfileTypeFaceBold);
		high_five_title.setTypeface(mProfileTypeFaceBold);
		games_won_title.setTypeface(mProfileTypeFaceBold);
		wins_ratio_title.setTypeface(mProfileTypeFaceBold);
	}

	/**
	 * Builds an outlined "Level N" label, such as "Level 12", offsets it by the padding dimensions
	 * and tilts it 45 degrees. The zero-duration animator applies the rotation at once.
	 */
	private void setLevel(int level) {
		TextViewOutLine scoreOutlineTextView = new TextViewOutLine(mContext);
		RelativeLayout profile_level_container = (RelativeLayout) findViewById(R.id.profile_level_container);
		int strokeSize = (int) mContext.getResources().getDimension(R.dimen.profile_stroke_level);
		int fontSizeXp = (int) mContext.getResources().getDimension(R.dimen.profile_font_size_level);
		scoreOutlineTextView.initTextViewOutline(strokeSize, "Level " + Integer.toString(level), fontSizeXp,
				0xff000000, 0xffffffff, mProfileTypeFaceBold, -1, RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams params = scoreOutlineTextView.getLayoutParamsRelative();
		int marginLeft = (int) mContext.getResources().getDimension(R.dimen.profile_level_padding_left);
		int marginTop = (int) mContext.getResources().getDimension(R.dimen.profile_level_padding_top);
		// Margins are set on the label's own relative params before it is added to the container.
		params.setMargins(marginLeft, marginTop, 0, 0);
		profile_level_container.addView(scoreOutlineTextView);
		ObjectAnimator.ofFloat(scoreOutlineTextView, "rotation", new float[] { 0f, 45f }).setDuration(0).start();
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}

}
