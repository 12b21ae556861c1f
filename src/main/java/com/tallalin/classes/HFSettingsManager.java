/*
 * Keeps the app's on/off choices for vibration, music, effects, three push notification kinds and
 * two booster options in one shared instance. getInstance builds it with defaults, then
 * loadConfiguration replaces them from HFApplication's SharedPreferences. Each setter updates one
 * field and then calls saveConfiguration, which writes all eight values back, so memory and
 * storage stay in step. The music setter also starts or pauses sound through HFApplication and
 * SoundEngine.
 */
package com.tallalin.classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallalin.sound.SoundEngine;

public class HFSettingsManager
{

    /**
     * Preference keys; stored values are found only by these exact strings, so renaming one makes
     * its setting fall back to the default.
     */
    private static String SETTINGS_VIBRATE = "SETTINGS_VIBRATE";
    private static String SETTINGS_MUSIC = "SETTINGS_MUSIC";
    private static String SETTINGS_EFFECTS = "SETTINGS_EFFECTS";

    private static String NOTIFICATION_DAILY_BONUS = "NOTIFICATION_DAILY_BONUS";
    private static String NOTIFICATION_GAME_INVITES = "NOTIFICATION_GAME_INVITES";
    private static String NOTIFICATION_NEWS = "NOTIFICATION_NEWS";

    private static String BOOSTER_HIGHLIGHTED = "BOOSTER_HIGHLIGHTED";
    private static String BOOSTER_PROBABILITY = "BOOSTER_PROBABILITY";

    private Context mContext;

    /**
     * Single shared instance, created on the first getInstance call and kept in this static field
     * afterwards.
     */
    private static HFSettingsManager instance = null;

    //on/off
    private Boolean mSettingsVibrateOn;
    private Boolean mSettingsEffectsOn;
    private Boolean mSettingsMusicOn;

    //Notifications
    private Boolean mPushNotificationsDailyBouns;
    private Boolean mPushNotificationsGameInvites;
    private Boolean mPushNotificationsNews;

    //Boosters
    private Boolean mBoosterHighLighted;
    private Boolean mBoosterProbability;

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument. HFApplication.getInstance().mPrefs must already be set, because loading
     * reads it rather than the context.
     */
    public static HFSettingsManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new HFSettingsManager(context);
            // Runs after the constructor so stored values overwrite the defaults; a missing key
            // yields the same default through getBoolean's fallback.
            instance.loadConfiguration();
        }
        return instance;
    }

    public void setSettingsVibrateOn(boolean isVibrateOn)
    {
        mSettingsVibrateOn = isVibrateOn;
        saveConfiguration();
    }

    /**
     * Turning music on hands playback to HFApplication.bgMusicClicked; turning it off pauses
     * SoundEngine directly. Saving happens after either path.
     */
    public void setSettingsMusicOn(boolean isMusicOn)
    {
        mSettingsMusicOn = isMusicOn;
        if(isMusicOn)
            HFApplication.getInstance().bgMusicClicked(mContext);
        else {
            SoundEngine.sharedEngine().pauseSound();
            // stopped: Music ON plays it again, and the background pause and resume leave it off
            HFApplication.getInstance().isSoundPlaying = false;
        }
        saveConfiguration();
    }

    public void setSettingsEffectsOn(boolean isEffectsOn)
    {
        mSettingsEffectsOn = isEffectsOn;
        saveConfiguration();
    }

    public void setBoosterHighlighted(boolean isBoosterOn)
    {
        mBoosterHighLighted = isBoosterOn;
        saveConfiguration();
    }

    public void setBoosterProbability(boolean isBoosterOn)
    {
        mBoosterProbability = isBoosterOn;
        saveConfiguration();
    }

    /**
     * Getters unbox the Boolean fields; none is null because the constructor and loadConfiguration
     * each assign all eight.
     */
    public boolean getIsPushNotificationsDailyBouns()
    {
        return mPushNotificationsDailyBouns;
    }

    public boolean getIsPushNotificationsGameInvites()
    {
        return mPushNotificationsGameInvites;
    }

    public boolean getIsPushNotificationsNews()
    {
        return mPushNotificationsNews;
    }

    public boolean getIsSettingsVibrateOn()
    {
        return mSettingsVibrateOn;
    }

    public boolean getIsSettingsMusicOn()
    {
        return mSettingsMusicOn;
    }

    public boolean getIsSettingsEffectsOn()
    {
        return mSettingsEffectsOn;
    }

    public boolean getIsBoosterHighlighted()
    {
        return mBoosterHighLighted;
    }

    public boolean getIsBoosterProbability()
    {
        return mBoosterProbability;
    }

    public void setPushNotificationsDailyBouns(boolean isNotificationDailyBouns)
    {
        mPushNotificationsDailyBouns = isNotificationDailyBouns;
        saveConfiguration();
    }

    public void setPushNotificationsGameInvites(boolean isNotificationGameInvites)
    {
        mPushNotificationsGameInvites = isNotificationGameInvites;
        saveConfiguration();
    }

    public void setPushNotificationsNews(boolean isNotificationsNews)
    {
        mPushNotificationsNews = isNotificationsNews;
        saveConfiguration();
    }

    /**
     * Defaults here match loadConfiguration's fallbacks, everything on except booster probability,
     * so a fresh install reads the same either way.
     */
    private HFSettingsManager(Context context)
    {
        mContext = context;

        //on/off
        mSettingsVibrateOn = true;
        mSettingsEffectsOn = true;
        mSettingsMusicOn = true;

        //Notifications
        mPushNotificationsDailyBouns = true;
        mPushNotificationsGameInvites = true;
        mPushNotificationsNews = true;

        //Boosters
        mBoosterHighLighted = true;
        mBoosterProbability = false;
    }

    public void saveConfiguration()
    {
        // Writes all eight values on every call, not just the one that changed, using the
        // preferences held by HFApplication rather than mContext.
        SharedPreferences.Editor editor = HFApplication.getInstance().mPrefs.edit();
        //on/off
        editor.putBoolean(SETTINGS_VIBRATE, mSettingsVibrateOn);
        editor.putBoolean(SETTINGS_MUSIC, mSettingsMusicOn);
        editor.putBoolean(SETTINGS_EFFECTS, mSettingsEffectsOn);

        //Notificiations
        editor.putBoolean(NOTIFICATION_DAILY_BONUS, mPushNotificationsDailyBouns);
        editor.putBoolean(NOTIFICATION_GAME_INVITES, mPushNotificationsGameInvites);
        editor.putBoolean(NOTIFICATION_NEWS, mPushNotificationsNews);

        //Boosters
        editor.putBoolean(BOOSTER_HIGHLIGHTED, mBoosterHighLighted);
        editor.putBoolean(BOOSTER_PROBABILITY, mBoosterProbability);

        // commit writes synchronously on the calling thread, so each setter call blocks until
        // storage is updated.
        editor.commit();
    }

    /**
     * Loads the configuration from the shared preferences and sets the values of game configuration.
     */
    public void loadConfiguration()
    {
        //on/off
        mSettingsVibrateOn = HFApplication.getInstance().mPrefs.getBoolean(SETTINGS_VIBRATE,true);
        mSettingsMusicOn = HFApplication.getInstance().mPrefs.getBoolean(SETTINGS_MUSIC,true);
        mSettingsEffectsOn = HFApplication.getInstance().mPrefs.getBoolean(SETTINGS_EFFECTS,true);

        //Notificiations
        mPushNotificationsDailyBouns = HFApplication.getInstance().mPrefs.getBoolean(NOTIFICATION_DAILY_BONUS,true);
        mPushNotificationsGameInvites = HFApplication.getInstance().mPrefs.getBoolean(NOTIFICATION_GAME_INVITES,true);
        mPushNotificationsNews = HFApplication.getInstance().mPrefs.getBoolean(NOTIFICATION_NEWS,true);

        //Boosters
        mBoosterHighLighted = HFApplication.getInstance().mPrefs.getBoolean(BOOSTER_HIGHLIGHTED,true);
        // Booster probability is the one setting whose fallback is false.
        mBoosterProbability = HFApplication.getInstance().mPrefs.getBoolean(BOOSTER_PROBABILITY,false);
    }
}
