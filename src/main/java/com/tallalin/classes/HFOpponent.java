/*
 * Groups another player's user and statistics with a game hand and an achievement list, both
 * created fresh and empty by the constructor.
 */
package com.tallalin.classes;

import java.util.ArrayList;

public class HFOpponent
{
    public HFUser mUser;
    public HFStatistics mStatistics;

    public HFGameHand mGameHand;

    public ArrayList<HFAchievement> mAchievements;

    public HFOpponent(HFUser user, HFStatistics statistics)
    {
        mAchievements = new ArrayList<HFAchievement>();
        mUser = user;
        mStatistics = statistics;
        mGameHand = new HFGameHand();
    }
}
