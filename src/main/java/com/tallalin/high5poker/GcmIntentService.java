/*
 * Handles Google Cloud Messaging push intents on a background worker and turns each regular
 * message into a status-bar notification that opens HFSplashActivity. runIntentInService takes a
 * wake lock and redirects an intent to this service. onHandleIntent checks the message type, calls
 * sendNotification for a regular message, then completes the wakeful intent. sendNotification
 * keeps a running counter in the application's shared preferences through getPrefInt and
 * setPrefInt and hands it to the activity as an extra.
 */
package com.tallalin.high5poker;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tallalin.WakeLocker;
import com.tallalin.classes.HFApplication;
import com.beltarel.high5poker.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService{
	
    /**
     * Key of the running push counter in the shared application preferences.
     */
    private static final String PREF_NOTIFICATION_ID = "notificationID";
	private static final Object LOCK = GcmIntentService.class;
	/**
	 * Every push notification is posted under this fixed id, so a new one replaces the one already
	 * shown.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    static final String TAG = "GCMDemo";
    private Context mContext;
    
    /**
     * Read when the service object is constructed, so HFApplication's instance and its mPrefs must
     * already exist by then.
     */
    private HFApplication mHFApplication = HFApplication.getInstance();
    private SharedPreferences mPrefs = mHFApplication.mPrefs;
    private static PowerManager.WakeLock sWakeLock;

    public GcmIntentService(){
        super("MyServerOrWhatever");
    }
    // Starts the service while holding a wake lock.
    static void runIntentInService(Context context, Intent intent) {
        // The lock is taken before startService so the device stays awake until the service
        // receives the intent.
        WakeLocker.acquire(context);
        // Overwrites the intent's component, so whatever target it had, it is delivered to this
        // service.
        intent.setClassName(context, GcmIntentService.class.getName());
        context.startService(intent); 
    }
    @Override
    public final void onHandleIntent(Intent intent)
    {
         Bundle extras = intent.getExtras();
         GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
         String messageType = gcm.getMessageType(intent);

         // Only an intent with extras is examined; send-error and deleted types are accepted but
         // post nothing.
         if (!extras.isEmpty())
         {  // has effect of unparcelling Bundle
      	  if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
      		  {
      		  }
      	  else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
      		  {
      		  }
      	  else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
      		  {
      		  	  sendNotification(intent);
      		  }
         }
         // Called for every intent, whether or not a notification was posted, once the work above
         // has finished.
         GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void handleRegistration(Intent intent) {
        String registration = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");

        SharedPreferences.Editor editor = mPrefs.edit();
        if (registration != null) {
            // Save the registration token to SharedPreferences.
            editor.putString("push_notification_token", registration);
        }
        if (unregistered != null) {
        	// remove the registration token from SharedPreferences.
            editor.putString("push_notification_token", "");
        }
        editor.commit();

        if (error != null) {
        	if ("SERVICE_NOT_AVAILABLE".equals(error))
        	{
        	}           	

        }
     }
    /**
     * commit writes synchronously, so the stored value is in place before the notification is
     * built.
     */
    public void setPrefInt(String key, int value)
    {
    	SharedPreferences.Editor  editor = mPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * A key never written reads as 0, so the first push gets counter value 1.
     */
    public int getPrefInt(String key)
    {
		return mPrefs.getInt(key, 0);
    }
    
    private void handleMessage(Intent intent) {
       try
       {
	        Log.d("Push handle Messege", "start");
	        String message = intent.getStringExtra("message");
	        String ns = Context.NOTIFICATION_SERVICE;
	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	        CharSequence tickerText = message; //message displayed in system tick 
	        int icon = R.drawable.icon;
	        CharSequence contentTitle = "High5Poker"; //title of the notification app
	        int notificationID = getPrefInt("notificationID") + 1;
	             
	        Intent notificationIntent = new Intent(this, HFSplashActivity.class);
	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK); 
	        notificationIntent.putExtra("IsOpenNotifications", true);   
	        notificationIntent.putExtra("NotificationID", notificationID); 
	        setPrefInt("notificationID", notificationID);
	             
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        Notification notification;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	
	        	   notification = new Notification.Builder(mContext)
	          .setContentTitle(contentTitle)
	          .setContentText(tickerText)
	          .setSmallIcon(icon)
	          .setContentIntent(contentIntent)
	          .build(); 
	      } 
	      else {
	                //API 10 and below
	    	   long when = System.currentTimeMillis();
	    	   notification = new Notification(icon, tickerText,when);
		       notification.defaults = Notification.DEFAULT_ALL;
		       notification.setLatestEventInfo(mContext, contentTitle, tickerText, contentIntent);
	       }
		       mNotificationManager.notify(notificationID, notification);
		       Log.d("Push handle Messege", "notification sent. Finish");
       }
       catch(Exception ex)
       {
    	   Log.e("Notification Error", "MyIntentService handleMessage error");
       }
    }
    // for push notifications
    private void sendNotification(Intent intent) {
    	Log.d("Push handle Messege", "start");
        // The notification text comes from the push's message extra, while the title is fixed.
        String message = intent.getStringExtra("message");
        
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Trace: the first push reads 0 and stores 1, the next reads 1 and stores 2; the count
        // keeps rising across service restarts because it lives in preferences.
        int notificationID = getPrefInt(PREF_NOTIFICATION_ID) + 1;
        
    	Intent notificationIntent = new Intent(this, HFSplashActivity.class);
   	    // NEW_TASK is required to start an activity from a non-activity context; together with
   	    // MULTIPLE_TASK the activity may open in a fresh task each time.
   	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK); 
   	    notificationIntent.putExtra("IsOpenNotifications", true);   
   	    notificationIntent.putExtra("NotificationID", notificationID); // this is just a field that we can add, just to identify the notification
   	   
   	    setPrefInt(PREF_NOTIFICATION_ID, notificationID);
   	    
		// Intent equality ignores extras, so a still-existing PendingIntent is reused; the update
		// flag gives it this push's NotificationID extra.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.icon)
	        .setContentTitle("High5Poker")
	        .setContentText(message);
		       
		mBuilder.setContentIntent(contentIntent);
		// The counter travels only in the intent extra; the posted id stays NOTIFICATION_ID, so
		// this method keeps at most one of its notifications on screen.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
