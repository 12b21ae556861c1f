/*
 * Login screen offering Facebook or guest login. Both paths end in a call to HFPlayer.getInstance
 * with an HFUser and the game server address read from the "Initializaion" preferences. The one
 * exception is a Facebook login started from the lobby while a player already exists, which posts
 * a Facebook connect and closes. After that the screen waits on local broadcasts. A statistics
 * update opens the lobby, a failed handshake hides the loader and shows a dialog, and a player
 * profile updates the player's name. Facebook session changes arrive through
 * SessionStatusCallback, which re-runs showLoggedIn. Receivers are registered in startObservable
 * and removed in onStop.
 */
package com.tallalin.high5poker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFConsts;
import com.tallalin.classes.HFEnumTypes;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFSettingsManager;
import com.tallalin.classes.HFUser;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.sound.SoundEngine;
import com.beltarel.high5poker.R;
import com.google.analytics.tracking.android.MapBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class HFLoginActivity extends HFActivity {

	private Context mContext;
	private RelativeLayout mLoadingContainer;

	/**
	 * One callback instance is shared by session open, restore and the add and remove calls in
	 * onStart and onStop, so removeCallback can find the same object.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		mContext = this;

		mLoadingContainer = (RelativeLayout) findViewById(R.id.parent_for_loader);
		init();

		// When the starting intent carries this extra, Facebook login begins at once without a
		// button press.
		if(getIntent().getBooleanExtra("loginLobbyPressed", false)){
			loginWithFacebook();
		}

		// Only when no session is active: it restores one from saved state or makes a new one. If
		// a cached token was loaded, the session is opened for reading so that token is reused.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}
		// Does nothing unless the session is already open, as it is after a restored token opened
		// at once.
		showLoggedIn();
	}

	/**
	 * Unregistering first keeps each receiver registered once, because this runs both from
	 * onCreate through init and again from onResume.
	 */
	private void startObservable() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidLogoutHFServer);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidLoginHFServer);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidHandShakeFailed);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidPostPlayerDetails);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidPostStatistics);
		LocalBroadcastManager.getInstance(this).registerReceiver(mDidHandShakeFailed, new IntentFilter("HFPlayerScoketDidHandshakeFailedFromServer"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mDidLoginHFServer,new IntentFilter("HFPlayerScoketDidConnectToServer"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mDidLogoutHFServer,new IntentFilter("HFPlayerScoketDidDisconnectFromServer"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mDidPostPlayerDetails,new IntentFilter("HFPlayerSocketDidRecivedPlayerProfile"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mDidPostStatistics,new IntentFilter("HFPlayerScoketDidUpdateStatistics"));		
	}

	private void init() {
		//		facebook login
		findViewById(R.id.login_facebookloginbtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HFCommon.showLoader(mContext, R.id.login_main_container, mLoadingContainer);
                        if(HFSettingsManager.getInstance(mContext).getIsSettingsEffectsOn()){
                        	SoundEngine.sharedEngine().playSound(mContext, R.raw.click, false);
                        }
						HFApplication.getInstance().mEasyTracker.send(MapBuilder.createEvent("ui_action",  "button_press", "facebook_login_button", null).build());
						loginWithFacebook();
					}
				});

		//		guest login
		findViewById(R.id.login_guestloginbtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HFCommon.showLoader(mContext, R.id.login_main_container, mLoadingContainer);
						if(HFSettingsManager.getInstance(mContext).getIsSettingsEffectsOn()){
                        	SoundEngine.sharedEngine().playSound(mContext, R.raw.click, false);
                        }
						HFApplication.getInstance().mEasyTracker.send(MapBuilder.createEvent("ui_action",  "button_press", "guest_login_button", null).build());
						loginAsGuest();

					}
				});

		startObservable();
	}

	/**
	 * A session that is neither opened nor closed is opened here with the publish permissions in
	 * HFConsts.ALL_PERMISSIONS. Otherwise openActiveSession is asked for a session with login UI
	 * allowed. Either way the result comes back through statusCallback.
	 */
	private void loginWithFacebook(){
		HFApplication.getInstance().mIsLoginFacebook = true;
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForPublish(new Session.OpenRequest(this).setPermissions(HFConsts.ALL_PERMISSIONS).setCallback(statusCallback));
		} else {

			Session.openActiveSession(this, true, statusCallback);	
		}
	}

	private void showLoggedIn() {

		Session session = Session.getActiveSession();

		// Gets the Facebook profile and builds the player from it. The loader is only shown if it
		// is not already up, so a second call does not stack loaders.
		if (session.isOpened()) {
			HFApplication.getInstance().mIsLoginFacebook = true;

			//			Show a spinner when trying to init the socket
			if(!HFCommon.mIsLoaderShow){
				HFCommon.showLoader(mContext, R.id.login_main_container, mLoadingContainer);
			}

			Request.executeMeRequestAsync(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {

							SharedPreferences settings = getSharedPreferences("Initializaion", Context.MODE_PRIVATE);

							HFUser hfUser = new HFUser(Session.getActiveSession().getAccessToken(), HFEnumTypes.HFUserType.HFUserTypeFacebook, user.getId(), user.getFirstName(), HFCommon.fbImageUrl(user.getId()));
							// A guest who chose Facebook in the lobby is still connected: the server
							// moves it to this account, and the lobby logs in again when it answers.
							if (getIntent().getBooleanExtra(HFConsts.LOGIN_LOBBY_PRESSED, false) && HFPlayer.getInstance() != null) {
								HFPlayer.getInstance().postFacebookConnect(hfUser.mToken, hfUser.mUID, hfUser.mName);
								finish();
								return;
							}
							// The server address defaults to an empty ip and port -1 when the
							// preferences lack them. The screen then waits for the broadcasts set
							// up in startObservable.
							HFPlayer.getInstance(mContext,hfUser,HFEnumTypes.HFPlayerStatus.HFPlayerStatusOnline, settings.getString("gameserver_ip", ""), settings.getInt("gameserver_port", -1));
						}
					});
		}
	}

	private void loginAsGuest() {
		
		HFApplication.getInstance().mIsLoginFacebook = false;
		
		SharedPreferences settings = getSharedPreferences("Initializaion", Context.MODE_PRIVATE);

		String uniqID = HFApplication.getUniqueDeviceID(HFApplication.getInstance());
		// The guest id is the MD5 of the device id, so the same device gets the same guest id on
		// every login. A guest has no token and no picture URL.
		HFUser hfUser = new HFUser(null, HFEnumTypes.HFUserType.HFUserTypeGuest,  HFCommon.md5(uniqID), "Guest", null);
		HFPlayer.getInstance(mContext,hfUser,HFEnumTypes.HFPlayerStatus.HFPlayerStatusOnline, settings.getString("gameserver_ip",""), settings.getInt("gameserver_port", -1));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the Facebook login activity's result to the session, which completes the open and
		// reports the new state to statusCallback.
		Session.getActiveSession().onActivityResult(this, requestCode,resultCode, data);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// HFCommon.mIsLoaderShow is a shared flag. While the loader is up every touch is
		// swallowed, so the login buttons cannot be pressed again.
		if(!HFCommon.mIsLoaderShow){
			return super.dispatchTouchEvent(ev);
		}
		else{
			return false;    
		}
	}
	
	private class SessionStatusCallback implements Session.StatusCallback {
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Clearing the token after a failed login makes the next attempt start from a fresh
			// session. Any other state goes to showLoggedIn, which acts only when the session is
			// open.
			if (state == SessionState.CLOSED_LOGIN_FAILED) {	
				Session.getActiveSession().closeAndClearTokenInformation();
			}
			else{
				showLoggedIn();
			}
		}
	}

	// -----------
	//	Override method's
	// -----------

	@Override
	public void onResume(){
		super.onResume();
		startObservable();	
	}

	@Override
	public void onStart() {
		super.onStart();
		Session.getActiveSession().addCallback(statusCallback);
		HFApplication.getInstance().trackScreen("Login");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Receivers are removed while the screen is stopped, so socket broadcasts sent in that
		// time are not seen here. onResume registers them again.
		HFCommon.hideLoader(mContext, R.id.login_main_container, mLoadingContainer);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidLogoutHFServer);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidLoginHFServer);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidHandShakeFailed);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidPostPlayerDetails);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDidPostStatistics);
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Stores the session so onCreate can rebuild it with Session.restoreSession after the
		// activity is recreated.
		Session.saveSession(session, outState);
	}

//	Block click on back
	@Override
	public void onBackPressed() { }
	
	// -----------
	//	BroadcastReceivers
	// -----------

	private BroadcastReceiver mDidLoginHFServer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private BroadcastReceiver mDidLogoutHFServer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private BroadcastReceiver mDidHandShakeFailed = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The loader is hidden even if the payload below fails to parse. In that case the
			// JSONException is ignored and no dialog appears.
			HFCommon.hideLoader(mContext, R.id.login_main_container, mLoadingContainer);

			JSONObject obj;
			try {
				obj = new JSONObject(intent.getStringExtra("object"));

				// A cause such as "NetworkError" gives the connection dialog. Any other cause
				// gives the session timeout dialog.
				if(obj.getString("cause").contains("Network")){
					new AlertDialog.Builder(mContext)
					.setTitle(R.string.failed_to_connect)
					.setMessage(R.string.check_your_internet_connection)
					.setNegativeButton(R.string.cancel_btn, null)
					.show();
				}
				else{
					new AlertDialog.Builder(mContext)
					.setTitle(R.string.session_timeout)
					.setMessage(R.string.session_no_longer_exist)
					.setNegativeButton(R.string.cancel_btn, null)
					.show();
				}

			} catch (JSONException e) {

			}
		}
	};

	private BroadcastReceiver mDidPostPlayerDetails = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			JSONObject obj;
			try {
				obj = new JSONObject(intent.getStringExtra("object"));
				// Copies the server's "name" into the current player's user, replacing the
				// Facebook first name or "Guest".
				HFPlayer.getInstance().mUser.mName = obj.getString("name");			
			} catch (JSONException e) {}
		}
	};

	private BroadcastReceiver mDidPostStatistics = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every statistics broadcast received while registered starts the lobby. This activity
			// is not finished here.
			Intent i = new Intent(mContext , HFLobbyActivity.class);
			startActivity(i);	
		}
	};
}
