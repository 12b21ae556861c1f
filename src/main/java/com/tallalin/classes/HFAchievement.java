/*
 * A plain data holder for one achievement record. It keeps two identifiers, a title, an unreveal
 * and a reveal description, an unreveal and a reveal image reference, a current and total progress
 * pair, and a repeat flag. The constructor copies each argument straight into its public field in
 * that order.
 */
package com.tallalin.classes;

public class HFAchievement {
	public String mID;
	public String mName;
	public String mTitle;
	public String mUnrevealDescription;
	public String mRevealDescription;
	public String mUnrevealImage;
	public String mRevealImage;
	public int mTotalValue;
	public int mCurrentValue;
    public boolean mIsRepeated;

	public HFAchievement(String id,String name, String title, String unrevealDescription, String revealDescription, String unrevealImage, String revealImage, int totalValue,int currentValue,boolean isAchievementRepeated){

			mID = id;
			mName = name;
			mTitle = title;
			mUnrevealDescription = unrevealDescription;
			mRevealDescription = revealDescription;
			mUnrevealImage = unrevealImage;
			mRevealImage = revealImage;
			mTotalValue = totalValue;
			mCurrentValue = currentValue;
            mIsRepeated = isAchievementRepeated;

	}



}
