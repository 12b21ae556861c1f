/*
 * Pairs a level's completion XP with integer-keyed objectives; the constructor keeps the caller's
 * dictionary object itself, so later changes to it show here.
 */
package com.tallalin.classes;

import java.util.Dictionary;

public class HFLevel
{
    public int mCompleteLevelXp;

    public Dictionary<Integer, HFObjective> mObjectives;

    public HFLevel(int completeLevelXp, Dictionary<Integer, HFObjective> objectives)
    {
        mCompleteLevelXp = completeLevelXp;
        mObjectives = objectives;
    }
}
