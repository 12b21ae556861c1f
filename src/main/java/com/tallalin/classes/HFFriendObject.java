/*
 * A snapshot of another player's uid, name, status, money, xp and level, plus a picture link that
 * HFCommon.fbImageUrl builds from the uid.
 */
package com.tallalin.classes;

import com.tallalin.classes.HFEnumTypes.HFPlayerStatus;
import com.tallalin.classes.helpers.HFCommon;

public class HFFriendObject {

	public String mUID;
	public int mXp;
	public int mMoney;
	public int mLevel;
	public String mName;
	public String mPic;
	public HFPlayerStatus mStatus;
	public HFFriendObject(String uid,String name,HFPlayerStatus status,int money,int xp,int level){
		
		mUID = uid;
		mName = name;
		mStatus = status;
		mMoney = money;
		mXp = xp;
		mLevel = level;
		// A name equal to "guest" in any case gets a null picture, and a null name throws here.
		mPic = (mName.equalsIgnoreCase("guest") ? null : HFCommon.fbImageUrl(mUID));
	}
	
	/**
	 * mStatus must be non-null, or toString throws.
	 */
	@Override
	public String toString(){
		
		return String.format("UID:%s\n name:%s\n status:%s\n pic:%s",mUID,mName,mStatus.toString(),mPic);
	}
}
