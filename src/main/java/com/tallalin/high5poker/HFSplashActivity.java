/*
 * Splash screen that waits for a network connection, then starts push registration and asks a load
 * balancer for the game server. A Timer checks once per second, and each check is posted through a
 * Handler to the main thread. While offline it shows one dialog at a time. When online it cancels
 * the checks and calls init. The balancer's answer is saved to the application preferences. The
 * lobby then opens either at once, if HFRemoteSettingsManager already has an instance, or when the
 * remote settings finish loading and call remoteSettingsDoneLoading.
 */
package com.tallalin.high5poker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFConsts;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.classes.helpers.HFRemoteSettingsManager;
import com.tallalin.classes.interfaces.RemoteSettingsManagerDelegates;
import com.beltarel.high5poker.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HFSplashActivity extends HFActivity implements RemoteSettingsManagerDelegates {

    public Intent mIntent;
    public Context mContext;
    
    private GoogleCloudMessaging mGcm;
    private static String TAG = "High5Poker";
    private String mRegid;
    /**
     * Preference key for the app version the saved push token belongs to.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    public int mProgressStatus = 0;
    
    private RemoteSettingsManagerDelegates mDelegate;
    
    private TimerTask mTimerTask;
    /**
     * True while the offline dialog is up, so repeated ticks do not stack dialogs. The dialog's
     * try-again button clears it, and the next offline tick shows the dialog again.
     */
    private boolean mMessageShow = false;
    /**
     * Built while the activity is created on the main thread, so posted checks run there and may
     * show dialogs.
     */
    private final Handler mHandler = new Handler();
    private Timer mTimerInternetConnectivity = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        mContext = this;
        mDelegate = this;
       	
    	internetConnectionTimerTask();

    }
    
    private void internetConnectionTimerTask(){
    	mTimerTask = new TimerTask() {
    		@Override
    		public void run() {
    			mHandler.post(new Runnable() {
    				@Override
    				public void run(){
    					if(!HFCommon.isOnline(mContext)){
    						if(!mMessageShow){
    							new AlertDialog.Builder(mContext)
        						.setTitle(R.string.failed_to_connect)
        						.setMessage(R.string.check_your_internet_connection)
                        		.setNegativeButton(R.string.try_again, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mMessageShow = false;
									}
								}).show();
        						
        						mMessageShow = true;
    						}
    					}
    					else if(mTimerTask.cancel()){
    						// Cancelled before init() so later ticks, and one already posted (the
    						// task's cancel() is false then), do not repeat registration and the
    						// balancer request.
    						mTimerInternetConnectivity.cancel();
    						init();
    					}
    				}
    			});
    		}
    	};
    	
    	// The first check runs at once, and later checks follow every 1000 ms until one finds the
    	// device online.
    	mTimerInternetConnectivity.schedule(mTimerTask, 0, 1000);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// A check still running, or one already posted, would otherwise start up from a screen
    	// that is gone.
    	mTimerTask.cancel();
    	mTimerInternetConnectivity.cancel();
    }

    /**
     * Both steps return without waiting: registration may continue in an AsyncTask while the
     * balancer request is under way.
     */
    public void init() {
    	setRegistrationID();
		connectToLoadBalancer();
    }

    //------------

	@Override
	public void remoteSettingsDoneLoading() {
		// The splash is not finished here, so it stays below the lobby.
		mIntent = new Intent(mContext, HFLobbyActivity.class);
        startActivity(mIntent);
	}
	
	//------------
	
	public void connectToLoadBalancer() {
    	AsyncHttpClient client = new AsyncHttpClient();
    	// The request URL is the balancer address string followed by ":" and the port string, both
    	// from resources.
    	client.get(getString(R.string.balnacer_address) + ":" + getString(R.string.balancer_port), new AsyncHttpResponseHandler() {
    	    @Override
    	    public void onSuccess(String response) {
    	        try {
    	            JSONObject obj = new JSONObject(response);
    	            SharedPreferences.Editor editor = HFApplication.getInstance().mPrefs.edit();
    	            // "ip" and "port" are required. A missing key throws before commit, so no
    	            // values are saved, the lobby never opens and the failure is shown. "api" is
    	            // optional.
    	            editor.putString("gameserver_ip", obj.getString("ip"));
    	            editor.putInt("gameserver_port", obj.getInt("port"));
    	            // A response with an "api" object also stores that object's ip and port as
    	            // api_ip and api_port. Without it, only the game server pair is written.
    	            if (obj.has("api")) {
    	            	JSONObject apiObj = obj.getJSONObject("api");
						editor.putString("api_ip", apiObj.getString("ip"));
						editor.putInt("api_port", apiObj.getInt("port"));
    	            }
    	            editor.commit();
    	            
    	            // A null static instance means remote settings have not been loaded yet. They
    	            // are loaded with this activity as the delegate. Otherwise the lobby opens at
    	            // once.
    	            if(HFRemoteSettingsManager.instance == null){
    	            	HFRemoteSettingsManager.getInstance(mContext,mDelegate);
        	        }
        	        else{
        	        	remoteSettingsDoneLoading();
        	        }
    	        } catch (JSONException e) {
    	            e.printStackTrace();
    	            // Malformed or incomplete JSON gets the same dialog as a failed request. Its
    	            // cancel button only closes the dialog, and no retry is made from here.
    	            onFailure(e, response);
    	        }
    	    }

    	    @Override
    	    public void onFailure(Throwable error, String content) {
    	        new AlertDialog.Builder(mContext)
    	        .setTitle(R.string.failed_to_connect)
    	        .setMessage(R.string.check_your_internet_connection)
    	        .setNegativeButton(R.string.cancel_btn, null)
    	        .show();
    	    }
    	});
    }

	//------------

    
    private void setRegistrationID(){
    	 // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            mGcm = GoogleCloudMessaging.getInstance(this);
            // An empty id means none is saved or it belongs to another app version. Either way a
            // new registration starts in the background.
            mRegid = getRegistrationId(mContext);

            if (mRegid.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }
    
    private String getRegistrationId(Context context) {
        String registrationId = HFApplication.getInstance().mPrefs.getString("push_notification_token", "");
        
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
       
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = HFApplication.getInstance().mPrefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = HFApplication.getInstance().getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        
        return registrationId;
    }
    
    /**
     * Registration is a blocking network call, so it runs off the main thread. An IOException
     * stores nothing, so the next launch finds no id and tries again.
     */
    class RegisterDeviceTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String msg = "";
            try {
                // Null only if the task runs without setRegistrationID having set the client
                // first.
                if (mGcm == null) {
                    mGcm = GoogleCloudMessaging.getInstance(mContext);
                }
                mRegid = mGcm.register(HFConsts.SENDER_ID);
                msg = "Device registered, registration ID=" + mRegid;
                sendRegistrationIdToBackend();
                
                storeRegistrationId(mContext,mRegid);
            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
            }
            
            return msg;
        }

		private void sendRegistrationIdToBackend() {}
    }
    
    private void registerInBackground() {
    	new RegisterDeviceTask().execute(null,null,null);
    }
    
    private void storeRegistrationId(Context context, String regId) {
        // Saves the token together with the current version, so getRegistrationId can drop it
        // after an app update.
        int appVersion = HFApplication.getInstance().getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        // Set the regID - will not work across different versions of the app.       
        SharedPreferences.Editor editor = HFApplication.getInstance().mPrefs.edit();
        editor.putString("push_notification_token", regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
    // -----------
	//	Override method's
	// -----------
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Consumes every key press, back included, so keys cannot leave or act on the splash
        // screen.
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Checks again on each resume, such as after returning from the Play Services dialog. The
        // result is not used here, but a failing check still shows the dialog or finishes.
        checkPlayServices();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        HFApplication.getInstance().trackScreen("Splash");
    }
    
    //------------

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                // An unrecoverable result closes the splash. Both failure cases return false,
                // which makes setRegistrationID skip registration while init still contacts the
                // balancer.
                finish();
            }
            return false;
        }
        return true;
    }
}
