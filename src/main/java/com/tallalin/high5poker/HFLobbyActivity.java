/*
 * Runs the lobby screen once a player exists; with none it hands over to the login screen and ends
 * before building any view. Setup wires the menu, shop, profile, settings and bonus buttons, loads
 * the bonus settings, and offers guests a Facebook link. Local broadcasts from HFPlayer are
 * listened to only between onResume and onStop; they redraw the header, start games, show
 * challenges, refusals, bonuses and news, and send the player back to login when the server
 * connection drops. The bonus clock and the shop popup live in HFApplication, so they are shared
 * with other screens and with later lobbies.
 */
package com.tallalin.high5poker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFConsts;
import com.tallalin.classes.HFEnumTypes;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFSettingsManager;
import com.tallalin.classes.HFStatistics;
import com.tallalin.classes.HFToastPopup;
import com.tallalin.classes.HFUser;
import com.tallalin.classes.helpers.HFBonusSettings;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.classes.inappUtils.IabHelper;
import com.tallalin.classes.interfaces.BonusSettingsDelegate;
import com.tallalin.classes.interfaces.ClockAlert;
import com.tallalin.classes.popup.HFInAppPopup;
import com.tallalin.classes.popup.HFLeadersBoardPopup;
import com.tallalin.classes.popup.HFProfilePopup;
import com.tallalin.classes.popup.HFRequestPopup;
import com.tallalin.classes.popup.HFSearchOpponentPopup;
import com.tallalin.classes.popup.HFSettingsPopup;
import com.beltarel.high5poker.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * The lobby: the player's chips, level and bonus clock, the three game modes, the shop, and the
 * server's invitations, refusals and news.
 */
public class HFLobbyActivity extends HFActivity implements ClockAlert, BonusSettingsDelegate {

	/**
	 * Indexed by HFGameRequestReason ordinal.
	 */
	private static final String[] REQUEST_REASONS = { "Your opponent doesn't have enough chips.",
			"Your opponent is not available.", "Your opponent declined the game." };

	private Context mContext;
	private RelativeLayout mMainContainer;
	/**
	 * The last request popup opened; friend status updates refresh its list only while it is
	 * showing.
	 */
	private HFRequestPopup mRequestPopup;
	/**
	 * Created once in init; both the inventory query and each purchase go through it.
	 */
	private IabHelper mIabHelper;
	/**
	 * Created with the activity, so it posts to the main thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// No player yet: log in first. Login opens the lobby again once the statistics arrive.
		if (HFPlayer.getInstance() == null) {
			startActivity(new Intent(mContext, HFLoginActivity.class));
			finish();
			// Without this return, init would read the missing player, and no views or receivers
			// are set up for this instance.
			return;
		}

		setContentView(R.layout.lobby);
		init();
	}

	private void init() {
		// Parent view for every toast this lobby shows.
		mMainContainer = (RelativeLayout) findViewById(R.id.lobby_main_container);
		mIabHelper = new IabHelper(mContext);

		// Background music is started here only when the saved music setting is on.
		if (HFSettingsManager.getInstance(mContext).getIsSettingsMusicOn()) {
			HFApplication.getInstance().bgMusicClicked(mContext);
		}

		findViewById(R.id.left_menu_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the three menu items opens the request popup for one mode: left classic,
				// middle fast and furious, right hide and seek.
				openRequestPopup(HFEnumTypes.HFGameModes.HFClassic);
			}
		});
		findViewById(R.id.middle_menu_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRequestPopup(HFEnumTypes.HFGameModes.HFFastAndFurious);
			}
		});
		findViewById(R.id.right_menu_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRequestPopup(HFEnumTypes.HFGameModes.HFHideAndSeek);
			}
		});

		findViewById(R.id.lobby_buy_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HFApplication.getInstance().openBuyChipsDialog(HFLobbyActivity.this);
			}
		});

		findViewById(R.id.leader_board_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new HFLeadersBoardPopup(mContext, R.style.dialog_theme, 10, 0, HFPlayer.getInstance().mUser.mUID).show();
			}
		});

		findViewById(R.id.player_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No profile opens while the application marks another popup as shown.
				if (!HFApplication.getInstance().mIsPopupshow) {
					HFPlayer player = HFPlayer.getInstance();
					HFProfilePopup profile_popup = new HFProfilePopup(mContext, R.style.dialog_theme, player.mUser, player.mStatistics, player.mAchievements);
					profile_popup.setCanceledOnTouchOutside(true);
					profile_popup.show();
				}
			}
		});

		findViewById(R.id.menu_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new HFSettingsPopup(HFLobbyActivity.this, R.style.dialog_theme).show();
			}
		});

		findViewById(R.id.collect_bonus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collectBonus();
			}
		});

		// Only the first caller gets the settings' callback; a later lobby starts the clock itself.
		boolean bonusRequested = HFBonusSettings.instance != null;
		HFApplication.getInstance().mHFBonusSettings = HFBonusSettings.getInstance(mContext, this);
		// bonusRequested is read before getInstance, so it tells whether the settings already
		// existed; only then does this lobby start its clock itself.
		if (bonusRequested) {
			onGetBonusSettingsDoneLoading();
		}

		// Guests get the Facebook offer each time a lobby is created.
		if (HFPlayer.getInstance().mUser.mType == HFEnumTypes.HFUserType.HFUserTypeGuest) {
			offerFacebookLogin();
		}
	}

	private void startObservable() {
		// Unregistering first keeps a repeated onResume from registering the receivers twice; with
		// LocalBroadcastManager, removing a receiver that is not registered does nothing, so the
		// first call is harmless.
		stopObservable();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		// mDidUpdatePlayer takes two filters, so statistics updates and name changes both redraw
		// the header.
		manager.registerReceiver(mDidUpdatePlayer, new IntentFilter(HFPlayer.HFPlayerSocketDidUpdateStatistics));
		manager.registerReceiver(mDidUpdatePlayer, new IntentFilter(HFPlayer.HFPlayerChangeName));
		manager.registerReceiver(mDidRecivedOpponent, new IntentFilter(HFPlayer.HFPlayerSocketDidRecivedOpponent));
		manager.registerReceiver(mDidOpponentNotFound, new IntentFilter(HFPlayer.HFPlayerSocketOpponentNotFound));
		manager.registerReceiver(mDidRecivedDailyBonus, new IntentFilter(HFPlayer.HFPlayerSocketDidRecivedDailyBonus));
		manager.registerReceiver(mDidReciveFeed, new IntentFilter(HFPlayer.HFPlayerSocketDidReciveFeed));
		manager.registerReceiver(mDidUpdateFriendsStatus, new IntentFilter(HFPlayer.HFPlayerSocketDidUpdateFriendsStatus));
		manager.registerReceiver(mDidDisconnect, new IntentFilter(HFPlayer.HFPlayerSocketDidDisconnectFromServer));
		// A daily bonus kept in mUnshownDailyBonus while no lobby listened is replayed now that
		// its receiver is registered, then cleared so it shows only once.
		if (HFPlayer.getInstance().mUnshownDailyBonus != null) {
			manager.sendBroadcast(HFPlayer.getInstance().mUnshownDailyBonus);
			HFPlayer.getInstance().mUnshownDailyBonus = null;
		}
	}

	private void stopObservable() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		// One call removes mDidUpdatePlayer for both of its filters.
		manager.unregisterReceiver(mDidUpdatePlayer);
		manager.unregisterReceiver(mDidRecivedOpponent);
		manager.unregisterReceiver(mDidOpponentNotFound);
		manager.unregisterReceiver(mDidRecivedDailyBonus);
		manager.unregisterReceiver(mDidReciveFeed);
		manager.unregisterReceiver(mDidUpdateFriendsStatus);
		// mDidConnectWithFacebook is left registered here, so it can still hear the server while
		// the login screen is in front; onDestroy removes it.
		manager.unregisterReceiver(mDidDisconnect);
	}

	private void updatePlayerUI() {
		HFPlayer player = HFPlayer.getInstance();
		HFStatistics statistics = player.mStatistics;

		((TextView) findViewById(R.id.player_name)).setText(player.mUser.mName);
		HFCommon.setImageUserRoundedCorners(player.mUser.mPic, mContext, (ImageView) findViewById(R.id.player_image), 30);
		((TextView) findViewById(R.id.player_money)).setText(HFCommon.stringMoneyToFormattedStringTypes(statistics.mMoney));
		((TextView) findViewById(R.id.golds)).setText(Integer.toString(statistics.mGolds));
		((TextView) findViewById(R.id.level)).setText(Integer.toString(statistics.mLevel));
		((TextView) findViewById(R.id.level_ratio)).setText(String.format("%s/%s", statistics.mXp, statistics.mNextXp));

		// The fill and rest weights split the XP bar, as on the game board.
		float fillProgressRatioValue = ((float) statistics.mXp / (float) statistics.mNextXp);
		// The float casts avoid integer division; e.g. mXp 300 of mNextXp 1200 gives weights 0.25
		// and 0.75, so with width 0 the bar fills a quarter of the row.
		findViewById(R.id.progress_bar).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, fillProgressRatioValue));
		findViewById(R.id.progress_bar_rest).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1 - fillProgressRatioValue));
	}

	private void openRequestPopup(HFEnumTypes.HFGameModes mode) {
		// Each tap replaces the kept reference with a new popup for the chosen mode.
		mRequestPopup = new HFRequestPopup(this, R.style.dialog_theme, mode);
		mRequestPopup.show();
	}

	private void closeSearchOpponentPopup() {
		// The search popup is held by HFApplication, so the lobby can close it on a match, a
		// refusal or no opponent.
		HFSearchOpponentPopup popup = HFApplication.getInstance().mSearchOpponentPopup;
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	private void showToast(String message, String title, String imageURL) {
		// Feed toast with one OK button and no click handler.
		new HFToastPopup(this, mMainContainer).makeToast(message, 5, title, imageURL, null, null, "OK", null, HFEnumTypes.HFToastType.HFFeed);
	}

	// -----------
	//	In-app purchase
	// -----------

	/**
	 * Called from HFInAppPopup's constructor, before openBuyChipsDialog keeps the popup in
	 * mInAppPopup, so the list is filled once that call has returned.
	 */
	public void startInappDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Twelve skus, six chip packages then six gold ones; the list goes along with the
				// inventory, whose getSkuDetails is null for any sku the store did not describe.
				List<String> skus = Arrays.asList(HFInAppPopup.CHIPS_PACKAGE_1_NAME, HFInAppPopup.CHIPS_PACKAGE_2_NAME,
						HFInAppPopup.CHIPS_PACKAGE_3_NAME, HFInAppPopup.CHIPS_PACKAGE_4_NAME, HFInAppPopup.CHIPS_PACKAGE_5_NAME,
						HFInAppPopup.CHIPS_PACKAGE_6_NAME, HFInAppPopup.GOLD_PACKAGE_1_NAME, HFInAppPopup.GOLD_PACKAGE_2_NAME,
						HFInAppPopup.GOLD_PACKAGE_3_NAME, HFInAppPopup.GOLD_PACKAGE_4_NAME, HFInAppPopup.GOLD_PACKAGE_5_NAME,
						HFInAppPopup.GOLD_PACKAGE_6_NAME);
				HFApplication.getInstance().mInAppPopup.displayAllInAppPurchase(mIabHelper.queryInventory(skus), skus);
			}
		});
	}

	/**
	 * The tapped tile's tag is its SKU. Chips or golds are added only when the store says paid.
	 */
	@Override
	public void onBuyButtonClicked(View v) {
		// The tag is expected to hold the sku as a String.
		String sku = (String) v.getTag();
		if (mIabHelper.purchase(sku)) {
			// The popup maps the sku to chips or golds in the player's statistics, and the header
			// is redrawn from them.
			HFApplication.getInstance().mInAppPopup.updatePlayerStatisticsForGivenSku(sku);
			updatePlayerUI();
		} else {
			// Reached for any result other than RESULT_OK.
			Toast.makeText(mContext, "The purchase was not completed.", Toast.LENGTH_LONG).show();
		}
	}

	// -----------
	//	Bonus clock
	// -----------

	@Override
	public void onGetBonusSettingsDoneLoading() {
		HFApplication application = HFApplication.getInstance();
		// Copied to the application so collectBonus pays this amount.
		application.mBonusChips = application.mHFBonusSettings.mBonusChips;

		// A clock that already runs (from an earlier lobby) goes on; else the time stored when the
		// app last went to the background; else the server's interval.
		int[] time = application.mHFBonusSettings.mTime;
		if (application.mClockCounter != null) {
			time = application.mClockCounter.getTimeLeft();
		} else if (application.mBonusTime != null) {
			time = application.mBonusTime;
		}
		startBonusClock(time);
	}

	/**
	 * time holds three values, passed in order to the new counter.
	 */
	private void startBonusClock(int[] time) {
		HFApplication application = HFApplication.getInstance();
		// The counter is shared through HFApplication, so the one stopped here may come from an
		// earlier lobby; onGetBonusSettingsDoneLoading has already read its time left.
		if (application.mClockCounter != null) {
			application.mClockCounter.stop();
		}
		// Collect stays hidden until ClockIsFinish shows it again.
		findViewById(R.id.collect_bonus).setVisibility(View.GONE);

		ViewGroup bonusContainer = (ViewGroup) findViewById(R.id.lobby_bonus_container);
		// Removes the previous counter view before the new one is added.
		bonusContainer.removeAllViews();
		application.mClockCounter = new HFClockCounter(this, time[0], time[1], time[2]);
		bonusContainer.addView(application.mClockCounter);
	}

	/**
	 * Called on the clock's timer thread.
	 */
	@Override
	public void ClockIsFinish() {
		// The button is changed on the UI thread, as views require.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.collect_bonus).setVisibility(View.VISIBLE);
			}
		});
	}

	private void collectBonus() {
		HFApplication application = HFApplication.getInstance();
		// Chips are added locally first so the header shows them at once, and the same amount is
		// posted to the server as an increment.
		HFPlayer.getInstance().mStatistics.mMoney += application.mBonusChips;
		HFPlayer.getInstance().postVirtualGoods(HFEnumTypes.HFGoodsType.HFGoodsTypeMoney, application.mBonusChips,
				HFEnumTypes.HFGoodsAction.HFGoodsActionInc, null);
		updatePlayerUI();
		// After a collect the clock restarts from the server's full interval, not from a stored
		// time.
		startBonusClock(application.mHFBonusSettings.mTime);
	}

	// -----------
	//	Facebook
	// -----------

	private void offerFacebookLogin() {
		// Final so its own Connect listener can hide it.
		final HFToastPopup toast = new HFToastPopup(this, mMainContainer);
		toast.makeToast("Connect with Facebook to keep your chips and play with your friends.", 0, "Facebook", null,
				"Later", null, "Connect", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toast.hide();
						// Registered until the server answers, even while the login screen is in front.
						LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDidConnectWithFacebook);
						LocalBroadcastManager.getInstance(mContext).registerReceiver(mDidConnectWithFacebook, new IntentFilter(HFPlayer.HFPlayerSocketDidConnectWithFacebook));
						Intent login = new Intent(mContext, HFLoginActivity.class);
						login.putExtra(HFConsts.LOGIN_LOBBY_PRESSED, true);
						// The lobby is not finished here, so it stays beneath the login screen to
						// receive the server's answer.
						startActivity(login);
					}
				}, HFEnumTypes.HFToastType.HFLoginToFacebook);
	}

	// -----------
	//	Override method's
	// -----------

	@Override
	protected void onResume() {
		super.onResume();
		// startObservable and updatePlayerUI both read the player, so nothing runs without one.
		if (HFPlayer.getInstance() == null) {
			return;
		}
		startObservable();
		// Statistics posted while a game was in front reach no receiver here.
		updatePlayerUI();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Receivers go at onStop and come back at onResume, so a lobby that is paused but still
		// visible keeps receiving events.
		stopObservable();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The Facebook receiver outlives onStop, so it is removed only here; if it already removed
		// itself, this does nothing.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidConnectWithFacebook);
	}

	// -----------
	//	BroadcastReceivers
	// -----------

	private BroadcastReceiver mDidUpdatePlayer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updatePlayerUI();
		}
	};

	/**
	 * "approve" true starts the game; "mode" HFOpponentModeRequest is another player's challenge;
	 * a "reason" is a refusal of ours.
	 */
	private BroadcastReceiver mDidRecivedOpponent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A missing extra, bad JSON, missing key or out-of-range index below throws and is
				// only logged by the catch.
				JSONObject userInfo = new JSONObject(intent.getStringExtra("object"));
				HFPlayer player = HFPlayer.getInstance();

				// getBoolean throws when "approve" is absent, so every message must carry it or
				// none of the branches runs.
				if (userInfo.getBoolean("approve")) {
					closeSearchOpponentPopup();
					// The room is the stake.
					player.mRoomID = userInfo.getInt("room");
					// gameMode is an HFGameModes ordinal.
					player.mHFGameMode = HFEnumTypes.HFGameModes.values()[userInfo.getInt("gameMode")];
					startActivity(new Intent(mContext, HFGameActivity.class));

				} else if (userInfo.optInt("mode", -1) == HFEnumTypes.HFOpponentMode.HFOpponentModeRequest.ordinal()) {
					// The challenger comes from player.mOpponent, not from the message, so it must
					// already be set when this arrives.
					final HFUser opponent = player.mOpponent.mUser;
					// rid is handed back to the server with the answer.
					final int rid = userInfo.getInt("rid");
					final HFToastPopup toast = new HFToastPopup(HFLobbyActivity.this, mMainContainer);
					// The mode prints as its enum constant name, e.g. HFClassic; a missing room
					// prints as 0 through optInt.
					String message = String.format("%s invites you to a %s game for %s chips.", opponent.mName,
							HFEnumTypes.HFGameModes.values()[userInfo.getInt("gameMode")],
							HFCommon.stringMoneyToFormattedStringTypes(userInfo.optInt("room")));
					toast.makeToast(message, 0, "Game Request", opponent.mPic, "Decline", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toast.hide();
							// Decline answers false, Accept below answers true, both with the same
							// uid and rid.
							HFPlayer.getInstance().confirmOpponent(opponent.mUID, false, rid, false);
						}
					}, "Accept", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toast.hide();
							HFPlayer.getInstance().confirmOpponent(opponent.mUID, true, rid, false);
						}
					}, HFEnumTypes.HFToastType.HFGameRequest);

				} else if (userInfo.has("reason")) {
					closeSearchOpponentPopup();
					// reason indexes REQUEST_REASONS, so only 0 to 2 show a message; any other
					// value throws and is caught.
					Toast.makeText(mContext, REQUEST_REASONS[userInfo.getInt("reason")], Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// If there is an error here that means that server return an unexpected value.
				Log.d("Error PJson Parse", "error parse user info");
			}
		}
	};

	private BroadcastReceiver mDidOpponentNotFound = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the search popup before telling the player no match was found.
			closeSearchOpponentPopup();
			Toast.makeText(mContext, "No opponent was found, please try again.", Toast.LENGTH_LONG).show();
		}
	};

	private BroadcastReceiver mDidRecivedDailyBonus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				JSONObject userInfo = new JSONObject(intent.getStringExtra("object"));
				// money is required; without it the toast is not shown.
				showToast(String.format("You got %s free chips!", HFCommon.stringMoneyToFormattedStringTypes(userInfo.getInt("money"))), "Daily Bonus", null);
			} catch (Exception e) {
				Log.d("Error PJson Parse", "error parse user info");
			}
		}
	};

	private BroadcastReceiver mDidReciveFeed = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				JSONObject userInfo = new JSONObject(intent.getStringExtra("object"));
				// Both text and icon are required; if either is missing no toast appears.
				showToast(userInfo.getString("text"), "High5Poker", userInfo.getString("icon"));
			} catch (Exception e) {
				Log.d("Error PJson Parse", "error parse user info");
			}
		}
	};

	private BroadcastReceiver mDidUpdateFriendsStatus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The opponents list is refreshed only while the request popup is showing; otherwise
			// the update is dropped.
			if (mRequestPopup != null && mRequestPopup.isShowing()) {
				mRequestPopup.mOpponentsAdapter.updateFriendsStatus();
			}
		}
	};

	private BroadcastReceiver mDidDisconnect = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A player cleared on purpose (log out, Facebook connect) has not lost the connection.
			if (HFPlayer.getInstance() == null || isFinishing()) {
				return;
			}
			// Warns, clears the player, opens login and ends this lobby, in that order.
			Toast.makeText(mContext, "The connection to the server was lost.", Toast.LENGTH_LONG).show();
			HFPlayer.getInstance().clear(false);
			startActivity(new Intent(mContext, HFLoginActivity.class));
			finish();
		}
	};

	/**
	 * The server has moved the guest to the Facebook account. Logging in again, with the Facebook
	 * session now open, brings the player back as that account.
	 */
	private BroadcastReceiver mDidConnectWithFacebook = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistering first makes this receiver fire at most once per registration.
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
			HFPlayer.getInstance().clear(true);
			startActivity(new Intent(mContext, HFLoginActivity.class));
			// Ends the lobby left beneath the login screen.
			finish();
		}
	};
}
