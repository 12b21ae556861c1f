/*
 * An Application subclass that holds process-wide state for the app's activities. onCreate stores
 * itself in a static field, gets the analytics tracker and calls init. init opens the preferences
 * file, restores any saved bonus time, creates the connectivity receiver and configures the shared
 * image loader. The bonus timer moves between three places: stopBonusTimer writes mClockCounter's
 * time left and mBonusChips to preferences, and resumeBonusTimer reads them back into mBonusTime
 * and restarts the counter. Three flags gate the sound engine so that play, pause and resume each
 * act only once. Other helpers inflate popups, open dialogs, fetch bitmaps and derive device and
 * version identifiers.
 */
package com.tallalin.classes;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tallalin.classes.helpers.ConnectivityReceiver;
import com.tallalin.classes.helpers.HFBonusSettings;
import com.tallalin.classes.popup.HFInAppPopup;
import com.tallalin.classes.popup.HFSearchOpponentPopup;
import com.tallalin.high5poker.HFActivity;
import com.tallalin.high5poker.HFClockCounter;
import com.tallalin.high5poker.HFLobbyActivity;
import com.tallalin.sound.SoundEngine;
import com.beltarel.high5poker.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.testflightapp.lib.TestFlight;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HFApplication extends Application {
    private static final String TAG = "HighFive Bonus";
    public static final String HFFlipCardDone = "HFFlipCardDone";
	public Boolean isOnGameActivity = false;

    public HFClockCounter mClockCounter;
    public int[] mBonusTime;
    public int mBonusChips;

    /**
     * These are the music flags. isSoundPlaying is set once music starts and is never cleared in
     * this class. isSoundPaused tracks whether playback is paused. isResumeSound records whether
     * the latest pausePlayingMusic call was the one that paused it.
     */
    public boolean isSoundPlaying = false;
    public boolean isSoundPaused = false;
    public boolean isResumeSound = false;

    public boolean mIsPopupshow = false;
    public HFSearchOpponentPopup mSearchOpponentPopup;
    public HFInAppPopup mInAppPopup;
    public HFBonusSettings mHFBonusSettings;

    private String mDeviceFamily;
	public SharedPreferences mPrefs;
    /**
     * Set in onCreate, so the no-argument getInstance returns null before that.
     */
    private static HFApplication instance = null;

    public boolean mIsLoginFacebook = false;
    public HFActivity mCurrentApplicationActivity;
    public ConnectivityReceiver mConnectivityReceiver;
    public List<String> mAdditionalSkuList = new ArrayList<String>();
    public ArrayList<String> mTransactionPayloads;
    public EasyTracker mEasyTracker;
    public boolean mIsApplicationOnBackground = false;

    public boolean mServerDisconnectedWhenUserOnBackground = false;
    public boolean mConnectionLost;


	@Override
	public void onCreate() {
		super.onCreate();
		TestFlight.takeOff(this, "YOUR_TESTFLIGHT_APP_TOKEN");

        // This must come before init, because setClockCounter reads mPrefs through getInstance(),
        // and with instance still null that read would throw.
        instance = this;
        mEasyTracker = EasyTracker.getInstance(this);
		init();
	}



    /**
     * Casts the application context, so it works from any Context and does not depend on the
     * static field having been set.
     */
    public static HFApplication getInstance(Context ctx) {
        return (HFApplication) ctx.getApplicationContext();
    }

    public static HFApplication getInstance() {
        return instance;
    }


    public void init(){


        // Opened before setClockCounter, which reads BONUS_TIME from this file.
        mPrefs = getSharedPreferences(HFConsts.INITIALIZAION,MODE_PRIVATE);

        setClockCounter();
        mConnectivityReceiver = new ConnectivityReceiver(getApplicationContext());

        //image loader configuration.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();

        // Caps images kept in the memory cache at 480 by 800 pixels. The default options also
        // cache on disc and reset the target view before each load.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCacheExtraOptions(480, 800)
                .build();
        // Must run before any ImageLoader display call elsewhere in the app.
        ImageLoader.getInstance().init(config);

    }


    public String getDeviceFamily(Context context){

        // Computed on the first call and cached, so a later call with a different context returns
        // the first answer.
        if(mDeviceFamily == null || mDeviceFamily.isEmpty())
            if(isTablet(context))
                mDeviceFamily = "Tablet";
            else
                mDeviceFamily = "Mobile";

        return mDeviceFamily;
    }

    /**
     * Masks out the screen size bits and counts large and extra-large screens as tablets, while
     * small and normal screens count as mobile.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public String getVersionName(Context context){

        // This fallback is returned unchanged if the package lookup throws, since any exception
        // there is swallowed.
        String versionName = "3.1";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e) {
        }

        return versionName;
    }

    /**
     * Inflated with no parent, so the root's layout parameters only apply once the caller adds the
     * view. The layout's root must be a RelativeLayout or the cast throws.
     */
    public RelativeLayout getSettingsPopup(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( LAYOUT_INFLATER_SERVICE);
        return (RelativeLayout) inflater.inflate(R.layout.settings_popup, null);
    }

    public RelativeLayout getRematchPopup(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( LAYOUT_INFLATER_SERVICE);
        return (RelativeLayout) inflater.inflate(R.layout.rematch_popup, null);
    }

    public RelativeLayout getProfilePopup(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( LAYOUT_INFLATER_SERVICE);
        return (RelativeLayout) inflater.inflate(R.layout.profile_popup, null);
    }

    public LinearLayout getChatPopup(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( LAYOUT_INFLATER_SERVICE);
        return (LinearLayout) inflater.inflate(R.layout.chat_popup, null);
    }

    /**
     * Each call builds a new dialog and overwrites mInAppPopup, and an earlier dialog is not
     * dismissed here.
     */
    public void openBuyChipsDialog(HFLobbyActivity activity){
            mInAppPopup = new HFInAppPopup(activity, R.style.dialog_theme);
            mInAppPopup.show();
    }


    public void openSearchOpponentDialog(HFActivity activity){
        mSearchOpponentPopup = new HFSearchOpponentPopup(activity, R.style.search_dialog_theme);
        mSearchOpponentPopup.show();
    }

    /**
     * A blocking download that opens the connection, decodes the stream and then disconnects in
     * finally. It returns null on IOException, and decodeStream also yields null for data it
     * cannot decode. Android rejects network I/O on the main thread, so call it from a background
     * thread.
     */
    public Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream and releases the connection.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The flag keeps repeated calls from starting the track again while it stays true.
     */
    public void bgMusicClicked(Context mContext){

        if(!isSoundPlaying){
            SoundEngine.sharedEngine().playSound(mContext, R.raw.bgmusic, true);
            isSoundPlaying = true;
        }
    }

    /**
     * Pauses only if music is playing and not already paused, and sets isResumeSound to record
     * that this call did the pausing. Otherwise isResumeSound is cleared, so a following
     * resumePlayingSound leaves music paused by another path alone.
     */
    public void pausePlayingMusic() {
        if(isSoundPlaying && !isSoundPaused) {
            SoundEngine.sharedEngine().pauseSound();
            isSoundPaused = true;
            isResumeSound = true;
        }
        else
            isResumeSound = false;

    }

    /**
     * Resumes only when music is playing, is paused, and the latest pausePlayingMusic call did the
     * pausing. isResumeSound stays set here until the next pause call.
     */
    public void resumePlayingSound(){
        if(isSoundPlaying && isSoundPaused) {
            if(isResumeSound) {
                SoundEngine.sharedEngine().resumeSound();
                isSoundPaused = false;
            }
        }
    }

    /**
     * Tries ANDROID_ID first, then Build.SERIAL if that is null or empty, then "nouid_" plus the
     * model name. The result is cut to 25 characters, so a 30-character id keeps only its first
     * 25.
     */
    public static String getUniqueDeviceID(Application app){

        String deviceid = null;
        ContentResolver contentResolver = app.getContentResolver();
        deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        if(deviceid == null || deviceid.length() == 0){
            deviceid = Build.SERIAL;
        }
        if(deviceid == null || deviceid.length() == 0){
            deviceid = "nouid_"+Build.MODEL;
        }

        if (deviceid != null && deviceid.length() > 25) {
            deviceid = deviceid.substring(0, 25);
        }

        return deviceid;

    }

    /**
     * Stores the chips as an int and the first three timeLeft values as JSON. The lenient parser
     * accepts the unquoted key, and toString rewrites it strictly, e.g. {"time":[4,59,30]}. Any
     * exception, including a timeLeft shorter than three, is swallowed before commit, so nothing
     * is saved.
     */
    public void setPrefsWithNewBonusTime(int[] timeLeft,int chips) {
        try {
            SharedPreferences.Editor ed = getInstance().mPrefs.edit();
            ed.putInt(HFConsts.BONUS_CHIPS, chips);

            String param =  String.format("{ time : [%s,%s,%s] }",timeLeft[0],timeLeft[1],timeLeft[2]);
            JSONObject parameters = new JSONObject(param);
            ed.putString(HFConsts.BONUS_TIME,parameters.toString());
            ed.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds mBonusTime from the saved JSON only if BONUS_TIME exists, and otherwise mBonusTime
     * keeps its previous value. A fresh three-element array is allocated first, so after a parse
     * error any entries not yet read stay 0 and the error is only logged.
     */
    private void setClockCounter(){

        if(getInstance().mPrefs.contains(HFConsts.BONUS_TIME)){

            getInstance().mBonusTime = new int[3];

            String bonusJsonObjectString =  getInstance().mPrefs.getString(HFConsts.BONUS_TIME, "");
            if(!bonusJsonObjectString.equals("")){
                try {
                    JSONObject bonusObject = new JSONObject(bonusJsonObjectString);
                    JSONArray timeLeftArray = bonusObject.getJSONArray("time");

                    for(int i=0;i<3;i++){
                        getInstance().mBonusTime[i] = timeLeftArray.getInt(i);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Error parse bonus time shared prefs, set bonus default 5 hours");

                }
            }

        }

    }

    /**
     * Does nothing until mClockCounter is set. It reloads the saved time before restarting, so it
     * expects BONUS_TIME to have been written, for example by stopBonusTimer, or mBonusTime to be
     * set already.
     */
    public void resumeBonusTimer() {
        if(getInstance().mClockCounter != null){
            setClockCounter();
            getInstance().mClockCounter.restart(getInstance().mBonusTime[0],getInstance().mBonusTime[1],getInstance().mBonusTime[2]);
        }
    }

    /**
     * Reads and saves the time left while the counter is still running, then stops it.
     * mClockCounter must be non-null.
     */
    public void stopBonusTimer(){
        setPrefsWithNewBonusTime(getInstance().mClockCounter.getTimeLeft(),getInstance().mBonusChips);
        getInstance().mClockCounter.stop();
    }

	/**
	 * Looking up the app's own package is not expected to fail, so the checked exception is
	 * rethrown as an unchecked one.
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

    /**
     * Sets the screen name on the tracker first, so the app-view hit sent next carries it.
     */
    public void trackScreen(String tackingName) {
        getInstance().mEasyTracker.set(Fields.SCREEN_NAME, tackingName);
        getInstance().mEasyTracker.send(MapBuilder.createAppView().build());
    }

    public void setActiveActivity(HFActivity activity) {
        mCurrentApplicationActivity = activity;
    }

}
