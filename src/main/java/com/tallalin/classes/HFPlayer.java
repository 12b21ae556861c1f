/*
 * Holds one player's session with a socket.io game server and connects it to the rest of the app
 * through local broadcasts. The five-argument getInstance builds the single instance and opens the
 * socket. Its callbacks send the GetConnect login, start a per-second connectivity check, and pass
 * each named server event through socketIODidReceiveEvent to a handle or update method, which
 * fills shared fields and broadcasts a result, usually as JSON text in the "object" extra.
 * Outgoing methods emit requests for matchmaking, cards, chat, statistics and purchases.
 * mRequestID tracks the pending match request, with -1 meaning none. Statistics must arrive before
 * the objective or level-up code runs, and an opponent must be set before a deal arrives.
 */
package com.tallalin.classes;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.tallalin.classes.HFEnumTypes.HFBackgroundState;
import com.tallalin.classes.HFEnumTypes.HFGameModes;
import com.tallalin.classes.HFEnumTypes.HFGoodsAction;
import com.tallalin.classes.HFEnumTypes.HFGoodsType;
import com.tallalin.classes.HFEnumTypes.HFHandEvalResultType;
import com.tallalin.classes.HFEnumTypes.HFObjectiveWinTypeValue;
import com.tallalin.classes.HFEnumTypes.HFObjectiveWinnerValue;
import com.tallalin.classes.HFEnumTypes.HFPlayerScore;
import com.tallalin.classes.HFEnumTypes.HFPlayerStatus;
import com.tallalin.classes.HFEnumTypes.HFTerminateActionType;
import com.tallalin.classes.HFEnumTypes.HFUserType;
import com.tallalin.classes.evalEngine.HFHandEval;
import com.tallalin.classes.evalEngine.HFHandEvalResult;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.classes.helpers.HFRemoteSettingsManager;
import com.tallalin.classes.popup.HFLevelUpPopup;
import com.tallalin.high5poker.HFGameActivity;
import com.beltarel.high5poker.R;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HFPlayer {
	/**
	 * These are intent action strings for LocalBroadcastManager. Receivers match on the string
	 * values, not the constant names, and several values are spelled differently from their names.
	 */
	public static final String HFPlayerSocketDidConnectToServer = "HFPlayerScoketDidConnectToServer";
	public static final String HFPlayerSocketDidConnectWithFacebook = "HFPlayerSocketDidConnectWithFacebook";
	public static final String HFPlayerSocketDidHandshakeFailedFromServer = "HFPlayerScoketDidHandshakeFailedFromServer";
	public static final String HFPlayerSocketDidDisconnectFromServer = "HFPlayerScoketDidDisconnectFromServer";
	public static final String HFPlayerSocketDidUpdateStatistics = "HFPlayerScoketDidUpdateStatistics";
	public static final String HFPlayerSocketDidUpdateAchivements = "HFPlayerSocketDidUpdateAchivements";
	public static final String HFPlayerSocketDidUpdateFriendsStatus = "HFPlayerScoketDidUpdateFriendsStatus";
	public static final String HFPlayerSocketDidRecivedOpponent = "HFPlayerScoketDidRecivedOpponent";
	public static final String HFPlayerSocketDidRecivedPlayerProfile = "HFPlayerSocketDidRecivedPlayerProfile";
	
	public static final String HFPlayerSocketOpponentNotFound = "HFPlayerScoketOpponentNotFound";
	public static final String HFPlayerSocketDidRecivedCards = "HFPlayerScoketDidRecivedCards";
	public static final String HFPlayerSocketDidRecivedNextCard = "HFPlayerScoketDidRecivedNextCard";
	public static final String HFPlayerSocketDidTerminateAction = "HFPlayerScoketDidTerminateAction";
	public static final String HFPlayerSocketDidCalculateStatistics = "HFPlayerScoketDidCalculateStatistics";
	public static final String HFPlayerSocketDidRecivedMessage = "HFPlayerScoketDidRecivedMessage";
	public static final String HFPlayerSocketDidRecivedDailyBonus = "HFPlayerScoketDidRecivedDailyBonus";
	
	public static final String HFPlayerChangeName = "HFPlayerChangeName";
	public static final String HFPlayerSocketDidReciveFeed = "HFPlayerSocketDidReciveFeed";
	
	

	/**
	 * Set by the five-argument getInstance and reset to null by clear. After clear, the
	 * no-argument getInstance returns null until a new player is built.
	 */
	private static HFPlayer instance = null;
	
	public Context mContext;
	public HFBoard mBoard;
	public HFGameHand mGameHand;
	public ArrayList<HFAchievement> mAchievements = new ArrayList<HFAchievement>();
	public Dictionary<Integer, HFObjective> mObjectives = new Hashtable<Integer, HFObjective>();
	public HFStatistics mStatistics;
	/**
	 * A value of -1 means no match request is pending. getOpponent and handlePostOpponent set it.
	 * Cancel, confirm, refused approval, declined rematch, terminate and not-found reset it to -1.
	 */
	public int mRequestID;
	public int mRoomID;	
	public HFOpponent mOpponent;
	public HFUser mUser;
	public HFGameModes mHFGameMode;
	public HFPlayerStatus mStatus;
	/**
	 * Bound to the thread that constructs the player. The connectivity task posts its check here
	 * so the disconnect and the Toast run on that thread instead of the Timer thread.
	 */
	private final Handler mHandler = new Handler();
	private HFRemoteSettingsManager mRemoteManager;	
	/**
	 * Runs the connectivity check started from onConnect. The check cancels this whole timer once
	 * it finds the connection gone.
	 */
	private Timer mTimerInternetConnectivity = new Timer();
	private TimerTask mTimerTask;
	public SocketIO mSocket;
	/**
	 * Holds the daily-bonus intent when sendBroadcast finds no receiver. Nothing in this class
	 * resends or clears it.
	 */
	public Intent mUnshownDailyBonus;


	/**
	 * Started by handlePostCards. It cancels any earlier cards timer, so only one poller runs,
	 * then schedules a CardsTimerTask to fire after one second and every second after that. The
	 * thread ends right after scheduling.
	 */
	public class PullTasksThread extends Thread {
        public void run() {
            try {
                CardsTimerTask cardsTask = new CardsTimerTask();
                
                if (mCardsTimer != null)
                	mCardsTimer.cancel();
                mCardsTimer = new Timer();
                mCardsTimer.schedule(cardsTask, 1000, 1000);
                
            } catch (Exception ex) {
            }
        }    
    }
	
	/**
	 * Polls once per second until the current activity is the game screen. It then stops its own
	 * timer and sends the cards broadcast, which carries no extras.
	 */
	class CardsTimerTask extends TimerTask {
		
		public void run() {
			if(HFApplication.getInstance().mCurrentApplicationActivity instanceof HFGameActivity){
				// Timer.cancel lets the task that is already running finish, so this run still
				// broadcasts once and no later run follows.
				mCardsTimer.cancel();
				Log.d("handlePostCards", "get the cards to deal");
				Intent intent = new Intent(HFPlayerSocketDidRecivedCards);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
			
		}
	}
	private class LongOperation extends AsyncTask<String, Void, String> {
		  
        @Override
        protected String doInBackground(String... params) {
          
          try {
                Thread.sleep(3000);
          } catch (InterruptedException e) {
                e.printStackTrace();
          }
          return "Executed";
        }
    
        @Override
        protected void onPostExecute(String result) {
              Intent intent = new Intent(HFPlayerSocketDidRecivedCards);
              LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);        
        }
    
        @Override
        protected void onPreExecute() {
              
        }
    
        @Override
        protected void onProgressUpdate(Void... values) {
              
        }   
  }
    
    /**
     * Shared by PullTasksThread, CardsTimerTask and clear. Each deal replaces it with a new timer.
     */
    Timer mCardsTimer;


	private HFPlayer(final Context ctx, final HFUser user, final HFPlayerStatus status, final String nodeServerIP, final int nodePort) {		
		
		this.mContext = ctx;
		this.mRequestID = -1;		
		this.mUser = user;
		this.mStatus = status;
		this.mRemoteManager = HFRemoteSettingsManager.getInstance(this.mContext, null);
	
		try {			
			this.mSocket = new SocketIO("http://"+nodeServerIP+":"+nodePort);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		if (!this.mSocket.isConnected())
		{
			this.mSocket.connect(new IOCallback() {
				// Untyped messages are only logged. Game traffic arrives as named events through
				// on().
				@Override
				public void onMessage(JSONObject json, IOAcknowledge ack) {
					try {
						System.out.println("Acknowledge :" + ack.toString());
						System.out.println("Server said:" + json.toString(2));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void onMessage(String data, IOAcknowledge ack) {
					System.out.println("Server said: " + data);
				}
	
				// Every socket error is reported as a handshake-failure broadcast, whatever stage
				// it happens in.
				@Override
				public void onError(SocketIOException socketIOException) {
					System.out.println("an Error occured");
					socketIOHandshakeFailed(mSocket, socketIOException);
					socketIOException.printStackTrace();
				}
	
				@Override
				public void onDisconnect() {
					System.out.println("Connection terminated.");
					socketIODidDisconnect(mSocket);
				}
	
				// The connectivity check starts before the login is emitted. Its first tick has no
				// delay, so a link that is already offline is dropped almost at once.
				@Override
				public void onConnect() {
					System.out.println("Connection established");	
					internetConnectionTimerTask();
					socketIODidConnect(mSocket);
				}
	
				@Override
				public void on(String event, IOAcknowledge ack, Object... args) {
					System.out.println("Server triggered event '" + event + "'");
					socketIODidReceiveEvent(mSocket, event, args);
				}
			});
		}
	}
	
	
	/**
	 * The arguments only matter on the first call. Later calls return the existing player and
	 * ignore the context, user, status, host and port passed in.
	 */
	public static HFPlayer getInstance(final Context ctx, final HFUser user, final HFPlayerStatus status, final String nodeServerIP, final int nodePort) {
		if (instance == null) {
			instance = new HFPlayer(ctx, user, status, nodeServerIP, nodePort);
		}
		return instance;
	}
	
	
	public static HFPlayer getInstance() {
		if (instance != null) {
			return instance;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Drops the singleton and cancels the connectivity task and the cards timer. The socket is
	 * closed only when disconnect is true.
	 */
	public void clear(boolean disconnect) {
		instance = null;
		if (mTimerTask != null)
			mTimerTask.cancel();
		if (mCardsTimer != null)
			mCardsTimer.cancel();
		
		if(disconnect)
			this.mSocket.disconnect();
	}
	

	/**
	 * Re-evaluates the selected hand (index 0 to 4), stores the new type on that hand, and grants
	 * XP only when the type rose. For example, a previous type with ordinal 2 and a new one with
	 * ordinal 4 gives the remote-settings XP for the new type. An equal or lower type gives 0. A
	 * null previous type always gives the XP of the current type.
	 */
	public int calculateXPToGive(HFHandEvalResultType handValueBefore, int selectedHand) {	

		HFHandEval handEval = new HFHandEval(mGameHand.mHighFiveHand.get(selectedHand).cards);
		
		HFHandEvalResult handResult = handEval.evaluateHand();
		
		HFHandEvalResultType currentResultType = handResult.mHandValue;
		
		// Writes through the singleton rather than this. They are the same object whenever this
		// player is the current instance.
		HFPlayer playerInstance = HFPlayer.getInstance();
		
		playerInstance.mGameHand.mHighFiveHand.get(selectedHand).mCurrentHandType = currentResultType;
		
		if (handValueBefore != null)
		{
			// Strength is judged by enum ordinal, so the declaration order of HFHandEvalResultType
			// defines which type counts as higher.
			if (handValueBefore.ordinal() < currentResultType.ordinal())
				return HFRemoteSettingsManager.getInstance(mContext, null).mHFHandEvalResultTypeXP.get(currentResultType);
		} else {
			return HFRemoteSettingsManager.getInstance(mContext, null).mHFHandEvalResultTypeXP.get(currentResultType);
		}
		
		return 0;
	}
	
	
	/**
	 * Scores a finished game by evaluating the five hand pairs, counting hand wins, moving the
	 * room stake to the side with more wins, then awarding XP, checking for a level-up and
	 * broadcasting per-hand results. Both mGameHand and mOpponent.mGameHand must hold five hands.
	 */
	public void calculateStatistics() 
	{		
		ArrayList<JSONObject> results = new ArrayList<JSONObject>(5);
		
		int playWins = 0;
		int oppWins = 0;
		
		HFGameHand playerGameHand = mGameHand;
		HFGameHand opponentGameHand = mOpponent.mGameHand;
		
		for(int index = 0; index < 5; index ++)
		{		
			int winnerhand;
			
			JSONObject handWinnerAndValue = new JSONObject();
			
			HFHandEvalResult player = new HFHandEval(playerGameHand.mHighFiveHand.get(index).cards).evaluateHand();
			HFHandEvalResult opponent = new HFHandEval(opponentGameHand.mHighFiveHand.get(index).cards).evaluateHand();
							
			// A higher hand type wins outright. Equal types are settled by
			// HFHandEval.innerWinnerHand, whose return value is used directly as the winner code.
			if(player.mHandValue.compareTo(opponent.mHandValue) > 0)
			{
				winnerhand = 1;
			}
			else if(player.mHandValue.compareTo(opponent.mHandValue) == 0)
			{
				winnerhand = HFHandEval.innerWinnerHand(player, opponent);
			} else {
				winnerhand = 2;
			}
			
			try {
				handWinnerAndValue.put("handWinner", winnerhand);
				
				// Records the ordinal of the winning side's hand type. Any code other than 1
				// records the opponent's type.
				if(winnerhand == 1)
					handWinnerAndValue.put("handValue", player.mHandValue.ordinal());
				else
					handWinnerAndValue.put("handValue", opponent.mHandValue.ordinal());
							
				results.add(handWinnerAndValue);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}					
			
			// Any winner code other than 1 counts for the opponent. As a result playWins plus
			// oppWins is always 5.
			if(winnerhand == 1){
				playWins += 1;
			} else {
				oppWins += 1;
			}
		}		
		
		// The counts sum to 5, so equal counts cannot happen. For example, 3 to 2 deposits the
		// room stake to the player and withdraws it from the opponent. A 5 to 0 result also adds
		// one to the winner's mHigh5.
		if (playWins > oppWins)
		{
			this.mStatistics.deposit(this.mRoomID);
			this.mOpponent.mStatistics.withdraw(this.mRoomID);
			
			if (playWins == 5)
				this.mStatistics.mHigh5 += 1;
		} else {
			this.mStatistics.withdraw(this.mRoomID);
			this.mOpponent.mStatistics.deposit(this.mRoomID);
			
			if (oppWins == 5)
				this.mOpponent.mStatistics.mHigh5 += 1;
		}
		
		// XP depends only on the player's hand-win count. HFPlayerScore.values()[playWins] indexes
		// 0 to 5, so that enum needs at least six entries in count order. For example, 3 wins
		// reads the XP of its fourth entry.
		int amountXp = this.mRemoteManager.mHFPlayerScoreTypeXP.get(HFPlayerScore.values()[playWins]);
		
		this.mStatistics.depositXP(amountXp);
		// XP is posted before the level-up check. If checkForLevelUp then resets XP, it posts
		// again with the new level.
		this.getInstance().postLevelXp();
		
		
		this.checkForLevelUp();
		
		// Holds the pair as [playerWins, opponentWins], for example [3, 2].
		this.mBoard.mResults = new ArrayList<Integer> (Arrays.asList(playWins, oppWins));

		this.getInstance().postStatistics();	
		
		try {
			JSONObject userInfo = new JSONObject();
			JSONArray arrResults = new JSONArray();
			
			
			// Entries stay in hand order 0 to 4. An entry is missing only if its put threw.
			for (JSONObject res : results) {
				arrResults.put(res);		
			}
			
			userInfo.put("results", arrResults);
			
			Intent intent = new Intent(HFPlayerSocketDidCalculateStatistics);
			intent.putExtra("object", userInfo.toString());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Keeps a counter under REQUEST_ID in java.util.prefs. An absent or 0 value gives 1, otherwise
	 * the stored value plus one, so 41 gives 42. The new value is written back before it is
	 * returned.
	 */
	public int generateRequestID() {
		Preferences defaults = Preferences.userNodeForPackage(this.getClass());		
		int rid = defaults.getInt("REQUEST_ID", 0);	
			
		if(rid == 0)
		{
			rid = 1;
		} else {
			rid++;
		}	
		defaults.putInt("REQUEST_ID", rid);
		
		return rid;
	}
	
	
	
	/**
	 * Sets the background flag, which the connectivity check reads to suppress its Toast, pauses
	 * the bonus timer and tells the server.
	 */
	public void playerDidEnterBackground(){
		HFApplication.getInstance().mIsApplicationOnBackground = true;
		HFApplication.getInstance().stopBonusTimer();
		
		this.postBackgroundState(HFBackgroundState.HFBackgroundStateOn);
		Log.d("playerDidEnterBackground", "player did enter background");
		
	}
	
	
	
	/**
	 * Reverses playerDidEnterBackground: clears the flag, resumes the bonus timer and tells the
	 * server the app is in front.
	 */
	public void playerDidEnterForeground(){
		HFApplication.getInstance().mIsApplicationOnBackground = false;
		HFApplication.getInstance().resumeBonusTimer();
		
		
		this.postBackgroundState(HFBackgroundState.HFBackgroundStateOff);
		Log.d("playerDidEnterForeground", "player did enter foreground");
		
	}
	
	
	/**
	 * An empty achievements array leaves the current list as it is and sends no broadcast. A
	 * missing key is only logged.
	 */
	public void updateAchievements(JSONObject achivementsObject) {
		try {
			JSONArray achivements = achivementsObject.getJSONArray("achievements");
			
			if (achivements.length() > 0) {
				this.updateAchievements(achivements);
				
				Intent intent = new Intent(HFPlayerSocketDidUpdateAchivements);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * An empty friends array changes nothing and sends no broadcast.
	 */
	public void updateFriends(JSONArray friends) {
		if (friends.length() > 0) {
			this.mUser.updateFriends(friends);
			
			Intent intent = new Intent(HFPlayerSocketDidUpdateFriendsStatus);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}
	
	
	/**
	 * Passes on only the money field, as JSON text in the object extra. sendBroadcast returns
	 * false when no receiver is registered for the action.
	 */
	public void handleDailyBonus(JSONObject bonus) {
		try {
			int dailyBonus = bonus.getInt("money");
			
			JSONObject userInfo = new JSONObject();
			userInfo.put("money", dailyBonus);

			Intent intent = new Intent(HFPlayerSocketDidRecivedDailyBonus);
			intent.putExtra("object", userInfo.toString());
			if (!LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)) {
				// sent at connect, while login is in front: kept for the lobby that opens next
				mUnshownDailyBonus = intent;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Replaces mStatistics entirely from server data. The next-level XP comes from the remote
	 * level table at index level-1, so level must be at least 1 and within the table. Objectives
	 * are rebuilt afterwards because updateObjectives reads the new mStatistics.mLevel.
	 */
	public void updateStatistics(JSONObject stat) {
		try 
		{	
			int nextLevelXPRequired = HFRemoteSettingsManager.getInstance(mContext, null).mHFLevelsList.get(stat.getInt("level")-1).mCompleteLevelXp;
			
			this.mStatistics = new HFStatistics(
					stat.getInt("money"),
					stat.getInt("position"),
					stat.getInt("win"),
					stat.getInt("lose"),
					stat.getInt("fo"),
					stat.getInt("level"),
					nextLevelXPRequired,
					stat.getInt("xp"),
					stat.getInt("gold"));
			
			
			this.updateObjectives(stat.getJSONArray("objectives"));
			
			Intent intent = new Intent(HFPlayerSocketDidUpdateStatistics);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Rebuilds the completed-objective map from the server's IDs, taking each definition from the
	 * current level's table. Any failure ends the loop silently and keeps the objectives added so
	 * far. This includes an ID the table lacks, since Hashtable rejects null values.
	 */
	public void updateObjectives(JSONArray  objectivesList) {
		
		this.mObjectives = new Hashtable<Integer, HFObjective>();	
		try {

			Dictionary<Integer, HFObjective> currentLevelObjectives = HFRemoteSettingsManager.getInstance(mContext, null).mHFLevelsList.get(mStatistics.mLevel-1).mObjectives;			
	
			for (int i = 0; i < objectivesList.length(); i++) {
				int objectiveId = objectivesList.getInt(i);	
			
				this.mObjectives.put(objectiveId, currentLevelObjectives.get(objectiveId));		
			}
		} catch (Exception ex) {
			
		}
	}
	
	
	/**
	 * Records an objective only if the current level defines it and it is not already recorded, so
	 * repeated completions post once. A level-up check follows because this may have been the last
	 * missing objective.
	 */
	public void objectiveComplete(int objectiveId) {
		Dictionary<Integer, HFObjective> currentLevelObjectives = HFRemoteSettingsManager.getInstance(mContext, null).mHFLevelsList.get(mStatistics.mLevel-1).mObjectives;
		HFObjective objective = currentLevelObjectives.get(objectiveId);
		if (objective != null && this.mObjectives.get(objectiveId) == null)
		{
			this.mObjectives.put(objectiveId, objective);
			this.postObjective(objectiveId);
			
			// Check if level up it's possible
			this.checkForLevelUp();
		}
	}
	
	
	/**
	 * Scores of 3, 4 or 5 hand wins each complete their own objective. Lower scores complete
	 * nothing.
	 */
	public void updateObjectiveWithPlayerWinScore(int playerScore) {
		switch (playerScore) {
		case 3:
			this.objectiveComplete(HFObjectiveWinnerValue.HFObjectiveWinValueThree.getValue());
			break;
		case 4:
			this.objectiveComplete(HFObjectiveWinnerValue.HFObjectiveWinValueFour.getValue());
			break;
		case 5:
			this.objectiveComplete(HFObjectiveWinnerValue.HFObjectiveWinValueFive.getValue());
			break;
		default:
			break;
		}		
	}
	
	
	/**
	 * Turns an ordinal back into a hand type, so the value must lie inside the enum's range. Only
	 * four types map to objectives.
	 */
	public void updateObjectiveWithPlayerHandValue(int handValue) {
		HFHandEvalResultType type = HFHandEvalResultType.values()[handValue];
		switch (type) {
		case HFHandEvalResultTypeOnePair:
			this.objectiveComplete(HFObjectiveWinTypeValue.HFObjectiveWinTypeOnePair.getValue());
			break;
		case HFHandEvalResultTypeTwoPair:
			this.objectiveComplete(HFObjectiveWinTypeValue.HFObjectiveWinTypeTwoPairs.getValue());
			break;
		case HFHandEvalResultTypeThreeOfAKind:
			this.objectiveComplete(HFObjectiveWinTypeValue.HFObjectiveWinTypeThreeOfKind.getValue());
			break;
		case HFHandEvalResultTypeStraight:
			this.objectiveComplete(HFObjectiveWinTypeValue.HFObjectiveWinTypeStraight.getValue());
			break;
		default:
			break;
		}
	}

	
	/**
	 * Starts from an empty list. A malformed or incomplete entry stops parsing and keeps the
	 * entries before it.
	 */
	public void updateAchievements(JSONArray achievementsList) {
		this.mAchievements = new ArrayList<HFAchievement>();
		
		try {			
			HFAchievement achiv;
			
			for (int i = 0; i < achievementsList.length(); i++){							
				
				JSONObject achivmentDict = achievementsList.getJSONObject(i);				
				
				achiv = new HFAchievement(
						achivmentDict.getString("id"),
						achivmentDict.getString("name"),
						achivmentDict.getString("title"),
						achivmentDict.getString("unrevealDesc"),
						achivmentDict.getString("revealDesc"),
						achivmentDict.getString("unrevealImage"),
						achivmentDict.getString("revealImage"),
						achivmentDict.getInt("totalValue"),
						achivmentDict.getInt("currentValue"),
						achivmentDict.getBoolean("isRepeated"));
			
				this.mAchievements.add(achiv);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Handles a match offer or answer. If a different request of ours is pending, the incoming one
	 * is rejected with autoreject true, so mRequestID stays on our request. Otherwise the opponent
	 * is rebuilt when ouid is present, the incoming rid is adopted, and a summary is broadcast.
	 */
	public void handlePostOpponent(JSONObject opp) {

		try {
			if (this.mRequestID != -1 && this.mRequestID != opp.getInt("rid")) {
				this.confirmOpponent(opp.getString("ouid"), false, opp.getInt("rid"), true);
			} else {
				
				
				if (opp.has("ouid"))
				{
					String opPic = null;
					    
					HFUserType userType = HFUserType.values()[opp.getInt("type")];
					
					// Only Facebook users get a picture URL. All other user types get null.
					if (userType == HFUserType.HFUserTypeFacebook)
						opPic = HFCommon.fbImageUrl(opp.getString("ouid"));
					
					HFUser opUser = new HFUser(null, userType, opp.getString("ouid"), opp.getString("name"), opPic);
					
					// Level, XP and gold default to 1, 0 and 0 when absent. Money, position, win,
					// lose and fo are required, and a missing one throws and skips the broadcast.
					int level = 1;
					int xp = 0;
					int golds = 0;
					
					JSONObject stat = opp.getJSONObject("stat");
					
					if (stat.has("level"))
						level = stat.getInt("level");
					
					if(stat.has("xp"))
						xp = stat.getInt("xp");
					
					if(stat.has("gold"))
						golds = stat.getInt("gold");
					
					// The remote level table is indexed by level-1, so level 1 reads entry 0.
					int nextLevelXPRequired = HFRemoteSettingsManager.getInstance(mContext, null).mHFLevelsList.get(level-1).mCompleteLevelXp;
					
					HFStatistics opStat = new HFStatistics(
							stat.getInt("money"),
							stat.getInt("position"),
							stat.getInt("win"),
							stat.getInt("lose"),
							stat.getInt("fo"),
							level,
							nextLevelXPRequired,
							xp,
							golds);
					
					this.mOpponent = new HFOpponent(opUser, opStat);
				}
				this.mRequestID = opp.getInt("rid");
				
				// When approve is absent, the broadcast says false but mRequestID keeps the new
				// rid. Only an explicit approve other than 1 resets it to -1.
				Boolean approve = false;
								
				if (opp.has("approve")){
					approve = opp.getInt("approve")==1;
					if (!approve){
						this.mRequestID = -1;
					}
				} 
				
				JSONObject userInfo = new JSONObject();
				if (opp.has("mode")){
					int mode = opp.getInt("mode");
					userInfo.put("mode", mode);
				}
				if (opp.has("room")){
					int room = opp.getInt("room");
					userInfo.put("room", room);
				} else {
					// JSONObject.put with a null value removes the key, so room is left out of the
					// broadcast when the server sends none.
					userInfo.put("room", null);
				}
				
				if (opp.has("gameMode")) {
					int gameMode = opp.getInt("gameMode");
					userInfo.put("gameMode", gameMode);
				} else {
					// A missing gameMode is reported as the classic mode's ordinal.
					userInfo.put("gameMode", HFGameModes.HFClassic.ordinal());
				}
				
				if (opp.has("reason")){
					int reason = opp.getInt("reason");
					userInfo.put("reason", reason);
				}
				userInfo.put("rid", this.mRequestID);
				userInfo.put("approve", approve);
				
				Intent intent = new Intent(HFPlayerSocketDidRecivedOpponent);
				intent.putExtra("object", userInfo.toString());
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Clears the pending request before telling listeners that no match was found.
	 */
	public void handleOpponentNotFound() {
		this.mRequestID = -1;
		Intent intent = new Intent(HFPlayerSocketOpponentNotFound);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	
	
	/**
	 * Builds the deal from rank and suit pairs, gives both sides fresh hands, and creates a board
	 * whose second argument is 1 when the turn is ours and 2 otherwise. mOpponent must already be
	 * set, because its hand is replaced here.
	 */
	public void handlePostCards(JSONObject deal) {
	
		try {		
		    JSONArray cards = deal.getJSONArray("cards");			
			ArrayList<HFCard> dealCards = new ArrayList<HFCard>();
			JSONObject cardDict;
			HFCard card;				
			
			for (int i = 0; i < cards.length(); i++){					
				cardDict = cards.getJSONObject(i);				
				card = new HFCard(cardDict.getInt("rank"), cardDict.getInt("suit"));				
				dealCards.add(card);		
			}
			
			this.mBoard = null;
			this.mGameHand = null;
			this.mOpponent.mGameHand = null;
			this.mGameHand = new HFGameHand();	
			this.mOpponent.mGameHand = new HFGameHand();				
			
			// The turn value is compared through toString, so a numeric or a string turn both
			// match a uid with the same text.
			if (this.mUser.mUID.equals(deal.get("turn").toString()))
				this.mBoard = new HFBoard(dealCards, 1);
			else
				this.mBoard = new HFBoard(dealCards, 2);
			
			this.mBoard.mTurnUID = deal.get("turn").toString();		
			
			// the cards broadcast is sent once the game screen is showing
			new PullTasksThread().start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	    
	}
	
	/**
	 * nextcard, prevcard and prevhand are each applied only when present. An absent key leaves the
	 * board's earlier value. A broadcast with no extras follows.
	 */
	public void handlePostNextCard(JSONObject cards) {
		try {
		
			if (cards.has("nextcard")){
				JSONObject nextDict = cards.getJSONObject("nextcard");
				if (nextDict != null)
					this.mBoard.mNextCard = new HFCard(nextDict.getInt("rank"), nextDict.getInt("suit"));
			}
			
			if (cards.has("prevcard")){
				
				JSONObject prevDict =  cards.getJSONObject("prevcard");
				
				if (prevDict != null)
					this.mBoard.mPrevCard = new HFCard(cards.getJSONObject("prevcard").getInt("rank"), cards.getJSONObject("prevcard").getInt("suit"));
			}
			
			if (cards.has("prevhand"))
				this.mBoard.mPrevHand = cards.getInt("prevhand");
			
			Intent intent = new Intent(HFPlayerSocketDidRecivedNextCard);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * Forwards action and the optional rid unchanged. A missing action throws and nothing is
	 * broadcast.
	 */
	public void handleTerminateAction(JSONObject data) {
		try {
			JSONObject userInfo = new JSONObject();
			
			userInfo.put("action", data.get("action"));		
			if (data.has("rid"))
				userInfo.put("rid", data.get("rid"));
						
			Intent intent = new Intent(HFPlayerSocketDidTerminateAction);
			intent.putExtra("object", userInfo.toString());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Chat text arrives URL-encoded, as postMessage sends it, and is decoded as UTF-8 before the
	 * broadcast. For example, hello+there and hello%20there both become hello there.
	 */
	public void handlePostMessage(JSONObject data) {
		
		try {
			String message = data.get("message").toString();
			message = URLDecoder.decode(message, "UTF-8");
			
			JSONObject userInfo = new JSONObject();
			
			userInfo.put("message", message);
			
			Intent intent = new Intent(HFPlayerSocketDidRecivedMessage);
			intent.putExtra("object", userInfo.toString());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Only the name field is passed on to listeners.
	 */
	public void handlePostPlayerDetails(JSONObject data) {
		
		try {
			
			JSONObject userInfo = new JSONObject();
			userInfo.put("name", data.getString("name"));
			
			
			Intent intent = new Intent(HFPlayerSocketDidRecivedPlayerProfile);
			intent.putExtra("object", userInfo.toString());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public void handlePostLocalNotification(JSONObject notif) {
		try {
			notif.get("notif").toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Both text and icon are URL-decoded. Any failure, such as a missing field, drops the feed
	 * without a broadcast or a log.
	 */
	public void handlePostFeed(JSONObject data) {
		
		try {
			
			JSONObject userInfo = new JSONObject();
			
			userInfo.put("text", URLDecoder.decode(data.get("text").toString(), "UTF-8") );
			userInfo.put("icon", URLDecoder.decode(data.get("icon").toString(), "UTF-8"));
			
			Intent intent = new Intent(HFPlayerSocketDidReciveFeed);
			intent.putExtra("object", userInfo.toString());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
		} catch (Exception e) {
			
		}
	}
	
	
	
	/**
	 * Sends the GetConnect login: the token only when set, then uid, name, user-type ordinal,
	 * stored push token, app version and device string. The connected broadcast goes out right
	 * after the emit, not after a server reply.
	 */
	public void socketIODidConnect(SocketIO socket) {
		
		try {			
			JSONObject data = new JSONObject();
	
			if (this.mUser.mToken != null)
				data.put("token", this.mUser.mToken);
			data.put("uid", this.mUser.mUID);
			data.put("name", this.mUser.mName);
			data.put("type", this.mUser.mType.ordinal());
			
			String tokenapn = HFApplication.getInstance().mPrefs.getString("push_notification_token", "");
			
			if(tokenapn != null){
				data.put("tokenapn", tokenapn);
			}
			
			data.put("version", HFApplication.getInstance().getVersionName(this.mContext));
			data.put("device", "Android " + HFApplication.getInstance().getDeviceFamily(this.mContext));
			
			this.mSocket.emit("GetConnect", data);		
			
			Intent intent = new Intent(HFPlayerSocketDidConnectToServer);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

	}
	
	
	
	/**
	 * Listeners get a fixed error text. The cause of the disconnect is not passed on.
	 */
	public void socketIODidDisconnect(SocketIO socket){
		
		try {
			JSONObject userInfo = new JSONObject();
			userInfo.put("error", "socketIODidDisconnect");		
			
			Intent intent = new Intent(HFPlayerSocketDidDisconnectFromServer);
			intent.putExtra("object", userInfo.toString());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Routes server events by exact name. Each expects args[0] to be a JSONObject whose data field
	 * holds the payload. The first three names are tested by separate ifs and the rest by one
	 * else-if chain starting at PostDailyBonus. PostFacebookConnect forwards the whole wrapper
	 * rather than its data field. Unknown names are ignored.
	 */
	public void socketIODidReceiveEvent(SocketIO socket, String eventName, Object... args){
		JSONObject data;
		  
		try {
			 data  = (JSONObject)args[0];
			 
			 if (eventName.equals("PostStatistics"))
			 {				 
				 JSONObject stat = data.optJSONObject("data");
				 this.updateStatistics(stat);
			 }					
			 
			 if (eventName.equals("PostAchievements"))
			 {
				 JSONObject achievements = data.optJSONObject("data");
				 this.updateAchievements(achievements);
			 }
			 
			 if (eventName.equals("PostFriends"))
			 {
				 JSONArray friends = data.getJSONArray("data");
				 this.updateFriends(friends);		
				 
			 }
			 
			 if (eventName.equals("PostDailyBonus"))
			 {
				 JSONObject bonus = data.getJSONObject("data");
				 this.handleDailyBonus(bonus);
				 
			 } else if (eventName.equals("PostOpponent")) {
				 JSONObject opp = data.getJSONObject("data");
				 this.handlePostOpponent(opp);
					
			 } else if (eventName.equals("OpponentNotFound")) {
				 this.handleOpponentNotFound();	 
					
			 } else if (eventName.equals("PostCards")) {					
					JSONObject deal = data.getJSONObject("data");
					this.handlePostCards(deal);				
				
			 } else if (eventName.equals("PostNextCard")) {
				 JSONObject cards = data.getJSONObject("data");		
				 this.handlePostNextCard(cards);
				 
			 } else if (eventName.equals("PostTerminateAction")) {
				 JSONObject terminate = data.getJSONObject("data");
				 this.handleTerminateAction(terminate);
					
			 } else if (eventName.equals("PostMessage")) {
				 JSONObject chat = data.getJSONObject("data");
				 this.handlePostMessage(chat);
				 
			 } else if (eventName.equals("handlePostFeed")) {
				 JSONObject feed = data.getJSONObject("data");		
				 this.handlePostFeed(feed);
				
			 } else if (eventName.equals("PostLocalNotification")) {
				 JSONObject localNotification = data.getJSONObject("data");	
				 this.handlePostLocalNotification(localNotification);
				
			 } else if (eventName.equals("PostPlayerDetails")) {
				 JSONObject profile = data.getJSONObject("data");	
				 this.handlePostPlayerDetails(profile);
			
			 }else if (eventName.equals("PostFacebookConnect")){			
				
				 Intent intent = new Intent(HFPlayerSocketDidConnectWithFacebook);
				 intent.putExtra("object", data.toString());		
				 LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			 }
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Reports the message of the underlying cause when there is one, otherwise the exception's own
	 * message.
	 */
	public void socketIOHandshakeFailed(SocketIO socket, SocketIOException socketIOException){
		
		try {
			JSONObject userInfo = new JSONObject();
			userInfo.put("error", "socketIOHandshakeFailed");
			userInfo.put("cause", (socketIOException.getCause() != null ? socketIOException.getCause() : socketIOException).getMessage());		
					
			Intent intent = new Intent(HFPlayerSocketDidHandshakeFailedFromServer);	
			intent.putExtra("object", userInfo.toString());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Starts matchmaking with a fresh rid from HFCommon.GUIDNumber. handlePostOpponent compares
	 * incoming offers against this rid. A null ouid leaves the key out, and a null game mode sends
	 * classic.
	 */
	public void getOpponent(String ouid, int room, HFGameModes hfGameMode){
		try
		{
			JSONObject dict = new JSONObject();
			this.mRequestID = HFCommon.GUIDNumber();
			dict.put("rid", this.mRequestID);
			dict.put("uid", this.mUser.mUID);
			
			if (ouid != null)
				dict.put("ouid", ouid);
			
			dict.put("room", room);
			
			if(hfGameMode != null) {
				dict.put("gameMode", hfGameMode.ordinal());
			} else {
				dict.put("gameMode", HFGameModes.HFClassic.ordinal());
			}
			
			this.mSocket.emit("GetOpponent", dict);			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Sends the rid only when one is pending, then clears it in either case.
	 */
	public void cancelOpponent(){
		try
		{
			JSONObject dict = new JSONObject();
			
			if (this.mRequestID != -1)
				dict.put("rid", this.mRequestID);	
			
			this.mSocket.emit("CancelOpponent", dict);			
			
			this.mRequestID = -1;			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Answers an offer with confirm 1 or 0. With autoreject true, mRequestID is left alone so our
	 * own pending request survives. Otherwise it is cleared.
	 */
	public void confirmOpponent(String ouid, Boolean answer, int rid, Boolean autoreject){
		try
		{
			JSONObject dict = new JSONObject();
			
			dict.put("uid", this.mUser.mUID);
			dict.put("ouid", ouid);	
			dict.put("rid", rid);
			
			if (answer)
				dict.put("confirm", 1);
			else
				dict.put("confirm", 0);		
			
			this.mSocket.emit("ConfirmOpponent", dict);			
			
			if (!autoreject)
				this.mRequestID = -1;			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A null prevCard is sent as an empty string, not as a card object.
	 */
	public void getNextCard(HFCard prevCard, int prevHand){		
		try
		{
			JSONObject dict = new JSONObject();
			
			if (prevCard == null)
				dict.put("prevcard", "");
			else
				dict.put("prevcard", prevCard.toJson());
			
			dict.put("prevhand", prevHand);			
			this.mSocket.emit("GetNextCard", dict);
		}		
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sends the action as its ordinal and clears any pending match request.
	 */
	public void terminateAction(HFTerminateActionType action){

		try
		{
			JSONObject dict = new JSONObject();
			
			dict.put("action", action.ordinal());
			this.mSocket.emit("TerminateAction", dict);			
					
			this.mRequestID = -1;
			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * The local update broadcast goes out right after the emit, without waiting for the server.
	 */
	public void postStatistics(){
		this.mSocket.emit("PostStatistics", this.mStatistics.toJson());
		
		Intent intent = new Intent(HFPlayerSocketDidUpdateStatistics);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}	
	
	
	
	/**
	 * Declining clears the pending request. Accepting keeps it for the rematch.
	 */
	public void postRematch(Boolean answer){
		try
		{
			JSONObject dict = new JSONObject();
					
			if (answer)
				dict.put("answer", 1);
			else
				dict.put("answer", 0);			
			
			
			this.mSocket.emit("PostRematch", dict);
			
			if (!answer)
				this.mRequestID = -1;
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Encodes the text as UTF-8 URL form, matching the decoding in handlePostMessage. For example,
	 * a b is sent as a+b.
	 */
	public void postMessage(String message){
		
		try
		{
			JSONObject dict = new JSONObject();
			
			if (!message.equalsIgnoreCase(""))
				dict.put("message", URLEncoder.encode(message, "UTF-8"));
			else
				dict.put("message", URLEncoder.encode(message, "UTF-8"));
			
			this.mSocket.emit("PostMessage", dict);	
		}
		catch (Exception e){
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * The state travels as its enum ordinal.
	 */
	public void postBackgroundState(HFBackgroundState state){
		try
		{
			JSONObject dict = new JSONObject();
			
			dict.put("state", state.ordinal());
			
			this.mSocket.emit("PostBackgroundState", dict);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Levels up only when XP reaches the current level's threshold and every objective of that
	 * level is recorded. XP resets to 0 instead of carrying over: with a threshold of 100 and 130
	 * XP, the new level starts at 0. The next threshold is read from the entry after the current
	 * level's before levelUp, so the table needs that entry. Objectives are cleared so the new
	 * level starts with none.
	 */
	public void checkForLevelUp(){
		
		int amountCurrentCompleteLevelXp = this.mRemoteManager.mHFLevelsList.get(mStatistics.mLevel-1).mCompleteLevelXp;
		
		if (this.mStatistics.mXp >= amountCurrentCompleteLevelXp)
		{
			if (this.checkFinishObjectives())
			{	
				this.mStatistics.mXp = 0;
				
				// The popup shows the level number from before levelUp and needs a current
				// activity to attach to.
				HFLevelUpPopup hfLevelUpPopup = new HFLevelUpPopup(HFApplication.getInstance().mCurrentApplicationActivity, R.style.dialog_theme, this.mStatistics.mLevel);
				hfLevelUpPopup.show();
				
				
				int amountCompleteNextLevelXp  = this.mRemoteManager.mHFLevelsList.get(mStatistics.mLevel).mCompleteLevelXp;
				this.mStatistics.levelUp();
				this.mStatistics.mNextXp = amountCompleteNextLevelXp;
				this.postLevelXp();
				
				this.mObjectives = new Hashtable<Integer, HFObjective>();
			}
		}
	}
	

	private void showAlertObjectiveNotCompleted() {
	}
	
	
	
	
	/**
	 * Compares counts only. Completion is assumed once the recorded map holds as many entries as
	 * the level defines.
	 */
	private boolean checkFinishObjectives(){
		if (this.mObjectives.size() == this.mRemoteManager.mHFLevelsList.get(mStatistics.mLevel-1).mObjectives.size()) 
		{
			return true;
		} else {
			this.showAlertObjectiveNotCompleted();
		}
		return false;
	}
	
	
	/**
	 * Sends the current level and XP. Callers post after each XP change and after a level-up.
	 */
	public void postLevelXp() {		
		try {
			JSONObject dict = new JSONObject();			
			
			dict.put("level", this.mStatistics.mLevel);
			dict.put("xp", this.mStatistics.mXp);
			this.mSocket.emit("PostLevelXp", dict);
		} catch (Exception ex) {	
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Wraps the single ID in an array under objectives.
	 */
	public void postObjective(int objectiveID){
	    try {
	    	JSONObject dict = new JSONObject();	
			JSONArray objectives = new JSONArray();
			
			objectives.put(objectiveID);
	    	dict.put("objectives", objectives);	
	        this.mSocket.emit("PostObjective", dict);
	    } catch (Exception ex) {	
	    	ex.printStackTrace();
	    }
	}
	
	
	/**
	 * The local name changes before the emit, so receivers of the change-name broadcast already
	 * see the new name.
	 */
	public void editGuestName(String name) {
		try {			
			
			this.mUser.mName = name;
			
			JSONObject dict = new JSONObject();	
			dict.put("name", name);
	        this.mSocket.emit("EditGuestName", dict);
			
			Intent intent = new Intent(HFPlayerChangeName);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	    } catch (Exception ex) {	
	    	ex.printStackTrace();
	    }
	}
	
	

    /**
     * Sends the Facebook login data. A PostFacebookConnect event from the server is forwarded by
     * socketIODidReceiveEvent as HFPlayerSocketDidConnectWithFacebook.
     */
    public void postFacebookConnect(String token, String uid, String name)
    {
        try {
        	JSONObject dict = new JSONObject();	
			dict.put("token", token);
	        dict.put("uid", uid);
	        dict.put("name", name);
	        this.mSocket.emit("PostFacebookConnect", dict);
        } catch (Exception ex) {	
        	ex.printStackTrace();
        }
    }
    

    /**
     * Sends the goods type and action as ordinals, along with the amount.
     */
    public void postVirtualGoods(HFGoodsType type, int amount, HFGoodsAction action, String goodId){

        try {
        	JSONObject dict = new JSONObject();	
			dict.put("type", type.ordinal());
	        dict.put("amount", amount);
	        dict.put("action", action.ordinal());
	        
	        this.mSocket.emit("PostVirtualGoods", dict);
        } catch (Exception ex) {	
        	ex.printStackTrace();
        }
    }
    
    
    
    /**
     * The id key is put with null, which JSONObject drops, so only type, amount and package are
     * sent.
     */
    public void postPurchase(HFGoodsType type, int amount, String packageName)
    {
        try {
        	JSONObject dict = new JSONObject();	
			dict.put("type", type.ordinal());
	        dict.put("id", null);
	        dict.put("amount", amount);
	        dict.put("package", packageName);
	        
	        this.mSocket.emit("PostPurchase", dict);
        } catch (Exception ex) {	
        	ex.printStackTrace();
        }
    }
    
    
    /**
     * Each tick hops to mHandler's thread. When the device is offline, the app flags the
     * connection as lost, or a weak signal has lasted too long, the check closes the socket and
     * stops all further checks. The Toast is also skipped after clear has dropped the singleton.
     */
    private void internetConnectionTimerTask() {
    	// periodic connectivity check
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// run the check on the handler's thread
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// act only if internet connection is lost or too weak
						if (!HFCommon.isOnline(mContext)
								|| HFApplication.getInstance().mConnectionLost
								|| HFApplication.getInstance().mConnectivityReceiver.reachLimitTimeOfWeakSignal()) {
							// close socket connection
							mSocket.disconnect();
							// Cancelling the Timer itself, rather than mTimerTask, ends every
							// later tick.
							mTimerInternetConnectivity.cancel();
							// show toast if application is not on background
							if (!HFApplication.getInstance().mIsApplicationOnBackground
									&& HFPlayer.getInstance() != null) {
								Toast.makeText(mContext, "Disconnected from High5Poker!", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
			}
		};
		// schedule the timer, the internet connection check will do every second
		mTimerInternetConnectivity.schedule(mTimerTask, 0L, 1000L);
    }
	
}
