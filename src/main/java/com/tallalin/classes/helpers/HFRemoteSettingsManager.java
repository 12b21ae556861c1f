/*
 * Downloads game configuration from the server and exposes it through public fields: version,
 * commission, XP per hand result and per player score, the level roadmap with objectives, and the
 * ad providers with their active flags. The constructor builds the URL from the stored host and
 * port plus the app's version name, queues an asynchronous Volley GET and returns, so all fields
 * stay null or zero until the response is parsed. After a full parse the delegate's
 * remoteSettingsDoneLoading is called; a network or top-level parse failure shows a "failed to
 * connect" dialog instead. getInstance keeps one shared instance.
 */
package com.tallalin.classes.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tallalin.classes.AdCompany;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFEnumTypes;
import com.tallalin.classes.HFLevel;
import com.tallalin.classes.HFObjective;
import com.tallalin.classes.interfaces.RemoteSettingsManagerDelegates;
import com.beltarel.high5poker.R;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HFRemoteSettingsManager {

    /**
     * Created on the first getInstance call; later calls return it without fetching again and
     * ignore their arguments.
     */
    public static  HFRemoteSettingsManager instance;
    private static  String mSettingsUrl;
    /**
     * Raw server arrays read by enum ordinal; both must be assigned before loadXPConfiguration
     * runs.
     */
    private JSONArray mResultTypeXps;
    private JSONArray mPlayerScoreTypeXps;
    /**
     * May hold null entries, because parseLevelObject returns null instead of throwing and its
     * result is added either way.
     */
    public ArrayList<HFLevel> mHFLevelsList;
    public ArrayList<AdCompany> mHFAdCompanyUseList;
    public Dictionary<HFEnumTypes.HFHandEvalResultType, Integer> mHFHandEvalResultTypeXP;
    public Dictionary<HFEnumTypes.HFPlayerScore, Integer> mHFPlayerScoreTypeXP;
    public double mCommission;
    public String mVersion;

    public static HFRemoteSettingsManager getInstance(Context context,
                                                      RemoteSettingsManagerDelegates delegate){
        if (instance == null){
            instance = new HFRemoteSettingsManager(context, delegate);
        }
        return instance;
    }

    public HFRemoteSettingsManager(final Context context, final RemoteSettingsManagerDelegates delegate) {

        super();
        SharedPreferences mPrefs = context.getSharedPreferences("Initializaion", Context.MODE_PRIVATE);
        mSettingsUrl = String.format(context.getResources().getString(R.string.remote_settings),
                mPrefs.getString("api_ip",""),
                mPrefs.getInt("api_port", -1));

        RequestQueue queue = Volley.newRequestQueue(context);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                mSettingsUrl + HFApplication.getInstance().getVersionName(context), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject dataJson) {
                // A missing or mistyped top-level key aborts parsing. Fields set before it keep
                // their new values, later ones stay as they were, and the delegate is not called;
                // the failure is shown as a failed connection is.
                try {
                    mVersion = dataJson.getString("version");
                    mCommission = dataJson.getDouble("commission");

                    //XP Parsing For Game Result Types
                    mResultTypeXps = dataJson.getJSONArray("hand_map");
                    //XP for Player Score Types
                    mPlayerScoreTypeXps = dataJson.getJSONArray("score_map");
                    // Must come after both arrays above are assigned, since it indexes them.
                    loadXPConfiguration();

                    //ParsingLevelRoadMap
                    mHFLevelsList = new ArrayList<HFLevel>();
                    JSONArray levelJsonArray = dataJson.getJSONArray("level_roadmap");
                    // Each level gets its own try, so a failing element, such as an entry that is
                    // not an object, is logged and skipped while the rest still load.
                    for (int i = 0; i < levelJsonArray.length(); i++) {
                        JSONObject levelJsonObject;
                        try {
                            levelJsonObject = levelJsonArray.getJSONObject(i);
                            HFLevel level = parseLevelObject(levelJsonObject);
                            mHFLevelsList.add(level);
                        } catch (Exception e) {
                            Log.d("Error Json Parse", "error parse setting level " + i);
                        }
                    }

                    //ParsingAdCompanyList
                    mHFAdCompanyUseList = new ArrayList<>();
                    JSONArray adJsonArray = dataJson.getJSONArray("ads");
                    // As with levels, a bad ad entry, such as one missing "active", is logged and
                    // skipped without stopping the loop.
                    for (int i = 0; i < adJsonArray.length(); i++) {
                        JSONObject adObjet;
                        try {
                            adObjet = adJsonArray.getJSONObject(i);
                            AdCompany ad = new AdCompany(adObjet.getInt("id"),adObjet.getString("name"),adObjet.getBoolean("active"));
                            mHFAdCompanyUseList.add(ad);
                        } catch (Exception e) {
                            Log.d("Error Json Parse", "error parse setting level " + i);
                        }
                    }

                    // Reached only after every section has been handled, so the delegate sees all
                    // fields filled in.
                    if (delegate!=null) {
                        delegate.remoteSettingsDoneLoading();
                    }
                } catch (Exception e) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.failed_to_connect)
                            .setMessage(R.string.check_your_internet_connection)
                            .setNegativeButton(R.string.cancel_btn, null)
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.failed_to_connect)
                        .setMessage(R.string.check_your_internet_connection)
                        .setNegativeButton(R.string.cancel_btn, null)
                        .show();
            }
        });

        queue.add(jsObjRequest);
    }

    /**
     * Returns null on any failure, including a failed objective: objectiveParse returns null,
     * objective.getId() then throws, and the catch here handles it. A level without an
     * "objectives" key gets a null table rather than an empty one. Objectives sharing an id keep
     * the last one.
     */
    private HFLevel parseLevelObject(JSONObject levelJsonObject){
        HFLevel level = null;
        try {
            int completeLevelXp = levelJsonObject.getInt("complete_level_xp");
            Dictionary<Integer,HFObjective> hfObjectives = null;
            if(levelJsonObject.has("objectives")) {
                JSONArray objectivesJsonArray = levelJsonObject.getJSONArray("objectives");
                hfObjectives = new Hashtable<>();
                for (int j = 0; j < objectivesJsonArray.length(); j++) {
                    HFObjective objective = objectiveParse(objectivesJsonArray.getJSONObject(j));
                    hfObjectives.put(objective.getId(), objective);
                }
            }
            level = new HFLevel(completeLevelXp, hfObjectives);
        } catch (Exception e) {
            Log.d("Error Json Parse","error parse setting level");
        }

        return level;
    }

    /**
     * Returns null rather than a partly filled object if any of the four keys is missing or
     * mistyped.
     */
    private HFObjective objectiveParse(JSONObject objectiveJson){
        HFObjective objective = null;
        try{
            objective = new HFObjective();
            objective.setId(objectiveJson.getInt("id"));
            objective.setDescription(objectiveJson.getString("description"));
            objective.setUncompleted_image(objectiveJson.getString("uncompleted_image"));
            objective.setCompleted_image(objectiveJson.getString("completed_image"));
        }
        catch (Exception e){
            Log.d("Error Json Parse","error parse objective");
            objective = null;
        }
        return objective;
    }

    private void loadXPConfiguration(){
        loadXPForResultType();
        loadXPForPlayerScoreType();
    }

    /**
     * Takes the XP for each hand result from the array entry at that constant's ordinal, so the
     * server must list values in enum declaration order. If the array is shorter than the enum,
     * JSONException stops the loop and leaves a partial table. The exception is swallowed so the
     * rest of the response still parses.
     */
    private void loadXPForResultType(){
        try {
            mHFHandEvalResultTypeXP = new Hashtable<HFEnumTypes.HFHandEvalResultType, Integer>();
            for(HFEnumTypes.HFHandEvalResultType handEvalResutlType : HFEnumTypes.HFHandEvalResultType.values()) {
                mHFHandEvalResultTypeXP.put(handEvalResutlType, mResultTypeXps.getInt(handEvalResutlType.ordinal()));
            }
        }
        catch(JSONException e) {
        }
    }

    /**
     * Same ordinal mapping as loadXPForResultType, applied to player scores; a short array
     * likewise leaves the later scores absent.
     */
    private void loadXPForPlayerScoreType(){
        try{
            mHFPlayerScoreTypeXP = new Hashtable<HFEnumTypes.HFPlayerScore, Integer>();
            for(HFEnumTypes.HFPlayerScore playerScore : HFEnumTypes.HFPlayerScore.values()){
                mHFPlayerScoreTypeXP.put(playerScore, mPlayerScoreTypeXps.getInt(playerScore.ordinal()));
            }
        }
        catch(JSONException e){
        }
    }

    /**
     * Returns the active flag of the first ad whose name matches exactly. Returns false when
     * settings have not loaded yet or no name matches.
     */
    public boolean isAdActiveByName(String adName){
        if(mHFAdCompanyUseList != null){
            for(int i=0;i<mHFAdCompanyUseList.size();i++) {
                if (mHFAdCompanyUseList.get(i).mName.equals(adName)) {
                    return mHFAdCompanyUseList.get(i).mActive;
                }
            }

        }else{
            return false;
        }
        return false;
    }
}
