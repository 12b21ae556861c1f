/*
 * Holds a user's tokens, identity and friend list. updateFriends merges a JSON array of friends
 * into mFriends by uid, using isFriendExist to find entries already present.
 */
package com.tallalin.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HFUser
{
    public String mToken;
    public HFEnumTypes.HFUserType mType;
    public String mUID;
    public String mName;
    public ArrayList<HFFriendObject> mFriends;
    public String mPic;
    public String mGcmToken;

    public HFUser(String token, HFEnumTypes.HFUserType type, String uid, String name, String pic)
    {
        mToken = token;
        mType = type;
        mUID = uid;
        mName = name;
        mFriends = new ArrayList<HFFriendObject>();
        mPic = pic;
    }

    public void updateFriends(JSONArray friendsList)
    {
        try {
            for (int i = 0; i < friendsList.length(); i++)
            {
                JSONObject friendDict = friendsList.getJSONObject(i);

                // Defaults apply when the statistics object is empty: money 0, xp 0, level 1.
                int money = 0;
                int level = 1;
                int xp = 0;

                // A missing statistics key throws JSONException, which ends the whole loop;
                // friends already processed stay added.
                JSONObject statistics = friendDict.getJSONObject("statistics");
                if(statistics.length() > 0)
                {
                    money = statistics.getInt("money");
                    xp = statistics.getInt("xp");
                    level = statistics.getInt("level");
                }

                // status is an index into HFPlayerStatus.values(), so its numbering must follow
                // the enum's declaration order.
                HFFriendObject f = new HFFriendObject(friendDict.getString("uid"), friendDict.getString("name"), HFEnumTypes.HFPlayerStatus.values()[friendDict.getInt("status")], money, xp, level);
                HFFriendObject exist = isFriendExist(f.mUID);
                // New uids are appended; for an existing friend only the status is refreshed, and
                // the money, xp and level read above are dropped.
                if (exist == null)
                    mFriends.add(f);
                else
                    exist.mStatus = f.mStatus;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public HFFriendObject isFriendExist(String uid)
    {
        // Linear scan returning the first friend with an equal uid, or null when none matches.
        for(int index = 0; index < mFriends.size(); index++)
        {
            HFFriendObject object = mFriends.get(index);
            if(object.mUID.equals(uid)) return object;
        }
        return null;
    }

    @Override
    public String toString()
    {
        return   "token: " + mToken + "\n"
                + "type:" + mType + " "
                + "UID:" + mUID + "\n"
                + " name:" + mName + "\n"
                + " friends:" + mFriends.toString() + "\n"
                + " picture:" + mPic;
    }
}
