/*
 * Fetches the bonus chip amount and its waiting interval from the game server and keeps them on a
 * shared instance. The constructor builds the URL from the host and port in the "Initializaion"
 * preferences, queues an asynchronous Volley GET and returns at once, so the fields keep their
 * zero values until the response arrives. A parsed reply stores chips and time and calls the
 * delegate; a network error or bad JSON sets fallback values and the delegate is not called.
 */
package com.tallalin.classes.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tallalin.classes.interfaces.BonusSettingsDelegate;
import com.beltarel.high5poker.R;

import org.json.JSONObject;

public class HFBonusSettings {

    /**
     * Set by the first getInstance call; later calls return it and ignore the context and delegate
     * they pass.
     */
    public static HFBonusSettings instance;
    private static String mBonusSettingsUrl;
    /**
     * Index 0 holds hours and index 1 minutes; index 2 is not written here.
     */
    public int [] mTime = {0,0,0};
    public int mBonusChips = 0;
    public HFBonusSettings(final Context context, final BonusSettingsDelegate delegate) {

        super();
        SharedPreferences mPrefs = context.getSharedPreferences("Initializaion", Context.MODE_PRIVATE);
        mBonusSettingsUrl = String.format(context.getResources().getString(R.string.bonus_settings),
                mPrefs.getString("api_ip",""),
                mPrefs.getInt("api_port", -1));
        RequestQueue queue = Volley.newRequestQueue(context);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                mBonusSettingsUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject dataJson) {
                try {
                        mBonusChips = dataJson.getInt("bonus");
                        // The server sends a single minute count: 95 minutes gives mTime = {1, 35,
                        // 0}.
                        int totalMinutes = dataJson.getInt("time");
                        mTime [0] = totalMinutes/60;
                        mTime[1] = totalMinutes%60;

                        if (delegate != null) {
                            delegate.onGetBonusSettingsDoneLoading();
                        }
                } catch (Exception e) {
                    setDefaultSettings();
                }
            }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setDefaultSettings();
            }
        });

        queue.add(jsObjRequest);
    }

    public static HFBonusSettings getInstance(Context context,
                                              BonusSettingsDelegate delegate) {
        if (instance == null) {
            instance = new HFBonusSettings(context, delegate);
        }
        return instance;
    }

    /**
     * Only hours and chips are set, so with mTime[1] still at its zero default the interval reads
     * 5 hours 0 minutes and the bonus 1000 chips.
     */
    private void setDefaultSettings(){
        mTime[0] = 5;
        mBonusChips = 1000;
    }
}
