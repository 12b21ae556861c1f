/*
 * Holds a user's id, name, picture, money and type in public mutable fields; the constructor takes
 * picture before money, unlike the field order.
 */
package com.tallalin.classes;

public class HFLeaderUser
{
    public String mUID;
    public String mName;
    public int mMoney;
    public String mPic;
    public HFEnumTypes.HFUserType mType;

    public HFLeaderUser(String uid, String name, String pic, int money, HFEnumTypes.HFUserType type)
    {
        mUID = uid;
        mName = name;
        mMoney = money;
        mType = type;
        mPic = pic;
    }
}
