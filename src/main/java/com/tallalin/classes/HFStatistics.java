/*
 * Tracks a player's money, win and loss counts, level, XP and other counters; game results go
 * through deposit and withdraw, and toJson exports part of it.
 */
package com.tallalin.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class HFStatistics
{
    public int mMoney;
    public int mPosition;
    public int mWin;
    public int mLose;
    public int mHigh5;
    public int mLevel;
    public int mNextXp;
    public int mXp;
    public int mGolds;

    public HFStatistics(int money, int position, int win, int lose, int high5, int level, int nextLevelXp, int xp, int golds)
    {
        mMoney = money;
        mPosition = position;
        mWin = win;
        mLose = lose;
        mHigh5 = high5;
        mLevel = level;
        mNextXp = nextLevelXp;
        mXp = xp;
        mGolds = golds;
    }

    /**
     * A deposit also counts a win, as withdraw counts a loss; canBet is the only balance check,
     * and withdraw itself lets mMoney go below zero.
     */
    public void deposit(int amount)
    {
        mMoney += amount;
        mWin++;
    }

    /**
     * Caps XP at mNextXp: with mXp 90, mNextXp 100 and amount 30, 120 exceeds 100, so mXp becomes
     * 100. Reaching the cap does not call levelUp.
     */
    public void depositXP(int amount)
    {
        if(mNextXp >= (mXp + amount))
            mXp += amount;
        else
            mXp = mNextXp;
    }

    public void withdraw(int amount)
    {
        mMoney -= amount;
        mLose++;
    }

    public void levelUp()
    {
        mLevel++;
    }

    public Boolean canBet(int amount)
    {
        return amount <= mMoney;
    }

    @Override
    public String toString()
    {
        return String.format("money:%d\n position:%d\n win:%d\n lose:%d\n high5:%d",
                mMoney, mPosition, mWin, mLose, mHigh5);
    }

    /**
     * Exports only money, win, lose and the high5 counter, the last under key "fo"; level, XP,
     * position and golds are left out.
     */
    public JSONObject toJson()
    {
        JSONObject dict = new JSONObject();
        try {
            dict.put("money", mMoney);
            dict.put("win", mWin);
            dict.put("lose", mLose);
            dict.put("fo", mHigh5);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dict;
    }
}
