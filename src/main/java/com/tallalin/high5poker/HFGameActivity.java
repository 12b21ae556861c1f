/*
 * Runs a two-player board of five poker hands per side. It deals the opening cards, lets the
 * player drag or tap each new card onto one of five hand holders, and animates the opponent's
 * moves. At the end it reveals the covered opponent cards hand by hand, marks each hand's winner
 * and flies the stake chip to the winner. Server events arrive as local broadcasts (deal, next
 * card, statistics, chat, terminate, name change), and their receivers feed the HFPlayer
 * singleton's board and hands into the Deck view and the animation callbacks. Control runs as a
 * chain: a receiver asks the deck for a card, didFlipNextCard decides whether it is a deal card,
 * an opponent move or the player's card, and the move-finished callbacks update the model, swap
 * mPlayerTurn, call ShowTurn and request the next card. View lookups rebuild resource ids by name
 * from the prefix and factor constants, while timers, the tutorial overlay, boosters and the
 * rematch popup hang off the same flow.
 */
package com.tallalin.high5poker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFCard;
import com.tallalin.classes.HFEnumTypes;
import com.tallalin.classes.HFGameHand;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFSettingsManager;
import com.tallalin.classes.HFStatistics;
import com.tallalin.classes.evalEngine.HFHandEval;
import com.tallalin.classes.evalEngine.HFHandEvalResult;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.classes.helpers.HFRemoteSettingsManager;
import com.tallalin.classes.helpers.ImageHelpers;
import com.tallalin.classes.interfaces.ChatDelegates;
import com.tallalin.classes.interfaces.FlipCardDone;
import com.tallalin.classes.interfaces.FlipNextCard;
import com.tallalin.classes.interfaces.MoveCardAnimationFinished;
import com.tallalin.classes.interfaces.RematchDelegates;
import com.tallalin.classes.interfaces.TimerDelegates;
import com.tallalin.classes.popup.HFChatPopup;
import com.tallalin.classes.popup.HFProfilePopup;
import com.tallalin.classes.popup.HFRematchPopup;
import com.tallalin.classes.popup.HFSettingsPopup;
import com.tallalin.high5poker.uiHelpers.HFFlightXP;
import com.tallalin.high5poker.uiHelpers.HFSpark;
import com.tallalin.high5poker.uiHelpers.HFSpotLight;
import com.tallalin.high5poker.uiHelpers.HFTipBalloon;
import com.tallalin.high5poker.uiHelpers.HFVerticalProgressBar;
import com.tallalin.high5poker.uiHelpers.LetterSpacingTextView;
import com.tallalin.high5poker.uiHelpers.TextViewOutLine;
import com.tallalin.sound.SoundEngine;
import com.beltarel.high5poker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HFGameActivity extends HFActivity implements ChatDelegates, RematchDelegates, TimerDelegates, FlipCardDone, MoveCardAnimationFinished, FlipNextCard, View.OnTouchListener {

    /**
     * Milliseconds the opponent's chat bubble stays visible after each incoming message;
     * mDidRecivedMessage passes it to postDelayed.
     */
    public static final int TIMER_CHAT_POPUP = 5000;
    /**
     * Value handed to HFTimerLine.startTimer for the player's or opponent's turn; startTimer uses
     * it for every mode other than HFFastAndFurious.
     */
    public static final int HFGAME_ANIMATION_DURATION_TIMER_CLASSIC = 30;
    /**
     * Shorter turn timer value, chosen in startTimer only when the game mode is HFFastAndFurious.
     */
    public static final int HFGAME_ANIMATION_DURATION_TIMER_FAST_AND_FURIOUS = 10;
    /**
     * An opponent card is shown face up when placed only while its position in the hand, from
     * cardNumberInHand, is below this count. From that position onward it stays covered and is
     * tagged for the end-of-game reveal.
     */
    public static final int HFGAME_NUMBER_OF_CARDS_SHOW_CLASSIC = 4;
    /**
     * Hide and seek lowers the face-up count to 2, so more of each opponent hand stays covered
     * until the reveal.
     */
    public static final int HFGAME_NUMBER_OF_CARDS_SHOW_HIDE_AND_SEEK = 2;
    /**
     * Player holder ids are this prefix plus hand + HFGAME_ACTIVITY_PLAYER_FACTOR, resolved by
     * name through getIdentifier.
     */
    public static final String HFGAME_ACTIVITY_PLAYER_PRE_FACTOR = "player_cards_holder_";
    /**
     * View ids are prefix + (hand + factor), so player hand 1 is player_cards_holder_11.
     */
    public static final int HFGAME_ACTIVITY_PLAYER_FACTOR = 10;
    /**
     * Opponent holder ids are this prefix plus hand + 20, so hands 1 to 5 map to
     * opponent_cards_holder_21 to 25.
     */
    public static final String HFGAME_ACTIVITY_OPPONENT_PRE_FACTOR = "opponent_cards_holder_";
    public static final int HFGAME_ACTIVITY_OPPONENT_FACTOR = 20;
    /**
     * Frame ImageViews that mark a drop target while dragging and show the winner image after the
     * reveal; see HFGAME_ACTIVITY_FRAME_FACTOR for the numbering.
     */
    public static final String HFGAME_ACTIVITY_FRAME_PRE_FACTOR = "frame_factor_";
    /**
     * Frame ids add 50 to the player or opponent number, giving frame_factor_61..65 for the player
     * and 51..55 for the opponent. Animation and arrow ids follow the same scheme.
     */
    public static final int HFGAME_ACTIVITY_FRAME_FACTOR = 50;
    /**
     * Containers that receive an HFSpark for strong winning hands and are emptied by
     * removeViewsFromContainers; they are numbered like the frames.
     */
    public static final String HFGAME_ACTIVITY_FRAME_PRE_FACTOR_ANIMATION = "frame_factor_animation_";
    /**
     * Hand sign arrows beside the player's hands, frame_factor_arrow_61 to 65. They are dimmed
     * after a placement and switched to a glow drawable when a row completes.
     */
    public static final String HFGAME_ACTIVITY_FRAME_PRE_FACTOR_ARROW = "frame_factor_arrow_";
    /**
     * Tag given to covered opponent cards, suffixed with hand + 1000; hand 3 gives last_card_1003,
     * which showWinner searches for.
     */
    public static final String HFGAME_ACTIVITY_LAST_CARD_IMAGE_VIEW_TAG_PRE_FACTOR = "last_card_";
    public static final int HFGAME_ACTIVITY_LAST_CARD_IMAGE_VIEW_TAG_FACTOR = 1000;
    public static final int HFGAME_ACTIVITY_CARD_CORD_X_FACTOR = -3;
    private static final String INTERSTITIAL_GAME = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Flip duration passed to HFCard_HD.flipCard for each covered card during the reveal.
     */
    private static final int SHOW_WINNER_FLIP_CARD_DURAION = 600;
    /**
     * Vertical step between stacked cards in a holder, read from a dimension resource in init; a
     * card's offset is this value times cardNumberInHand for its hand.
     */
    public int mHfgameActivityCardCordYFactor = 0;
    private Context mContext;
    private Deck mDeck;
    private Typeface mProBoldTypeFace;
    /**
     * The face-up card waiting at the deck for the player's move. It is the view the user drags,
     * and it is removed from the board once placed.
     */
    private HFCard_HD mNextCardView;
    /**
     * True from an ACTION_DOWN on mNextCardView until the next ACTION_UP; move events drag the
     * card only while it is set.
     */
    private boolean mDragging = false;
    /**
     * Card currently being dealt during the opening deal, read by animateDealCards and
     * playerMoveCardAnimationFinished.
     */
    private HFCard mNextCard;
    /**
     * Count of opening-deal cards that have already landed, 0 to 10. Its parity decides whether
     * the current deal card belongs to the player or the opponent.
     */
    private int mDealCardsIndex;
    private HFChatPopup mChat_popup;
    private int mUnreadMessages = 0;
    private RelativeLayout mGameBoardView;
    /**
     * Tells didFlipNextCard whether the flipped card is the opponent's last move, to be animated
     * into their hand, or the player's next card, to be laid out for dragging.
     */
    private HFEnumTypes.HFDeckMode mDeckMode;
    private HFEnumTypes.HFGameModes mHFGameMode;
    /**
     * True while the opening deal animates; holder taps are refused and tutorial touches are
     * ignored during it.
     */
    private boolean mOnDealCards = false;
    private HFTimerLine mPlayerTimer;
    private HFTimerLine mOpponentTimer;
    private HFRematchPopup mRematch_popup;
    /**
     * Set when leaving the table, so animateDealCards starts no new deal animations.
     */
    private boolean mStopDealCards = false;
    /**
     * One progress bar per player hand, in hand order, built by displayBarometers when the
     * probability booster is on.
     */
    private ArrayList<HFVerticalProgressBar> barometerList = new ArrayList<>();
    /**
     * Current tutorial page, starting at 1. onTouch advances it, and helpForStep treats any value
     * above 3 as completion.
     */
    private int mTutorialStep;
    /**
     * Loaded from the isTutorialCompleted preference. While it is false, ShowTurn starts no timers
     * and holder taps are refused.
     */
    private boolean mIsTutorialCompleted;
    private RelativeLayout mTutorialView;
    /**
     * Auto move when timer finished logic
     */
    private boolean mTimerFinishedOnce;
    /**
     * Set when the player's next card is shown, and cleared when a tap places it or an auto-move
     * takes it.
     */
    private boolean mTouchAllowed = false;
    /**
     * Pending hide task for the chat bubble, kept so a newer message can cancel the older one.
     */
    private Runnable mHideChatBubble;
    /**
     * Hand, 1 to 5, receiving the current pair of deal cards; it advances after every second card.
     */
    private int mAutoHandIndex;
    /**
     * Per-hand results from the statistics broadcast; index hand - 1 holds that hand's handWinner
     * and handValue.
     */
    private JSONArray mGameResults;
    private InterstitialAd interstitial;

    /**
     * Starts the opening deal by resetting the deal counters and asking the deck for the first of
     * mBoard.mDealCards. The remaining nine cards are requested one by one from
     * playerMoveCardAnimationFinished.
     */
    private BroadcastReceiver mDidRecivedDealCards = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (HFSettingsManager.getInstance(mContext).getIsSettingsEffectsOn()) {
                    SoundEngine.sharedEngine().playSound(mContext, R.raw.shuffle, false);

                }


                // Resetting the card view and counters lets a rematch deal start again from card 0
                // and hand 1.
                mNextCardView = null;
                mNextCard = null;
                mDealCardsIndex = 0;
                mAutoHandIndex = 1;
                mDeck.getNextCard(HFPlayer.getInstance().mBoard.mDealCards.get(mDealCardsIndex), false);

                // The bars are rebuilt on every deal, so a rematch starts again from high-card
                // values.
                if (HFSettingsManager.getInstance(mContext).getIsBoosterProbability()) {
                    displayBarometers();
                }

            } catch (Exception e) {

                // If there is an error here that means that server return an unexpected value.

                Log.d("Error PJson Parse", "error parse user info");
            }

        }
    };
    /**
     * Receives the end-of-game results and starts the reveal chain at hand 1; showWinner and
     * uncoverOppCardFlipFinished then walk hands 2 to 5.
     */
    private BroadcastReceiver mDidCalculateStatistics = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // The payload is a JSON string under the object extra; a parse failure is
                // swallowed and no reveal starts.
                JSONObject userInfo = new JSONObject(intent.getStringExtra("object"));

                mGameResults = userInfo.getJSONArray("results");

                int handNumber = 1;

                showWinner(handNumber);

            } catch (Exception e) {
            }


        }
    };
    /**
     * Handles the next-card event. A non-null mPrevCard means the opponent has just moved, so the
     * deck shows their card first and opponentMoveAnimationFinished later requests mNextCard.
     * Otherwise the player's card is requested directly.
     */
    private BroadcastReceiver mDidRecivedNextCard = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (HFPlayer.getInstance().mBoard.mPrevCard != null) {

                mDeckMode = HFEnumTypes.HFDeckMode.HFDeckModeOpponentCard;

                // The flag passed to the deck follows the face-up count: it is true while the
                // opponent's mLineIndex is under 4, or under 2 in hide and seek, and false
                // otherwise.
                int numberOfCardsToShow = HFGAME_NUMBER_OF_CARDS_SHOW_CLASSIC;
                if (HFPlayer.getInstance().mHFGameMode == HFEnumTypes.HFGameModes.HFHideAndSeek) {
                    numberOfCardsToShow = HFGAME_NUMBER_OF_CARDS_SHOW_HIDE_AND_SEEK;
                }

                if (HFPlayer.getInstance().mOpponent.mGameHand.mLineIndex < numberOfCardsToShow && HFPlayer.getInstance().mOpponent.mGameHand.mLineIndex < numberOfCardsToShow + 1) {
                    mDeck.getNextCard(HFPlayer.getInstance().mBoard.mPrevCard, true);
                } else {
                    mDeck.getNextCard(HFPlayer.getInstance().mBoard.mPrevCard, false);
                }
            } else {

                // mDeckMode is left as it is here. Any value other than HFDeckModeOpponentCard,
                // null included, makes didFlipNextCard treat the flipped card as the player's.
                mDeck.getNextCard(HFPlayer.getInstance().mBoard.mNextCard, true);

            }

        }
    };
    /**
     * Reacts to the other side leaving or cancelling. The action is the ordinal of
     * HFTerminateActionType read from the payload; an out-of-range ordinal throws and is only
     * logged.
     */
    private BroadcastReceiver mDidRecivedTerminateAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                JSONObject userInfo = new JSONObject(intent.getStringExtra("object"));

                HFEnumTypes.HFTerminateActionType action = HFEnumTypes.HFTerminateActionType.values()[userInfo.getInt("action")];

                switch (action) {
                    // The opponent left mid-game. mRoomID is deposited into the player's
                    // statistics, the request id is cleared and the player's timer stopped.
                    // Closing the dialog finishes the activity unless it is already finishing.
                    case HFTerminateActionTypeGame:
                        HFPlayer.getInstance().mRequestID = -1;
                        HFPlayer.getInstance().mStatistics.deposit(HFPlayer.getInstance().mRoomID);

                        if (mPlayerTimer != null) {
                            mPlayerTimer.stopTimer();
                        }

                        new AlertDialog.Builder(mContext)
                                .setTitle("High5Poker")
                                .setMessage(String.format("%s has left the game. You won!", HFPlayer.getInstance().mOpponent.mUser.mName))
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (!isFinishing()) {
                                            finish();
                                        }
                                    }
                                }).show();

                        break;

                    // A pending request is cancelled only when its rid matches mRequestID; any
                    // other rid is ignored.
                    case HFTerminateActionTypeRequest:
                        int cancelRID = userInfo.getInt("rid");

                        if (HFPlayer.getInstance().mRequestID == cancelRID) {

                            HFPlayer.getInstance().mRequestID = -1;

                            new AlertDialog.Builder(mContext)
                                    .setTitle("High5Poker")
                                    .setMessage(String.format("%s has cancel the request.", HFPlayer.getInstance().mOpponent.mUser.mName))
                                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish();
                                        }
                                    }).show();
                        }
                        break;
                    // The opponent left after the game. The dialog's Close finishes the screen,
                    // and disableRematch is called on the rematch popup if one exists.
                    case HFTerminateActionTypeRematch:
                        HFPlayer.getInstance().mRequestID = -1;
                        new AlertDialog.Builder(mContext)
                                .setTitle("High5Poker")
                                .setMessage(String.format("%s has left the table.", HFPlayer.getInstance().mOpponent.mUser.mName))
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                }).show();

                        if (mRematch_popup != null) {
                            mRematch_popup.disableRematch();
                        }
                        break;
                }

            } catch (Exception e) {

                // If there is an error here that means that server return an unexpected value.

                Log.d("Error PJson Parse", "error parse user info");
            }

        }
    };
    /**
     * Shows an incoming chat message in the chat popup and in a bubble on the board, which hides
     * itself TIMER_CHAT_POPUP ms after the latest message.
     */
    private BroadcastReceiver mDidRecivedMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("object"));

                String message = jsonObject.getString("message");

                // The pop sound plays only while the chat popup isn't showing and effects are on.
                if (!mChat_popup.isShowing()) {
                    if (HFSettingsManager.getInstance(mContext).getIsSettingsEffectsOn()) {
                        SoundEngine.sharedEngine().playSound(mContext, R.raw.bubblepop, false);
                    }
                }
                if (mChat_popup != null) {

                    mChat_popup.setMessageOppunent(message);

                    TextView oppo_chat_bubble_text = (TextView) findViewById(R.id.oppo_chat_bubble_text);
                    oppo_chat_bubble_text.setTypeface(mProBoldTypeFace);
                    oppo_chat_bubble_text.setText(message);
                    // Tapping the bubble opens the full chat through the same path as the chat
                    // button.
                    oppo_chat_bubble_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            didClickChat();
                        }
                    });


                    final RelativeLayout oppo_chat_bubble_text_container = (RelativeLayout) findViewById(R.id.oppo_chat_bubble_text_container);
                    oppo_chat_bubble_text_container.setVisibility(View.VISIBLE);
                    // An earlier message's hide is dropped, so each bubble stays its full time.
                    oppo_chat_bubble_text_container.removeCallbacks(mHideChatBubble);
                    mHideChatBubble = new Runnable() {
                        @Override
                        public void run() {
                            oppo_chat_bubble_text_container.setVisibility(View.GONE);
                        }
                    };
                    oppo_chat_bubble_text_container.postDelayed(mHideChatBubble, TIMER_CHAT_POPUP);
                }

            } catch (Exception e) {
                // If there is an error here that means that server return an unexpected value.
                Log.d("Error PJson Parse", "error parse user info");
            }

        }
    };
    /**
     * Keeps the player's name label in step with the HFPlayerChangeName broadcast.
     */
    private BroadcastReceiver mDidPlayerNameChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TextView player_name = (TextView) findViewById(R.id.player_name);
            player_name.setText(HFPlayer.getInstance().mUser.mName);

        }
    };

    /**
     * Reads the tutorial state and sets the tutorial to step 1 before init builds the board;
     * helpForStep is first shown when the player holds five cards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.board);

        mContext = this;

        mIsTutorialCompleted = HFApplication.getInstance().mPrefs.getBoolean("isTutorialCompleted", false);

        mTutorialStep = 1;

        init();

        Log.d("GameActivity", "get the the game activity");

    }

    /**
     * Registers the six local broadcast receivers and flags the app as being on the game screen.
     * Each receiver is unregistered first because both init, from onCreate, and onResume call this
     * method, and registering the same receiver twice would deliver each broadcast twice.
     */
    private void startObservable() {

        HFApplication.getInstance().isOnGameActivity = true;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidRecivedTerminateAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(mDidRecivedTerminateAction, new IntentFilter("HFPlayerScoketDidTerminateAction"));

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidRecivedDealCards);
        LocalBroadcastManager.getInstance(this).registerReceiver(mDidRecivedDealCards, new IntentFilter("HFPlayerScoketDidRecivedCards"));

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidRecivedNextCard);
        LocalBroadcastManager.getInstance(this).registerReceiver(mDidRecivedNextCard, new IntentFilter("HFPlayerScoketDidRecivedNextCard"));

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidCalculateStatistics);
        LocalBroadcastManager.getInstance(this).registerReceiver(mDidCalculateStatistics, new IntentFilter("HFPlayerScoketDidCalculateStatistics"));

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidRecivedMessage);
        LocalBroadcastManager.getInstance(this).registerReceiver(mDidRecivedMessage, new IntentFilter("HFPlayerScoketDidRecivedMessage"));

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidPlayerNameChange);
        LocalBroadcastManager.getInstance(this).registerReceiver(mDidPlayerNameChange, new IntentFilter("HFPlayerChangeName"));

    }

    /**
     * Wires the board once per activity: receivers, holder taps, font, card spacing, drag
     * listener, deck, chat, buttons, player panels, timers and the ad. The typeface is created
     * before fillPlayersDataBoards, which applies it to the panels.
     */
    private void init() {

        startObservable();

        // Initialize placeholder views on the table
        touchEventCardsPlaceHolder();

        mProBoldTypeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/ChaparralPro-Bold.otf");

        mHfgameActivityCardCordYFactor = (int) getResources().getDimension(R.dimen.hfgame_activity_card_cord_y_factor);

        mGameBoardView = (RelativeLayout) findViewById(R.id.game_board);
        // The board's own touch listener receives the ACTION_MOVE and ACTION_UP events of a drag
        // that began on mNextCardView.
        mGameBoardView.setOnTouchListener(this);

        mDeck = (Deck) findViewById(R.id.deck);
        // Gives the deck this activity, which implements FlipNextCard and the move-finished
        // callbacks used by the card animations.
        mDeck.setBackCards(this);

        initChatView();

        ImageView exitBtn = (ImageView) findViewById(R.id.board_icon_exit);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickBack();

            }
        });

        ImageView settingsBtn = (ImageView) findViewById(R.id.board_icon_settings);
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickSettings();

            }
        });

        fillPlayersDataBoards();

        mPlayerTimer = (HFTimerLine) findViewById(R.id.timer_player);
        mOpponentTimer = (HFTimerLine) findViewById(R.id.timer_opponent);

        int timerFillTop = R.drawable.timer_fill_top;
        float densityOfDevice = getResources().getDisplayMetrics().density;
        // An exact match on density 3.0 picks an alternate timer fill drawable; every other
        // density keeps the default.
        if (densityOfDevice == 3.0) {
            timerFillTop = R.drawable.timer_fill_top_s4;
        }

        mOpponentTimer.setImageResource(timerFillTop);

        createInterstitial();

    }

    /**
     * Every key is reported as handled, so no key reaches the default handling, and Back opens the
     * leave confirmation instead of closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            didClickBack();
        }
        return true;
    }

    /**
     * The chat popup is built once here and reused for the whole activity; the message receiver,
     * didClickBack, gameOverActions and TimerFinished all use mChat_popup.
     */
    private void initChatView() {
        mChat_popup = new HFChatPopup(mContext, R.style.DialogStyle, HFApplication.getInstance().getChatPopup(mContext), this);
        ImageView chatBtn = (ImageView) findViewById(R.id.board_icon_chat);
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickChat();
            }
        });
    }

    /**
     * Fills both profile panels (picture, money, name, stars, level, XP bar) from the HFPlayer
     * singleton. It runs at init and again after the chip animation, so the money and level shown
     * reflect the finished game.
     */
    private void fillPlayersDataBoards() {

        ImageView opponentProfileImage = (ImageView) findViewById(R.id.opponent_profile_image);
        HFCommon.setImageUserRoundedCorners(HFPlayer.getInstance().mOpponent.mUser.mPic, mContext, opponentProfileImage, 30);

        TextView opponent_profile_money = (TextView) findViewById(R.id.opponent_profile_money);
        opponent_profile_money.setText(HFCommon.stringMoneyToFormattedStringTypes(HFPlayer.getInstance().mOpponent.mStatistics.mMoney));
        opponent_profile_money.setTypeface(mProBoldTypeFace);

        TextView opponent_name = (TextView) findViewById(R.id.opponent_name);
        opponent_name.setText(HFPlayer.getInstance().mOpponent.mUser.mName);

        ImageView playerProfileImage = (ImageView) findViewById(R.id.player_profile_image);
        HFCommon.setImageUserRoundedCorners(HFPlayer.getInstance().mUser.mPic, mContext, playerProfileImage, 30);

        TextView player_profile_money = (TextView) findViewById(R.id.player_profile_money);
        player_profile_money.setText(HFCommon.stringMoneyToFormattedStringTypes(HFPlayer.getInstance().mStatistics.mMoney));
        player_profile_money.setTypeface(mProBoldTypeFace);

        TextView player_name = (TextView) findViewById(R.id.player_name);
        player_name.setText(HFPlayer.getInstance().mUser.mName);

        LetterSpacingTextView betTextViewPlayer = (LetterSpacingTextView) findViewById(R.id.board_money_text_player);
        betTextViewPlayer.setTypeface(mProBoldTypeFace);
        // Both bet labels show mRoomID formatted as money, the same amount that is withdrawn or
        // deposited when a game is left.
        betTextViewPlayer.setText(HFCommon.stringMoneyToFormattedStringTypes(HFPlayer.getInstance().mRoomID));

        int letterSpacing = (int) getResources().getDimension(R.dimen.letters_distance);
        float densityOfDevice = getResources().getDisplayMetrics().density;

        // Letter spacing is tightened by 8 on exact density 3.0 screens only.
        if (densityOfDevice == 3.0) {
            letterSpacing -= 8;
        }

        betTextViewPlayer.setLetterSpacing(letterSpacing);

        LetterSpacingTextView betTextViewOpponent = (LetterSpacingTextView) findViewById(R.id.board_money_text_opponent);
        betTextViewOpponent.setTypeface(mProBoldTypeFace);
        betTextViewOpponent.setText(HFCommon.stringMoneyToFormattedStringTypes(HFPlayer.getInstance().mRoomID));
        betTextViewOpponent.setLetterSpacing(letterSpacing);

        updateStatisticsUI();

        RelativeLayout player_board_profile = (RelativeLayout) findViewById(R.id.player_board_profile);
        player_board_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mIsPopupshow keeps a profile popup from opening while another popup is showing.
                if (!HFApplication.getInstance().mIsPopupshow) {
                    HFProfilePopup profile_popup = new HFProfilePopup(mContext, R.style.dialog_theme, HFPlayer.getInstance().mUser, HFPlayer.getInstance().mStatistics, HFPlayer.getInstance().mAchievements);
                    profile_popup.setCanceledOnTouchOutside(true);
                    profile_popup.show();

                }
            }
        });

        RelativeLayout opponent_board_profile = (RelativeLayout) findViewById(R.id.opponent_board_profile);
        opponent_board_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HFApplication.getInstance().mIsPopupshow) {
                    HFProfilePopup profile_popup = new HFProfilePopup(mContext, R.style.dialog_theme, HFPlayer.getInstance().mOpponent.mUser, HFPlayer.getInstance().mOpponent.mStatistics, HFPlayer.getInstance().mOpponent.mAchievements);
                    profile_popup.setCanceledOnTouchOutside(true);
                    profile_popup.show();

                }
            }
        });
    }

    /**
     * Refreshes the level, the achievement star counts and the XP bar; it runs after XP gains and
     * when the game ends.
     */
    private void updateStatisticsUI() {

        TextView level_player = (TextView) findViewById(R.id.level_player);
        level_player.setTypeface(mProBoldTypeFace);
        level_player.setText(Integer.toString(HFPlayer.getInstance().mStatistics.mLevel));

        TextView player_level_star = (TextView) findViewById(R.id.player_star_level);
        player_level_star.setTypeface(mProBoldTypeFace);
        player_level_star.setText(Integer.toString(HFPlayer.getInstance().mAchievements.size()));

        TextView oppo_level_star = (TextView) findViewById(R.id.oppo_level_star);
        oppo_level_star.setTypeface(mProBoldTypeFace);
        oppo_level_star.setText(Integer.toString(HFPlayer.getInstance().mOpponent.mAchievements.size()));

        setProgress();
    }

    /**
     * Draws the XP bar as two weighted parts: the fill weight is mXp / mNextXp and the rest weight
     * is one minus that. For example, 250 of 1000 XP gives weights 0.25 and 0.75, so the fill
     * takes a quarter of the width. The XP text is rebuilt on each call: the current XP, then
     * /next XP in white anchored to its right.
     */
    private void setProgress() {

        LinearLayout levelProgress = (LinearLayout) getLayoutInflater().inflate(R.layout.board_level_progress, null);

        RelativeLayout progress_bar_container = (RelativeLayout) findViewById(R.id.board_level_progress_container);

        // Final Layout display the level progress bar and XP properties

        LinearLayout layout = (LinearLayout) findViewById(R.id.level_progress_container);

        // Progress Bar Fill part

        LinearLayout progress_bar_fill = (LinearLayout) levelProgress.findViewById(R.id.progress_bar);

        // Progress Bar Rest Part

        LinearLayout progress_bar_rest = (LinearLayout) levelProgress.findViewById(R.id.progress_bar_rest);

        HFStatistics statistics = HFPlayer.getInstance().mStatistics;

        float fillProgressRatioValue = ((float) statistics.mXp / (float) statistics.mNextXp);

        // Setting level progress value container data

        RelativeLayout xp_container = (RelativeLayout) findViewById(R.id.xp_container);
        xp_container.removeAllViews();

        // Text Style Xp Current Level / Xp Next Level


        TextViewOutLine xp_current_level_player = new TextViewOutLine(this);

        int strokeSize = (int) mContext.getResources().getDimension(R.dimen.board_stroke_xp);
        int fontSizeXp = (int) mContext.getResources().getDimension(R.dimen.board_font_size_xp);

        xp_current_level_player.initTextViewOutline(strokeSize, String.format("%s", statistics.mXp), fontSizeXp, Color.BLACK, 0xFFFF4C51, mProBoldTypeFace, -1, RelativeLayout.CENTER_VERTICAL);

        // The id is resolved by name so the second label can be laid out to the right of this one.
        xp_current_level_player.setId(getResources().getIdentifier("xp_current_left", "id", getPackageName()));
        xp_container.addView(xp_current_level_player);

        TextViewOutLine xp_next_level_player = new TextViewOutLine(this);
        xp_next_level_player.initTextViewOutline(strokeSize, String.format("/%s", statistics.mNextXp), fontSizeXp, Color.BLACK, Color.WHITE, mProBoldTypeFace, R.id.xp_current_left, RelativeLayout.CENTER_VERTICAL);

        xp_container.addView(xp_next_level_player);

        // Zero widths with weights make the LinearLayout split its width by the two ratios.
        LinearLayout.LayoutParams paramsFillProgress = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsFillProgress.weight = fillProgressRatioValue;
        progress_bar_fill.setLayoutParams(paramsFillProgress);

        LinearLayout.LayoutParams paramsRestProgress = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsRestProgress.weight = 1 - (fillProgressRatioValue);
        progress_bar_rest.setLayoutParams(paramsRestProgress);

        // Cleared first so repeated calls don't stack progress bars.
        progress_bar_container.removeAllViews();
        progress_bar_container.addView(levelProgress);

    }

    /**
     * Asks before leaving. If the player confirms while mBoard.mResults is still null, the stake
     * is withdrawn and the other side is told the game was terminated; once results exist, the
     * screen just closes.
     */
    private void didClickBack() {

        if (HFSettingsManager.getInstance(mContext).getIsSettingsEffectsOn()) {
            SoundEngine.sharedEngine().playSound(mContext, R.raw.click, false);
        }

        new AlertDialog.Builder(mContext)
                .setTitle("Return to lobby?")
                .setMessage("Are you sure?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if (HFPlayer.getInstance() != null) {
                    if (HFPlayer.getInstance().mBoard.mResults == null) {
                        HFPlayer.getInstance().mStatistics.withdraw(HFPlayer.getInstance().mRoomID);

                        HFPlayer.getInstance().terminateAction(HFEnumTypes.HFTerminateActionType.HFTerminateActionTypeGame);
                    }
                }

                mChat_popup.hide();

                // Stops any deal animation still queued from starting after the screen closes.
                mStopDealCards = true;

                onBackPressed();

                finish();


            }
        })

                .show();

    }

    private void didClickSettings() {
        if (HFSettingsManager.getInstance(mContext).getIsSettingsEffectsOn()) {
            SoundEngine.sharedEngine().playSound(mContext, R.raw.click, false);
        }
        HFSettingsPopup settings_popup = new HFSettingsPopup(this, R.style.dialog_theme);
        settings_popup.show();
    }

    private void didClickChat() {
        if (HFSettingsManager.getInstance(mContext).getIsSettingsEffectsOn()) {
            SoundEngine.sharedEngine().playSound(mContext, R.raw.click, false);
        }

        HFApplication.getInstance().trackScreen("Chat");
        mChat_popup.show();
    }

    /**
     * One popup per game: animateChipsDidFinished calls this only while mRematch_popup is null,
     * and didClickRematch nulls it for the next game.
     */
    private void showRematch() {

        mRematch_popup = new HFRematchPopup(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, HFApplication.getInstance().getRematchPopup(mContext), this);
        mRematch_popup.show();
    }

    /**
     * Clears the model for a rematch by dropping the board and giving both players empty hands.
     * The deck mode is reset so the first flipped card is treated as the player's.
     */
    void resetBoardGameObjects() {

        mDeckMode = HFEnumTypes.HFDeckMode.HFDeckModePlayerCard;
        HFPlayer.getInstance().mBoard = null;
        HFPlayer.getInstance().mGameHand = null;
        HFPlayer.getInstance().mGameHand = new HFGameHand();
        HFPlayer.getInstance().mOpponent.mGameHand = null;
        HFPlayer.getInstance().mOpponent.mGameHand = new HFGameHand();

    }

    /**
     * Clears the view side of a rematch: both sides' holders, spark containers and frames, and the
     * barometer values.
     */
    private void resetBoardGameViews() {


        // Remove cards from the player hands.
        removeViewsFromContainers(true);


        // Remove cards from the opponent hands.
        removeViewsFromContainers(false);

        // Remove Barometers
        clearBarometers();

    }

    /**
     * Wires taps on the five player holders. Each holder is tagged card_player_holder_N so the
     * listener can recover N. A tap places the waiting card only when no deal is running, the hand
     * can take the card, it is the player's turn, mTouchAllowed is set and the tutorial is done.
     */
    private void touchEventCardsPlaceHolder() {

        for (int index = 1; index < 6; index++) {
            String handToAnimate = HFGAME_ACTIVITY_PLAYER_PRE_FACTOR + (index + HFGAME_ACTIVITY_PLAYER_FACTOR);

            int id = getResources().getIdentifier(handToAnimate, "id", getPackageName());
            RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);
            placeHolderView.setTag("card_player_holder_" + index);
            placeHolderView.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            int tagIndex = Integer.parseInt(v.getTag().toString().replace("card_player_holder_", ""));

                            if (mOnDealCards || !canPlaceCard(tagIndex) || HFPlayer.getInstance().mBoard.mPlayerTurn != 1 || !mTouchAllowed || !mIsTutorialCompleted)
                                return;

                            addCardToRelevantHand(tagIndex);
                        }
                    }
            );
        }
    }

    /**
     * Empties the five holders and spark containers of one side, and resets each frame to the
     * hand_select image, hidden. The player's frames and spark containers are numbered 61 to 65,
     * the opponent's 51 to 55.
     */
    private void removeViewsFromContainers(boolean isPlayer) {


        for (int index = 1; index < 6; index++) {
            String handToAnimate;
            String sparkHand;
            int id;
            ImageView frameImage;

            if (isPlayer) {
                // Player
                handToAnimate = HFGAME_ACTIVITY_PLAYER_PRE_FACTOR + (index + HFGAME_ACTIVITY_PLAYER_FACTOR);
                sparkHand = HFGAME_ACTIVITY_FRAME_PRE_FACTOR_ANIMATION + (index + HFGAME_ACTIVITY_FRAME_FACTOR + HFGAME_ACTIVITY_PLAYER_FACTOR);

                id = getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR + (index + HFGAME_ACTIVITY_FRAME_FACTOR + HFGAME_ACTIVITY_PLAYER_FACTOR), "id", getPackageName());
                frameImage = (ImageView) findViewById(id);
            } else {
                // Opponent
                handToAnimate = HFGAME_ACTIVITY_OPPONENT_PRE_FACTOR + (index + HFGAME_ACTIVITY_OPPONENT_FACTOR);
                sparkHand = HFGAME_ACTIVITY_FRAME_PRE_FACTOR_ANIMATION + (index + HFGAME_ACTIVITY_FRAME_FACTOR);

                id = getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR + (index + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName());
                frameImage = (ImageView) findViewById(id);
            }

            id = getResources().getIdentifier(handToAnimate, "id", getPackageName());
            RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

            id = getResources().getIdentifier(sparkHand, "id", getPackageName());
            RelativeLayout sparkPlaceHolderView = (RelativeLayout) findViewById(id);


            placeHolderView.removeAllViews();
            sparkPlaceHolderView.removeAllViews();

            frameImage.setImageResource(R.drawable.hand_select);
            frameImage.setVisibility(View.GONE);


        }


    }

    /**
     * Ends the game with chips. Copies of the two table chips are added to the board and slid
     * toward each other over 500 ms, each by yDpi / 2 minus the chip height divided by density;
     * with ydpi 320, a 60 px chip and density 2, each moves 130. Only the blue chip's animation
     * has a listener, which passes both copies to mergeChipsAnimationFinished with the winner, 1
     * for the player and 2 for the opponent.
     */
    private void animateChips(final int winner) {
        if (HFSettingsManager.getInstance(mContext).getIsSettingsEffectsOn()) {
            SoundEngine.sharedEngine().playSound(mContext, R.raw.win, false);
        }


        ImageView opponent_chip_blue = (ImageView) findViewById(R.id.opponent_chip_blue);
        ImageView player_chip_red = (ImageView) findViewById(R.id.player_chip_red);


        final ImageView opponent_animate_chip_blue = new ImageView(this);
        opponent_animate_chip_blue.setImageResource(R.drawable.chip_blue);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        // The start margins copy the static chips' positions, so the copies appear over them.
        lp.leftMargin = opponent_chip_blue.getLeft();
        lp.topMargin = opponent_chip_blue.getTop();

        opponent_animate_chip_blue.setLayoutParams(lp);

        final RelativeLayout board = (RelativeLayout) findViewById(R.id.game_board);


        final ImageView player_animate_chip_red = new ImageView(this);
        player_animate_chip_red.setImageResource(R.drawable.chip_red);

        LinearLayout.LayoutParams lpPlayer = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        lpPlayer.leftMargin = player_chip_red.getLeft();
        lpPlayer.topMargin = player_chip_red.getTop();

        player_animate_chip_red.setLayoutParams(lpPlayer);




        board.addView(player_animate_chip_red);
        board.addView(opponent_animate_chip_blue);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);


        float yDpi = dm.ydpi;


        final float density = getResources().getDisplayMetrics().density;


        ObjectAnimator animationOppChip = ObjectAnimator.ofFloat(opponent_animate_chip_blue, "translationY", opponent_chip_blue.getTop(), opponent_chip_blue.getTop() + (yDpi / 2) - (opponent_chip_blue.getHeight() / density));
        ObjectAnimator animationPlayerChip = ObjectAnimator.ofFloat(player_animate_chip_red, "translationY", player_chip_red.getTop(), player_chip_red.getTop() - ((yDpi / 2) - (player_chip_red.getHeight() / density)));

        animationOppChip.setDuration(500);
        animationPlayerChip.setDuration(500);
        animationOppChip.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                mergeChipsAnimationFinished(winner, opponent_animate_chip_blue, player_animate_chip_red, density);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animationOppChip.start();
        animationPlayerChip.start();
    }

    /**
     * The red copy is hidden at once by a zero-length fade that stays applied. The blue copy alone
     * flies on to a profile chip: the red one for winner 1, the blue one for any other value.
     */
    private void mergeChipsAnimationFinished(final int winner, final ImageView opponent_chip_blue, final ImageView player_chip_red, float density) {

        AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(0);
        fadeAnimation.setFillAfter(true);
        player_chip_red.setAnimation(fadeAnimation);

        fadeAnimation.start();

        if (winner == 1) {

            final ImageView chip_prof_red = (ImageView) findViewById(R.id.chip_prof_red);

            animateAndScaleChips(opponent_chip_blue, chip_prof_red);


        } else {
            final ImageView chip_prof_blue = (ImageView) findViewById(R.id.chip_prof_blue);

            animateAndScaleChips(opponent_chip_blue, chip_prof_blue);
        }
    }

    /**
     * Moves chipToAnimate onto chipAnimateTo while shrinking it to the target's size. The scale is
     * the ratio of the two bitmap sizes; for example, a 40 px target and an 80 px source give 0.5.
     * X animates from the chip's left to the target's window x, and Y from half the screen height
     * to the target's window y. Both views must hold BitmapDrawables for the casts to succeed, and
     * at the end the chip is hidden and animateChipsDidFinished runs.
     */
    private void animateAndScaleChips(final ImageView chipToAnimate, final ImageView chipAnimateTo) {
        Bitmap bdSmallChip = ((BitmapDrawable) chipAnimateTo.getDrawable()).getBitmap();
        final int heightSmallChip = bdSmallChip.getHeight();
        final int widthSmallChip = bdSmallChip.getWidth();


        int[] small_chip_location = new int[2];

        chipAnimateTo.getLocationInWindow(small_chip_location);


        Bitmap opponent_chip_blueBitMap = ((BitmapDrawable) chipToAnimate.getDrawable()).getBitmap();

        float widthScale = (float) widthSmallChip / (float) opponent_chip_blueBitMap.getWidth();
        float heightScale = (float) heightSmallChip / (float) opponent_chip_blueBitMap.getHeight();


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        AnimatorSet set = new AnimatorSet();
        set.playTogether(

                ObjectAnimator.ofFloat(chipToAnimate, "translationX", chipToAnimate.getLeft(), small_chip_location[0]),
                ObjectAnimator.ofFloat(chipToAnimate, "translationY", metrics.heightPixels / 2, small_chip_location[1]),
                ObjectAnimator.ofFloat(chipToAnimate, "scaleX", 1.0f, widthScale),
                ObjectAnimator.ofFloat(chipToAnimate, "scaleY", 1.0f, heightScale)
        );
        set.setDuration(500);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);
                fadeAnimation.setDuration(0);
                fadeAnimation.setFillAfter(true);
                chipToAnimate.setAnimation(fadeAnimation);

                fadeAnimation.start();

                animateChipsDidFinished();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    /**
     * Last step of the end-of-game sequence: refreshes the panels with post-game statistics and
     * opens the rematch popup once per game.
     */
    private void animateChipsDidFinished() {

        fillPlayersDataBoards();
        if (mRematch_popup == null) {
            showRematch();
        }


    }

    /**
     * Animates the opponent's last card from the deck position to hand prevHand, cordY below the
     * holder's top. cardNumberInHand is read before the card joins the model, which happens in
     * opponentMoveAnimationFinished, so both methods compute the same offset. The flying view
     * takes id deck_card_9999 so the finish step can find and remove it.
     */
    public void showOpponentMove(HFCard prevCard, int prevHand) {


        String handToAnimate = HFGAME_ACTIVITY_OPPONENT_PRE_FACTOR + (prevHand + HFGAME_ACTIVITY_OPPONENT_FACTOR);

        int id = getResources().getIdentifier(handToAnimate, "id", getPackageName());
        RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

        int cardNumberInLine = HFPlayer.getInstance().mOpponent.mGameHand.cardNumberInHand(HFPlayer.getInstance().mBoard.mPrevHand);
        int cordY = mHfgameActivityCardCordYFactor * cardNumberInLine;

        HFCard_HD cardAnimateImageView = new HFCard_HD(this);

        cardAnimateImageView.setCard(prevCard.getRank(), prevCard.getSuit());

        int numberOfCardToShow = HFGAME_NUMBER_OF_CARDS_SHOW_CLASSIC;
        if (HFPlayer.getInstance().mHFGameMode == HFEnumTypes.HFGameModes.HFHideAndSeek) {
            numberOfCardToShow = HFGAME_NUMBER_OF_CARDS_SHOW_HIDE_AND_SEEK;
        }
        // The face is shown at once only while the card's position is under the face-up count;
        // otherwise the card stays covered.
        if (cardNumberInLine < numberOfCardToShow) {
            cardAnimateImageView.showCardWithoutFlipAnimation();
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.leftMargin = (int) getResources().getDimension(R.dimen.hfgameviewactivity_top_card_deck_origin_x);
        lp.topMargin = (int) getResources().getDimension(R.dimen.hfgameviewactivity_top_card_deck_origin_y);

        cardAnimateImageView.setLayoutParams(lp);
        cardAnimateImageView.setId(R.id.deck_card_9999);

        RelativeLayout board = (RelativeLayout) findViewById(R.id.game_board);

        board.addView(cardAnimateImageView);

        int[] location = new int[2];
        placeHolderView.getLocationOnScreen(location);

        int y = location[1];
        int x = location[0];

        // The HFOpponentMoveAnimationFinished mode routes the landing to
        // opponentMoveAnimationFinished.
        cardAnimateImageView.setAbsoluteLocation(x, y + cordY, lp.leftMargin, lp.topMargin, true, this, HFEnumTypes.HFMoveCardAnimationFinishedMode.HFOpponentMoveAnimationFinished, mDeck, -1);


        ImageView frameImage = (ImageView) findViewById(getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR + (prevHand + HFGAME_ACTIVITY_PLAYER_FACTOR + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName()));
        frameImage.setVisibility(View.GONE);

    }

    /**
     * Lands the opponent's card. A static view goes into the holder at the same offset, covered
     * cards are tagged for showWinner, the flying copy is removed and the card is added to the
     * opponent's model. If both hands are full the game ends; otherwise the turn flips, the deck
     * mode returns to the player's and the player's next card is requested.
     */
    @Override
    public void opponentMoveAnimationFinished() {

        String handToAnimate = HFGAME_ACTIVITY_OPPONENT_PRE_FACTOR + (HFPlayer.getInstance().mBoard.mPrevHand + HFGAME_ACTIVITY_OPPONENT_FACTOR);


        int id = getResources().getIdentifier(handToAnimate, "id", getPackageName());
        RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

        int cardNumberInLine = HFPlayer.getInstance().mOpponent.mGameHand.cardNumberInHand(HFPlayer.getInstance().mBoard.mPrevHand);
        int cordY = mHfgameActivityCardCordYFactor * cardNumberInLine;

        // Get card from deck and attach it as child

        HFCard_HD cardImageView = new HFCard_HD(this);
        cardImageView.setCard(HFPlayer.getInstance().mBoard.mPrevCard.getRank(), HFPlayer.getInstance().mBoard.mPrevCard.getSuit());

        int numberOfCardsToShow = HFGAME_NUMBER_OF_CARDS_SHOW_CLASSIC;
        if (HFPlayer.getInstance().mHFGameMode == HFEnumTypes.HFGameModes.HFHideAndSeek) {
            numberOfCardsToShow = HFGAME_NUMBER_OF_CARDS_SHOW_HIDE_AND_SEEK;
        }
        if (cardNumberInLine < numberOfCardsToShow) {
            cardImageView.showCardWithoutFlipAnimation();
        } else {
            // For Uncover the last card on the end of play and show winner
            String tag = HFGAME_ACTIVITY_LAST_CARD_IMAGE_VIEW_TAG_PRE_FACTOR + (HFPlayer.getInstance().mBoard.mPrevHand + HFGAME_ACTIVITY_LAST_CARD_IMAGE_VIEW_TAG_FACTOR);

            cardImageView.setTag(tag);
        }

        placeHolderView.addView(cardImageView);

        // The card is already inside the holder, so it is set at (0, cordY) with no listener.
        cardImageView.setAbsoluteLocation(0, cordY, 0, 0, false, null, HFEnumTypes.HFMoveCardAnimationFinishedMode.HFPlayerMoveCardAnimationFinished, null, -1);
        RelativeLayout board = (RelativeLayout) findViewById(R.id.game_board);

        board.removeView(findViewById(R.id.deck_card_9999));

        HFPlayer.getInstance().mOpponent.mGameHand.addCard(HFPlayer.getInstance().mBoard.mPrevCard, HFPlayer.getInstance().mBoard.mPrevHand);

        ImageView frameImage = (ImageView) findViewById(getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR + (HFPlayer.getInstance().mBoard.mPrevHand + HFGAME_ACTIVITY_PLAYER_FACTOR + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName()));
        frameImage.setVisibility(View.GONE);

        // all cards was added to hand
        if (HFPlayer.getInstance().mGameHand.gameOver() && HFPlayer.getInstance().mOpponent.mGameHand.gameOver()) {
            // false marks the opponent as the side that moved last, so gameOverActions stops the
            // opponent's timer.
            gameOverActions(false);
        } else {
            if (HFPlayer.getInstance().mBoard.mPlayerTurn == 1) {
                HFPlayer.getInstance().mBoard.mPlayerTurn = 2;
            } else {
                HFPlayer.getInstance().mBoard.mPlayerTurn = 1;
            }

            ShowTurn();

            mDeckMode = HFEnumTypes.HFDeckMode.HFDeckModePlayerCard;
            mDeck.getNextCard(HFPlayer.getInstance().mBoard.mNextCard, true);
        }

    }

    /**
     * Closes the playing phase: stops the timer of the side that made the last move, hides chat,
     * asks HFPlayer to calculate statistics and clears the rank highlights. The reveal itself
     * starts from mDidCalculateStatistics.
     */
    private void gameOverActions(boolean isPlayer) {

        if (isPlayer) {
            mPlayerTimer.stopTimer();
        } else {
            mOpponentTimer.stopTimer();
        }

        mChat_popup.hide();


        // Calculate statistics of the player and opponent

        HFPlayer.getInstance().calculateStatistics();

        updateStatisticsUI();

        cancelHighlightedAllCards();

    }

    /**
     * Places the waiting card without user input; this happens when the card would make the total
     * a multiple of five and on the first timer expiry. It picks the first hand from 1 to 5 whose
     * line is available, flies a copy of mBoard.mNextCard there and removes the draggable view.
     * autoMoveFiftCardInLineFinished then records the move.
     */
    public void autoMoveFiftCardInLine() {
        int availableHand = -1;
        // The flying card is placed when it lands; a tap meanwhile would place it a second time.
        mTouchAllowed = false;

        for (int index = 1; index < 6; index++) {
            if (HFPlayer.getInstance().mGameHand.checkForLineAvailable(index)) {
                availableHand = index;
                break;
            }
        }

        String handToAnimate = HFGAME_ACTIVITY_PLAYER_PRE_FACTOR + (availableHand + HFGAME_ACTIVITY_PLAYER_FACTOR);

        int id = getResources().getIdentifier(handToAnimate, "id", getPackageName());
        RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

        int cardNumberInLine = HFPlayer.getInstance().mGameHand.cardNumberInHand(availableHand);
        int cordY = mHfgameActivityCardCordYFactor * cardNumberInLine;

        // Get card from deck and attach it as child

        HFCard_HD cardAnimateImageView = new HFCard_HD(this);

        cardAnimateImageView.setCard(HFPlayer.getInstance().mBoard.mNextCard.getRank(), HFPlayer.getInstance().mBoard.mNextCard.getSuit());
        cardAnimateImageView.showCardWithoutFlipAnimation();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.leftMargin = (int) getResources().getDimension(R.dimen.hfgameviewactivity_top_card_deck_origin_x);
        lp.topMargin = (int) getResources().getDimension(R.dimen.hfgameviewactivity_top_card_deck_origin_y);

        cardAnimateImageView.setLayoutParams(lp);
        cardAnimateImageView.setId(R.id.deck_card_9999);

        RelativeLayout board = (RelativeLayout) findViewById(R.id.game_board);

        board.addView(cardAnimateImageView);

        int[] location = new int[2];
        placeHolderView.getLocationOnScreen(location);

        int y = location[1];
        int x = location[0];
        // The chosen hand travels as the last argument and comes back in
        // autoMoveFiftCardInLineFinished. The flying copy uses id deck_card_9999, which
        // addCardToPlayerHand removes on landing.
        cardAnimateImageView.setAbsoluteLocation(x, y + cordY, lp.leftMargin, lp.topMargin, true, this, HFEnumTypes.HFMoveCardAnimationFinishedMode.HFAutoMoveFiftCardInLineFinished, null, availableHand);

        board.removeView(mNextCardView);


        ImageView frameImage = (ImageView) findViewById(getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR + (availableHand + HFGAME_ACTIVITY_PLAYER_FACTOR + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName()));
        // The target's frame shows during the flight, and addCardToRelevantHand hides it on
        // landing.
        frameImage.setVisibility(View.VISIBLE);
    }

    /**
     * Records an auto-placed card through the same path as a tap. When the total becomes a
     * multiple of five, for example 10 after this card, every hand sign switches to its glow
     * drawable at full alpha, replacing the 165 alpha set at placement.
     */
    @Override
    public void autoMoveFiftCardInLineFinished(int availableHand) {

        addCardToRelevantHand(availableHand);

        if (HFPlayer.getInstance().mGameHand.totalCards() % 5 == 0) {

            // index runs from 11 to 15, so the arrow id is index + 50 (61 to 65) and the drawable
            // number is index - 10 (1 to 5).
            for (int index = HFGAME_ACTIVITY_PLAYER_FACTOR + 1; index < HFGAME_ACTIVITY_PLAYER_FACTOR + 6; index++) {
                ImageView hand_sign = (ImageView) findViewById(getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR_ARROW + (index + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName()));

                int id = getResources().getIdentifier(String.format("hand_sign%s_glow", (index - HFGAME_ACTIVITY_PLAYER_FACTOR)), "drawable", getPackageName());
                hand_sign.setImageResource(id);
                ImageHelpers.setImageAlpha(hand_sign, 255);
            }

        }

    }

    /**
     * Shared end of a tap or an auto-move. It places the card, passes the turn, updates the
     * indicators and sends the move through HFPlayer.getNextCard with the chosen hand.
     */
    private void addCardToRelevantHand(int availableHand) {

        ImageView frameImage = (ImageView) findViewById(getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR + (availableHand + HFGAME_ACTIVITY_PLAYER_FACTOR + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName()));
        frameImage.setVisibility(View.GONE);

        addCardToPlayerHand(availableHand);

        if (HFPlayer.getInstance().mBoard.mPlayerTurn == 1) {
            HFPlayer.getInstance().mBoard.mPlayerTurn = 2;
            // Taps stay blocked until the next player card is laid out in didFlipNextCard.
            mTouchAllowed = false;
        } else {
            HFPlayer.getInstance().mBoard.mPlayerTurn = 1;
        }

        ShowTurn();

        HFPlayer.getInstance().getNextCard(HFPlayer.getInstance().mBoard.mNextCard, availableHand);

    }

    /**
     * Flips every covered opponent card tagged for this hand, passing the activity as the
     * FlipCardDone callback of the first one along with the hand number, so the reveal moves on
     * once per hand (hide and seek covers three cards a hand).
     */
    private void showWinner(final int hand) {

        // Tag matching scans the whole board tree, so a covered card is found in whatever holder
        // it sits. The reveal moves on only through the first flip's callback, so each hand needs
        // at least one tagged card for the chain to reach the next hand.
        int selectedHandView = hand + HFGAME_ACTIVITY_OPPONENT_FACTOR;
        String placeHolderViewTag = HFGAME_ACTIVITY_OPPONENT_PRE_FACTOR + selectedHandView;
        int id = getResources().getIdentifier(placeHolderViewTag, "id", getPackageName());

        RelativeLayout layout = (RelativeLayout) findViewById(id);
        ArrayList<View> hideViews = getViewsByTag((ViewGroup) findViewById(R.id.game_board), HFGAME_ACTIVITY_LAST_CARD_IMAGE_VIEW_TAG_PRE_FACTOR + (hand + HFGAME_ACTIVITY_LAST_CARD_IMAGE_VIEW_TAG_FACTOR));

        for (int i = 0; i < hideViews.size(); i++) {

            HFCard_HD cardImageView = (HFCard_HD) hideViews.get(i);
            cardImageView.flipCard(i == 0 ? HFGameActivity.this : null, false, hand, SHOW_WINNER_FLIP_CARD_DURAION);

        }

    }

    /**
     * Depth-first collection of the descendants of root, at any depth, whose tag equals the
     * string; the root itself isn't tested. A child ViewGroup's descendants are added before the
     * child itself is checked.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);

            }

        }
        return views;

    }

    /**
     * Runs after a hand's covered cards flip. It reads handWinner and handValue from
     * mGameResults[hand - 1]; if a read fails the values left at -1 take the opponent branch. A
     * winner of 1 lights the player's frame (hand 2 gives frame_factor_62), and any other value
     * lights the opponent's (frame_factor_52). It then reveals the next hand, or after hand 5
     * compares the scores and starts the chip animation.
     */
    @Override
    public void uncoverOppCardFlipFinished(int hand) {

        // Only hands 1 to 5 are handled.
        if (hand < 6) {
            int resultIndex = hand - 1;
            int result = -1;
            int handValue = -1;

            try {
                result = mGameResults.getJSONObject(resultIndex).getInt("handWinner");
                handValue = mGameResults.getJSONObject(resultIndex).getInt("handValue");

            } catch (Exception e) {
            }

            String handToAnimate;

            if (result == 1) {
                // Player Wins

                handToAnimate = HFGAME_ACTIVITY_FRAME_PRE_FACTOR_ANIMATION + (hand + HFGAME_ACTIVITY_FRAME_FACTOR + HFGAME_ACTIVITY_PLAYER_FACTOR);
                int id = getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR + (hand + HFGAME_ACTIVITY_FRAME_FACTOR + HFGAME_ACTIVITY_PLAYER_FACTOR), "id", getPackageName());
                ImageView frameImage = (ImageView) findViewById(id);
                frameImage.setImageResource(R.drawable.winner);
                frameImage.setVisibility(View.VISIBLE);
                frameImage.bringToFront();
            } else {
                // Opponent Wins

                handToAnimate = HFGAME_ACTIVITY_FRAME_PRE_FACTOR_ANIMATION + (hand + HFGAME_ACTIVITY_FRAME_FACTOR);
                int id = getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR + (hand + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName());
                ImageView frameImage = (ImageView) findViewById(id);
                frameImage.setImageResource(R.drawable.winner);
                frameImage.setVisibility(View.VISIBLE);
                frameImage.bringToFront();
            }

            // Show next winner
            int nextHand = hand + 1;

            if (nextHand < 6) {
                showWinner(nextHand);
            } else {

                // mResults holds the player's score at index 0 and the opponent's at index 1. Only
                // a strictly higher player score counts as a win and updates the win-score
                // objective; a tie animates chips toward the opponent.
                int playerScore = HFPlayer.getInstance().mBoard.mResults.get(0);
                int opponentScore = HFPlayer.getInstance().mBoard.mResults.get(1);

                if (playerScore > opponentScore) {
                    animateChips(1);
                    HFPlayer.getInstance().updateObjectiveWithPlayerWinScore(playerScore);
                } else {
                    animateChips(2);
                }
            }

            // if larger then High Card then : animate spark
            if (handValue > 2) {
                if (handToAnimate != null) {
                    int id = getResources().getIdentifier(handToAnimate, "id", getPackageName());
                    RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);
                    HFSpark spark = new HFSpark(mContext);

                    // The spark is sized to its container's current width and height; it is added
                    // only when handValue is above 2.
                    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(placeHolderView.getWidth(), placeHolderView.getHeight());
                    spark.init(rp, handValue);

                    placeHolderView.addView(spark);
                }
            }

            // Reported for every hand whoever won it, including -1 when the results could not be
            // read.
            HFPlayer.getInstance().updateObjectiveWithPlayerHandValue(handValue);


        }
    }

    /**
     * Flies one deal card from the deck origin to the next holder and adds it to that side's model
     * at once. With mPlayerTurn 1, even deal indices go to the player and odd ones to the
     * opponent; with mPlayerTurn 2 it is the reverse. Indices 0 and 1 land in hand 1, 2 and 3 in
     * hand 2, and so on up to 8 and 9 in hand 5. Once mStopDealCards is set it does nothing.
     */
    private void animateDealCards() {

        if (!mStopDealCards) {
            mOnDealCards = true;
            String handToAnimate;

            if (mDealCardsIndex % 2 == HFPlayer.getInstance().mBoard.mPlayerTurn - 1) {
                // it's for player
                handToAnimate = HFGAME_ACTIVITY_PLAYER_PRE_FACTOR + (mAutoHandIndex + HFGAME_ACTIVITY_PLAYER_FACTOR);
                HFPlayer.getInstance().mGameHand.addCard(mNextCard, mAutoHandIndex);
            } else {
                // it's for opponent
                handToAnimate = HFGAME_ACTIVITY_OPPONENT_PRE_FACTOR + (mAutoHandIndex + HFGAME_ACTIVITY_OPPONENT_FACTOR);
                HFPlayer.getInstance().mOpponent.mGameHand.addCard(mNextCard, mAutoHandIndex);
            }

            int id = getResources().getIdentifier(handToAnimate, "id", getPackageName());
            RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

            int[] location = new int[2];
            placeHolderView.getLocationOnScreen(location);

            int y = location[1];
            int x = location[0];


            HFCard_HD cardAnimateImageView = new HFCard_HD(this);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

            lp.leftMargin = (int) getResources().getDimension(R.dimen.hfgameviewactivity_top_card_deck_origin_x);
            lp.topMargin = (int) getResources().getDimension(R.dimen.hfgameviewactivity_top_card_deck_origin_y);

            cardAnimateImageView.setLayoutParams(lp);
            cardAnimateImageView.setId(R.id.deck_card_9999);

            cardAnimateImageView.setCard(mNextCard.getRank(), mNextCard.getSuit());
            cardAnimateImageView.showCardWithoutFlipAnimation();


            RelativeLayout board = (RelativeLayout) findViewById(R.id.game_board);

            board.addView(cardAnimateImageView);


            // The HFPlayerMoveCardAnimationFinished mode routes the landing to
            // playerMoveCardAnimationFinished.
            cardAnimateImageView.setAbsoluteLocation(x, y, lp.leftMargin, lp.topMargin, true, this, HFEnumTypes.HFMoveCardAnimationFinishedMode.HFPlayerMoveCardAnimationFinished, mDeck, -1);
        }

    }

    /**
     * Finishes one deal card. It repeats the parity test before the counters move, so the static
     * card goes to the holder the flying one aimed at. It then removes the flying copy, advances
     * mDealCardsIndex, and advances mAutoHandIndex after every second card.
     */
    @Override
    public void playerMoveCardAnimationFinished() {

        String handToAnimate;

        if (mDealCardsIndex % 2 == HFPlayer.getInstance().mBoard.mPlayerTurn - 1) {
            // it's for player
            handToAnimate = HFGAME_ACTIVITY_PLAYER_PRE_FACTOR + (mAutoHandIndex + HFGAME_ACTIVITY_PLAYER_FACTOR);

        } else {
            // it's for opponent
            handToAnimate = HFGAME_ACTIVITY_OPPONENT_PRE_FACTOR + (mAutoHandIndex + HFGAME_ACTIVITY_OPPONENT_FACTOR);
        }

        int id = getResources().getIdentifier(handToAnimate, "id", getPackageName());
        RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

        HFCard_HD cardAnimateImageView = new HFCard_HD(this);
        cardAnimateImageView.setCard(mNextCard.getRank(), mNextCard.getSuit());

        placeHolderView.addView(cardAnimateImageView);


        RelativeLayout board = (RelativeLayout) findViewById(R.id.game_board);

        board.removeView(findViewById(R.id.deck_card_9999));
        cardAnimateImageView.showCardWithoutFlipAnimation();

        mDealCardsIndex++;
        // After index 2 the hand becomes 2, after index 4 it becomes 3, and after the tenth card
        // it reaches 6, which is no longer used.
        if (mDealCardsIndex % 2 == 0) {
            mAutoHandIndex++;
        }


        // The deal is ten cards, one per hand for each side. Setting
        // mDealCards to null switches didFlipNextCard from deal mode to normal turns, so it
        // happens before the first turn card is requested.
        if (mDealCardsIndex < 10) {
            mDeck.getNextCard(HFPlayer.getInstance().mBoard.mDealCards.get(mDealCardsIndex), false);
        } else {

            mOnDealCards = false;

            HFPlayer.getInstance().mBoard.mDealCards = null;

            // Whoever the board names in mTurnUID moves first. If it is the player, the first card
            // is requested and the turn shown; otherwise the opponent's timer starts while
            // waiting.
            if (HFPlayer.getInstance().mUser.mUID.equals(HFPlayer.getInstance().mBoard.mTurnUID)) {
                HFPlayer.getInstance().getNextCard(null, -1);
                ShowTurn();
            } else {
                startTimer(mOpponentTimer);
            }

        }
    }

    /**
     * Starts the given timer with this activity as its TimerDelegates listener; TimerFinished
     * handles the expiry.
     */
    private void startTimer(HFTimerLine timerLine) {

        if (HFPlayer.getInstance().mHFGameMode == HFEnumTypes.HFGameModes.HFFastAndFurious) {
            timerLine.startTimer(HFGAME_ANIMATION_DURATION_TIMER_FAST_AND_FURIOUS, this);
        } else {
            timerLine.startTimer(HFGAME_ANIMATION_DURATION_TIMER_CLASSIC, this);
        }

    }

    /**
     * Runs once a deck card has flipped. During the deal it hands the current deal card to
     * animateDealCards. Afterwards it either animates the opponent's move or lays the player's
     * next card at the deck origin, face up and draggable, then applies the auto-move, tutorial
     * and booster steps.
     */
    @Override
    public void didFlipNextCard(HFCard_HD card) {

        // mDealCards is non-null only during the opening deal; playerMoveCardAnimationFinished
        // clears it after the tenth card.
        if (HFPlayer.getInstance().mBoard.mDealCards != null) {

            mNextCard = HFPlayer.getInstance().mBoard.mDealCards.get(mDealCardsIndex);
            animateDealCards();
        } else {

            // Handle ordinary player's turn.

            if (mDeckMode == HFEnumTypes.HFDeckMode.HFDeckModeOpponentCard) {

                // The old rank highlights belong to the previous card and are cleared before the
                // opponent's card arrives.
                cancelHighlightedAllCards();

                showOpponentMove(HFPlayer.getInstance().mBoard.mPrevCard, HFPlayer.getInstance().mBoard.mPrevHand);

            } else {

                // Calculate the start position by  the  defualt values for dip X and Y.
                mNextCardView = null;

                // RelativeLayout params are needed because setAbsoluteLocation casts the dragged
                // view's params to that type.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                lp.leftMargin = (int) getResources().getDimension(R.dimen.hfgameviewactivity_top_card_deck_origin_x);
                lp.topMargin = (int) getResources().getDimension(R.dimen.hfgameviewactivity_top_card_deck_origin_y);

                mNextCardView = new HFCard_HD(this);

                mNextCardView.setLayoutParams(lp);
                mNextCardView.setCard(HFPlayer.getInstance().mBoard.mNextCard.getRank(), HFPlayer.getInstance().mBoard.mNextCard.getSuit());
                mNextCardView.showCardWithoutFlipAnimation();

                mNextCardView.setOnTouchListener(this);

                RelativeLayout board = (RelativeLayout) findViewById(R.id.game_board);

                board.addView(mNextCardView);

                mDeck.removeTopCardView();

                // Taps on holders are accepted from here until a tap places the card or an
                // auto-move takes it.
                mTouchAllowed = true;

                // Auto move card logic 5 10 15 20 ...

                if ((HFPlayer.getInstance().mGameHand.totalCards() + 1) % 5 == 0) {
                    // With 9 cards held, the incoming card is the 10th, so it is placed
                    // automatically; the same happens at 14, 19 and 24.
                    autoMoveFiftCardInLine();
                }

                // Tutorial
                if (HFPlayer.getInstance().mGameHand.totalCards() == 5 && !mIsTutorialCompleted) {

                    // Five cards is the count right after the deal, so the tutorial opens on the
                    // player's first card if it isn't completed.
                    helpForStep(mTutorialStep);

                }

                // Highlighting runs after the card is known, since it compares ranks with
                // mBoard.mNextCard.
                if (HFSettingsManager.getInstance(this).getIsBoosterHighlighted()) {
                    highlightRelevantCards();
                }

                if (HFSettingsManager.getInstance(this).getIsBoosterProbability()) {
                    updateBarometerStrengh();
                }

            }
        }
    }

    /**
     * Turns off rank highlights on every card in all ten holders.
     */
    private void cancelHighlightedAllCards() {

        for (int index = 1; index < 6; index++) {

            String placeHolderViewTag = HFGAME_ACTIVITY_PLAYER_PRE_FACTOR + (index + HFGAME_ACTIVITY_PLAYER_FACTOR);

            int id = getResources().getIdentifier(placeHolderViewTag, "id", getPackageName());

            RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

            View v;
            for (int i = 0; i < placeHolderView.getChildCount(); i++) {
                v = placeHolderView.getChildAt(i);
                if (v instanceof HFCard_HD) {
                    if (((HFCard_HD) v).mCardIsHighLighted) {
                        ((HFCard_HD) v).highlightCard(false);
                    }
                }
            }

            String placeHolderViewTagOpponent = HFGAME_ACTIVITY_OPPONENT_PRE_FACTOR + (index + HFGAME_ACTIVITY_OPPONENT_FACTOR);

            id = getResources().getIdentifier(placeHolderViewTagOpponent, "id", getPackageName());

            RelativeLayout placeHolderViewOpponent = (RelativeLayout) findViewById(id);

            for (int i = 0; i < placeHolderViewOpponent.getChildCount(); i++) {
                v = placeHolderViewOpponent.getChildAt(i);
                if (v instanceof HFCard_HD) {
                    if (((HFCard_HD) v).mCardIsHighLighted) {
                        ((HFCard_HD) v).highlightCard(false);
                    }
                }
            }

        }
    }

    /**
     * Rebuilds the five barometers, each placed at its holder's left and top and started at the
     * high-card value.
     */
    private void displayBarometers() {
        // Display five barometers for the potential formations


        RelativeLayout board = (RelativeLayout) findViewById(R.id.game_board);

        // A rematch replaces the previous game's bars.
        for (HFVerticalProgressBar barometer : barometerList) {
            board.removeView(barometer);
        }
        barometerList.clear();

        for (int index = 1; index < 6; index++) {
            String handToAnimate = HFGAME_ACTIVITY_PLAYER_PRE_FACTOR + (index + HFGAME_ACTIVITY_PLAYER_FACTOR);

            int id = getResources().getIdentifier(handToAnimate, "id", getPackageName());
            RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

            HFVerticalProgressBar barometer = new HFVerticalProgressBar(mContext, new Point(placeHolderView.getLeft(), placeHolderView.getTop()));
            barometerList.add(barometer);

            barometer.setBarometerValue(HFEnumTypes.HFHandEvalResultType.HFHandEvalResultTypeHighCard.ordinal());

            board.addView(barometer);
        }
    }

    /**
     * For each hand that can still take a card, evaluates its cards plus the waiting card and
     * raises the bar when the result beats its current value, so within a game a bar only goes up.
     * Hands that can't take the card keep their value.
     */
    private void updateBarometerStrengh() {
        // One barometer per hand, list index i for hand i+1. The list is
        // filled by displayBarometers under the same probability booster setting.
        for (int index = 0; index < 5; index++) {
            // Update the progress bar value for each hand

            HFVerticalProgressBar barometer = barometerList.get(index);

            if (canPlaceCard(index + 1)) {

                // The hand's own cards are the evaluated hand, and a copy with the next card
                // appended serves as the available cards.
                HFHandEval play = new HFHandEval(HFPlayer.getInstance().mGameHand.mHighFiveHand.get(index).cards);
                play.mAvailableCards = new ArrayList<HFCard>(HFPlayer.getInstance().mGameHand.mHighFiveHand.get(index).cards);
                play.mAvailableCards.add(HFPlayer.getInstance().mBoard.mNextCard);

                HFHandEvalResult newValue = play.evaluateHand();

                // Always show the best barometer value

                if (barometer.mCurrentBarometerValue < newValue.mHandValue.ordinal()) {
                    barometer.setBarometerValue(newValue.mHandValue.ordinal());
                    barometer.mCurrentBarometerValue = newValue.mHandValue.ordinal();
                }
            }
        }

    }

    /**
     * Resets all five bars; it is skipped when the booster is off or no bars were built.
     * displayBarometers always fills the list with five.
     */
    private void clearBarometers() {

        if (!HFSettingsManager.getInstance(this).getIsBoosterProbability() || barometerList.size() <= 0)
            return;

        for (int index = 0; index < 5; index++) {
            // Clear the progress bar value for each hand

            HFVerticalProgressBar barometer = barometerList.get(index);

            barometer.clearProgress();

        }

    }

    /**
     * Highlights every card matching the rank of mBoard.mNextCard and clears the rest, in both the
     * player's holders and the opponent's. Opponent matches light up only when their face is
     * visible, so a covered card's highlight doesn't show its rank.
     */
    private void highlightRelevantCards() {

        for (int index = 1; index < 6; index++) {

            String placeHolderViewTag = HFGAME_ACTIVITY_PLAYER_PRE_FACTOR + (index + HFGAME_ACTIVITY_PLAYER_FACTOR);

            int id = getResources().getIdentifier(placeHolderViewTag, "id", getPackageName());

            RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

            View v;
            for (int i = 0; i < placeHolderView.getChildCount(); i++) {
                v = placeHolderView.getChildAt(i);
                if (v instanceof HFCard_HD) {
                    if (((HFCard_HD) v).mHFCard.getRank() == HFPlayer.getInstance().mBoard.mNextCard.getRank()) {
                        ((HFCard_HD) v).highlightCard(true);
                    } else {
                        ((HFCard_HD) v).highlightCard(false);
                    }


                }
            }

            String placeHolderViewTagOpponent = HFGAME_ACTIVITY_OPPONENT_PRE_FACTOR + (index + HFGAME_ACTIVITY_OPPONENT_FACTOR);

            id = getResources().getIdentifier(placeHolderViewTagOpponent, "id", getPackageName());

            RelativeLayout placeHolderViewOpponent = (RelativeLayout) findViewById(id);

            for (int i = 0; i < placeHolderViewOpponent.getChildCount(); i++) {
                v = placeHolderViewOpponent.getChildAt(i);
                if (v instanceof HFCard_HD) {
                    if (((HFCard_HD) v).mHFCard.getRank() == HFPlayer.getInstance().mBoard.mNextCard.getRank()) {
                        // Check that this card is opened (uncover).
                        if (((HFCard_HD) v).mCardFace.getVisibility() == View.VISIBLE) {
                            ((HFCard_HD) v).highlightCard(true);
                        }
                    } else {
                        ((HFCard_HD) v).highlightCard(false);
                    }


                }
            }

        }

    }

    /**
     * Updates the turn indicators from mBoard.mPlayerTurn: 1 lights the player's LED and play
     * icon, and any other value lights the opponent's. On the player's turn the liftbell sound and
     * a 300 ms vibration follow their settings. Timers swap only after the tutorial is completed,
     * so no clock runs during it.
     */
    private void ShowTurn() {

        ImageView playerLed = (ImageView) findViewById(R.id.player_led);

        ImageView oppoLed = (ImageView) findViewById(R.id.opponent_led);

        ImageView player_play = (ImageView) findViewById(R.id.bet_counter_play_player);

        ImageView oppo_play = (ImageView) findViewById(R.id.bet_counter_play_opponent);

        if (HFPlayer.getInstance().mBoard.mPlayerTurn == 1) {
            // Player turn
            if (HFSettingsManager.getInstance(mContext).getIsSettingsEffectsOn()) {
                SoundEngine.sharedEngine().playSound(mContext, R.raw.liftbell, false);
            }
            if (HFSettingsManager.getInstance(mContext).getIsSettingsVibrateOn()) {

                Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                mVibrator.vibrate(300);

            }

            if (mIsTutorialCompleted) {
                mOpponentTimer.stopTimer();
                startTimer(mPlayerTimer);
            }

            playerLed.setImageResource(R.drawable.led_play);
            oppoLed.setImageResource(R.drawable.led);
            player_play.setVisibility(View.VISIBLE);
            oppo_play.setVisibility(View.GONE);

        } else {
            // Opponent turn
            playerLed.setImageResource(R.drawable.led);
            oppoLed.setImageResource(R.drawable.led_play);
            player_play.setVisibility(View.GONE);
            oppo_play.setVisibility(View.VISIBLE);

            if (mIsTutorialCompleted) {
                mPlayerTimer.stopTimer();
                startTimer(mOpponentTimer);
            }

        }

    }

    /**
     * Serves both the board and mNextCardView. Before the tutorial is complete, any touch outside
     * the deal closes the current tutorial page and opens the next, with no dragging. Otherwise a
     * drag starts with ACTION_DOWN on the card. Moves then arrive through the board's listener,
     * centre the card on the finger and update the target frames, and ACTION_UP drops the card.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean consumed = false;
        // Tutorial
        if (!mIsTutorialCompleted && !mOnDealCards) {
            // Remove popup
            HFSpotLight.removeSpotlightsInView(mGameBoardView);
            mGameBoardView.removeView(mTutorialView);
            mTutorialStep++;
            helpForStep(mTutorialStep);

        } else {
            consumed = true;

            // Coordinates are relative to the view that got the event; during a drag that is the
            // board, so they match the card's margins.
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Not consumed, so the following move events reach the board.
                    if (v == mNextCardView) {
                        mDragging = true;
                        consumed = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDragging) {
                        touchUp();
                    }
                    mDragging = false;
                    consumed = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (v != mNextCardView && mDragging) {
                        // Bringing the card to the front keeps it drawn above the holders while
                        // dragged.
                        mNextCardView.bringToFront();
                        setAbsoluteLocationCentered(mNextCardView, x, y);
                        draggedOut();
                    }
                    break;
            }
        }
        return consumed;
    }

    /**
     * Places mBoard.mNextCard into selectedHand. A new card view animates from the dragged card's
     * window position into the holder at the stacked offset, the dragged and flying views are
     * removed, and the card joins the model. XP comes from the change in the hand's type; a
     * positive amount floats up from the holder, is deposited and may level the player up. Finally
     * the hand sign is dimmed, and if both hands are full the game ends with the player as last
     * mover.
     */
    private void addCardToPlayerHand(int selectedHand) {

        int selectedHandView = selectedHand + HFGAME_ACTIVITY_PLAYER_FACTOR;
        String placeHolderViewTag = HFGAME_ACTIVITY_PLAYER_PRE_FACTOR + selectedHandView;
        int id = getResources().getIdentifier(placeHolderViewTag, "id", getPackageName());
        RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

        int cardNumberInLine = HFPlayer.getInstance().mGameHand.cardNumberInHand(selectedHand);
        int cordY = mHfgameActivityCardCordYFactor * cardNumberInLine;

        // Get card from deck and attach it as child

        HFCard_HD cardImageView = new HFCard_HD(this);

        cardImageView.setCard(HFPlayer.getInstance().mBoard.mNextCard.getRank(), HFPlayer.getInstance().mBoard.mNextCard.getSuit());
        cardImageView.showCardWithoutFlipAnimation();

        int[] locationNextCardView = new int[2];
        int[] locationPlaceHolderWindow = new int[2];

        mNextCardView.getLocationInWindow(locationNextCardView);
        placeHolderView.getLocationInWindow(locationPlaceHolderWindow);

        placeHolderView.addView(cardImageView);

        cardImageView.setAbsoluteLocation(0, cordY, locationNextCardView[0], locationNextCardView[1], false, null, HFEnumTypes.HFMoveCardAnimationFinishedMode.HFPlayerMoveCardAnimationFinished, null, -1);

        RelativeLayout board = (RelativeLayout) findViewById(R.id.game_board);

        board.removeView(findViewById(R.id.deck_card_9999));

        board.removeView(mNextCardView);

        mNextCardView = null;

        // Captured before addCard so calculateXPToGive can compare the hand type before and after.
        HFEnumTypes.HFHandEvalResultType beforeAddCard = HFPlayer.getInstance().mGameHand.mHighFiveHand.get(selectedHand - 1).mCurrentHandType;

        HFPlayer.getInstance().mGameHand.addCard(HFPlayer.getInstance().mBoard.mNextCard, selectedHand);

        int xpToGive = HFPlayer.getInstance().calculateXPToGive(beforeAddCard, selectedHand - 1);

        if (xpToGive > 0) {
            HFFlightXP flightXP = new HFFlightXP(mContext, Integer.toString(xpToGive));

            mGameBoardView.addView(flightXP);

            flightXP.startAnimation(new Point(placeHolderView.getLeft() + placeHolderView.getWidth() / 4, placeHolderView.getTop()), placeHolderView.getHeight() / 4);

            HFPlayer.getInstance().mStatistics.depositXP(xpToGive);

            HFPlayer.getInstance().checkForLevelUp();

            updateStatisticsUI();
        }
        ImageView hand_sign = (ImageView) findViewById(getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR_ARROW + (selectedHand + HFGAME_ACTIVITY_PLAYER_FACTOR + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName()));

        int id2 = getResources().getIdentifier(String.format("hand_sign%s", selectedHand), "drawable", getPackageName());
        hand_sign.setImageResource(id2);

        ImageHelpers.setImageAlpha(hand_sign, 165);

        if (HFPlayer.getInstance().mGameHand.gameOver() && HFPlayer.getInstance().mOpponent.mGameHand.gameOver()) {
            gameOverActions(true);
        }

    }

    /**
     * True when canAddCardToHand refuses the hand; the drop checks use it alongside canPlaceCard.
     */
    private boolean isCurrentPlayerHandFull(int hand) {

        return !HFPlayer.getInstance().mGameHand.canAddCardToHand(hand);
    }

    /**
     * Whether a hand may take the next card, as decided by HFGameHand.checkForLineAvailable; taps,
     * drops, auto-moves and barometers all use it.
     */
    private boolean canPlaceCard(int handNumber) {

        return HFPlayer.getInstance().mGameHand.checkForLineAvailable(handNumber);

    }

    /**
     * Shows the frame of each player hand the dragged card overlaps and hides the others. The
     * card's window left must lie between 0.3 card widths left of the holder's left and 0.3 card
     * widths short of its right, and its top strictly inside the holder's height. With a holder at
     * x 100, 120 wide, and a 100 px card, the card's left must be between 70 and 190. Hands that
     * can't take a card never light up.
     */
    private void draggedOut() {

        for (int index = HFGAME_ACTIVITY_PLAYER_FACTOR + 1; index < HFGAME_ACTIVITY_PLAYER_FACTOR + 6; index++) {

            String placeHolderViewTag = HFGAME_ACTIVITY_PLAYER_PRE_FACTOR + index;
            int id = getResources().getIdentifier(placeHolderViewTag, "id", getPackageName());
            RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

            int[] locationNextCardView = new int[2];
            int[] locationPlaceHolderWindow = new int[2];

            placeHolderView.getLocationInWindow(locationPlaceHolderWindow);
            mNextCardView.getLocationInWindow(locationNextCardView);


            // Compare if intersects :


            if (locationNextCardView[0] > locationPlaceHolderWindow[0] - (0.3 * mNextCardView.getWidth()) &&
                    locationNextCardView[0] < locationPlaceHolderWindow[0] + placeHolderView.getWidth() - (0.3 * mNextCardView.getWidth()) &&
                    locationNextCardView[1] > locationPlaceHolderWindow[1] &&
                    locationNextCardView[1] < locationPlaceHolderWindow[1] + placeHolderView.getHeight() && !isCurrentPlayerHandFull(index - HFGAME_ACTIVITY_PLAYER_FACTOR) && canPlaceCard(index - HFGAME_ACTIVITY_PLAYER_FACTOR)

                    ) {

                // index runs from 11 to 15, so index + 50 gives the player's frames 61 to 65.
                ImageView frameImage = (ImageView) findViewById(getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR + (index + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName()));
                frameImage.setVisibility(View.VISIBLE);


            } else {
                ImageView frameImage = (ImageView) findViewById(getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR + (index + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName()));
                frameImage.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Handles a drop using the same overlap test as draggedOut. Each overlapping holder has its
     * frame hidden and its sign dimmed, and the last one checked becomes the target. If none
     * overlaps or the hand can't take the card, the card glides back to the deck origin; otherwise
     * it is placed, the turn passes and the move is sent.
     */
    private void checkAndAddHandPlaceHolder() {

        // Every drop, placed or not, clears the first-timeout strike; taps and auto-moves leave it
        // as it is.
        mTimerFinishedOnce = false;
        int selectedHand = 0;

        int[] locationNextCardView = new int[2];

        mNextCardView.getLocationInWindow(locationNextCardView);

        for (int index = HFGAME_ACTIVITY_PLAYER_FACTOR + 1; index < HFGAME_ACTIVITY_PLAYER_FACTOR + 6; index++) {
            String placeHolderViewTag = HFGAME_ACTIVITY_PLAYER_PRE_FACTOR + index;
            int id = getResources().getIdentifier(placeHolderViewTag, "id", getPackageName());
            RelativeLayout placeHolderView = (RelativeLayout) findViewById(id);

            int[] locationPlaceHolderWindow = new int[2];

            placeHolderView.getLocationInWindow(locationPlaceHolderWindow);

            // Compare if intersects :

            if (locationNextCardView[0] > locationPlaceHolderWindow[0] - (0.3 * mNextCardView.getWidth()) &&
                    locationNextCardView[0] < locationPlaceHolderWindow[0] + placeHolderView.getWidth() - (0.3 * mNextCardView.getWidth()) &&
                    locationNextCardView[1] > locationPlaceHolderWindow[1] &&
                    locationNextCardView[1] < locationPlaceHolderWindow[1] + placeHolderView.getHeight()) {

                ImageView frameImage = (ImageView) findViewById(getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR + (index + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName()));
                frameImage.setVisibility(View.GONE);

                ImageView hand_sign = (ImageView) findViewById(getResources().getIdentifier(HFGAME_ACTIVITY_FRAME_PRE_FACTOR_ARROW + (index + HFGAME_ACTIVITY_FRAME_FACTOR), "id", getPackageName()));
                int id2 = getResources().getIdentifier(String.format("hand_sign%s", index - HFGAME_ACTIVITY_PLAYER_FACTOR), "drawable", getPackageName());
                hand_sign.setImageResource(id2);
                ImageHelpers.setImageAlpha(hand_sign, 165);

                selectedHand = index;
            }
        }

        // selectedHand is a view index from 11 to 15, so 10 is subtracted to get the model's hand
        // number.
        if (selectedHand == 0 || isCurrentPlayerHandFull(selectedHand - HFGAME_ACTIVITY_PLAYER_FACTOR) || !canPlaceCard(selectedHand - HFGAME_ACTIVITY_PLAYER_FACTOR)) {
            mNextCardView.setAbsoluteLocation((int) getResources().getDimension(R.dimen.hfgameviewactivity_top_card_deck_origin_x), (int) getResources().getDimension(R.dimen.hfgameviewactivity_top_card_deck_origin_y), locationNextCardView[0], locationNextCardView[1], false, null, HFEnumTypes.HFMoveCardAnimationFinishedMode.HFPlayerMoveCardAnimationFinished, null, -1);
        } else {

            addCardToPlayerHand(selectedHand - HFGAME_ACTIVITY_PLAYER_FACTOR);

            if (HFPlayer.getInstance().mBoard.mPlayerTurn == 1) {
                HFPlayer.getInstance().mBoard.mPlayerTurn = 2;
            } else {
                HFPlayer.getInstance().mBoard.mPlayerTurn = 1;
            }

            ShowTurn();

            HFPlayer.getInstance().getNextCard(HFPlayer.getInstance().mBoard.mNextCard, selectedHand - HFGAME_ACTIVITY_PLAYER_FACTOR);

        }
    }

    void touchUp() {

        checkAndAddHandPlaceHolder();

    }

    /**
     * Handles a timer expiry and acts only on the player's turn. The first expiry auto-places the
     * card and sets mTimerFinishedOnce. A second one while it is still set withdraws the stake,
     * terminates the game and shows a dialog that can't be cancelled, closing the screen on Close
     * or on releasing Back. Exceptions are logged, not rethrown.
     */
    @Override
    public void TimerFinished() {
        try {
            if (HFPlayer.getInstance().mBoard.mPlayerTurn == 1) {

                if (mTimerFinishedOnce) {
                    HFPlayer.getInstance().mStatistics.withdraw(HFPlayer.getInstance().mRoomID);
                    HFPlayer.getInstance().terminateAction(HFEnumTypes.HFTerminateActionType.HFTerminateActionTypeGame);
                    mChat_popup.hide();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("High5Poker")
                            .setMessage("Your time is up! you lose.")
                            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            })
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode,
                                                     KeyEvent event) {
                                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                                            && (event.getAction() == KeyEvent.ACTION_UP)) {
                                        finish();
                                    }
                                    return false;
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    mTimerFinishedOnce = true;
                    autoMoveFiftCardInLine();

                }
            }

        } catch (Exception e) {
            Log.e("Timer finished!", String.valueOf(e.getMessage()));
        }


    }

    /**
     * Puts the view's centre at (x, y) by shifting half its width and height; a 100 by 140 card at
     * (300, 400) gets margins 250 and 330.
     */
    private void setAbsoluteLocationCentered(View v, int x, int y) {
        setAbsoluteLocation(v, x - v.getWidth() / 2, y - v.getHeight() / 2);
    }

    /**
     * Moves a view through its margins; the view's params must be RelativeLayout.LayoutParams.
     */
    private void setAbsoluteLocation(View v, int x, int y) {
        RelativeLayout.LayoutParams alp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        alp.leftMargin = x;
        alp.topMargin = y;
        v.setLayoutParams(alp);

    }

    /**
     * Stops listening and stops both timers while off screen. onResume registers the receivers
     * again, but the timers restart only on the next ShowTurn or at the end of a deal.
     */
    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidRecivedTerminateAction);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidRecivedDealCards);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidRecivedNextCard);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidRecivedMessage);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidCalculateStatistics);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidPlayerNameChange);
        HFApplication.getInstance().isOnGameActivity = false;

        mPlayerTimer.stopTimer();
        mOpponentTimer.stopTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        HFApplication.getInstance().trackScreen("Game Board");

    }

    @Override
    protected void onResume() {
        super.onResume();
        startObservable();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * Declines the rematch: may show an ad, tells the other side no, and leaves the screen.
     */
    @Override
    public void didClickNoThanks() {

        displayInterstitial();

        HFPlayer.getInstance().postRematch(false);
        mRematch_popup.hide();
        onBackPressed();
        finish();

    }

    /**
     * Accepts the rematch: resets the model and views, drops the popup so the next game can open a
     * new one, then tells the other side yes.
     */
    @Override
    public void didClickRematch() {

        displayInterstitial();

        resetBoardGameObjects();
        resetBoardGameViews();
        mRematch_popup.hide();
        mRematch_popup = null;

        HFPlayer.getInstance().postRematch(true);

    }

    /**
     * Left empty; the reveal moves on through uncoverOppCardFlipFinished.
     */
    @Override
    public void flipCardDone() {
    }

    /**
     * Shows tutorial page step as a spotlight over one area plus an assistant image and tip
     * balloon inside mTutorialView. Step 1 lights the deck, step 2 the opponent's holders from
     * holder 21 to the right edge of frame_factor_animation_55, and step 3 the player's from
     * holder 11 to frame_factor_animation_65. Any other step saves isTutorialCompleted, sets the
     * flag and removes the last page.
     */
    private void helpForStep(int step) {

        Point spotlightPoint = new Point(0, 0);
        int widthLengthSpotLight = 0;
        int heightLengthSpotLight = 0;
        String helpMessage = "";

        ImageView asistentImageView = new ImageView(this);
        // The image needs an id so the balloon can be positioned relative to it.
        asistentImageView.setId(getResources().getIdentifier("asistent", "id", getPackageName()));
        asistentImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        asistentImageView.setImageDrawable(getResources().getDrawable(R.drawable.asistent));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);


        switch (step) {
            case 1:
                spotlightPoint = new Point(mDeck.getLeft(), mDeck.getTop());

                widthLengthSpotLight = mDeck.getWidth();
                heightLengthSpotLight = mDeck.getHeight();

                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                helpMessage = "Here you will find the game deck, the next card for each player will flip here. you will need to drag your card to the hand you like to place it.";


                break;

            case 2:

                RelativeLayout opponentCards = (RelativeLayout) findViewById(R.id.opponent_cards_holder_21);
                RelativeLayout frameFactorAnimationEnd = (RelativeLayout) findViewById(R.id.frame_factor_animation_55);

                spotlightPoint = new Point(opponentCards.getLeft(), opponentCards.getTop());

                widthLengthSpotLight = frameFactorAnimationEnd.getRight() - opponentCards.getLeft();
                heightLengthSpotLight = opponentCards.getHeight();

                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                helpMessage = "This area shows the opponent hands.";

                break;
            case 3:

                RelativeLayout playerCards = (RelativeLayout) findViewById(R.id.player_cards_holder_11);
                RelativeLayout playerFrameFactorAnimationEnd = (RelativeLayout) findViewById(R.id.frame_factor_animation_65);

                spotlightPoint = new Point(playerCards.getLeft(), playerCards.getTop());

                widthLengthSpotLight = playerFrameFactorAnimationEnd.getRight() - playerCards.getLeft();
                heightLengthSpotLight = playerCards.getHeight();

                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                helpMessage = "This area shows your hands, drag the next card on deck to the desire hand.";

                break;

            default:
                //Disable the tutorial by change the value of the preference
                SharedPreferences.Editor editor = HFApplication.getInstance().mPrefs.edit();
                editor.putBoolean("isTutorialCompleted", true);
                // commit writes synchronously, so the flag is stored before this method goes on.
                editor.commit(); // apply changes
                mIsTutorialCompleted = true;

        }

        if (!mIsTutorialCompleted) {

            HFSpotLight spotLight = new HFSpotLight(this);
            spotLight.initWithPointAndSize(spotlightPoint, widthLengthSpotLight, heightLengthSpotLight);

            spotLight.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mGameBoardView.addView(spotLight);


            HFTipBalloon ballonTip = new HFTipBalloon(this, helpMessage, metrics, mProBoldTypeFace);


            RelativeLayout.LayoutParams btlp = new RelativeLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

            switch (step) {
                case 1:
                    btlp.addRule(RelativeLayout.LEFT_OF, asistentImageView.getId());
                    btlp.addRule(RelativeLayout.ALIGN_TOP, asistentImageView.getId());
                    break;

                case 2:
                    btlp.addRule(RelativeLayout.RIGHT_OF, asistentImageView.getId());
                    btlp.addRule(RelativeLayout.ALIGN_TOP, asistentImageView.getId());
                    break;
                case 3:
                    btlp.addRule(RelativeLayout.RIGHT_OF, asistentImageView.getId());
                    // Step 3 pushes the balloon down by a quarter of the image's intrinsic height
                    // instead of aligning tops.
                    btlp.topMargin = asistentImageView.getDrawable().getIntrinsicHeight() / 4;
                    break;
                default:
                    break;
            }


            mTutorialView = new RelativeLayout(this);
            asistentImageView.setLayoutParams(lp);
            ballonTip.setLayoutParams(btlp);

            mTutorialView.addView(asistentImageView);
            mTutorialView.addView(ballonTip);


            mTutorialView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mGameBoardView.addView(mTutorialView);

        } else {
            mGameBoardView.removeView(mTutorialView);
        }
    }

    /**
     * Creates the interstitial and starts loading an ad with a default request.
     */
    private void createInterstitial() {

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(INTERSTITIAL_GAME);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

    }

    /**
     * Shows an AdBuddiz ad only when remote settings exist, the named ad check passes and an ad is
     * ready; otherwise it does nothing.
     */
    private void displayInterstitial() {


        if (HFRemoteSettingsManager.instance != null && HFRemoteSettingsManager.instance.isAdActiveByName("google")) {
            if (AdBuddiz.isReadyToShowAd(this)) {
                AdBuddiz.showAd(this); // show the ad
            }
        }


    }

}
