/*
 * A holder for the dealt cards and the turn number, both set by the constructor. The remaining
 * public fields keep their defaults until assigned.
 */
package com.tallalin.classes;

import java.util.ArrayList;

public class HFBoard {

    public int mPrevHand;
    public HFCard mNextCard;
	public ArrayList<HFCard> mDealCards;
    public ArrayList<Integer> mResults;
	public int mPlayerTurn;
    public HFCard mPrevCard;
    public String mTurnUID;
	
	public HFBoard(ArrayList<HFCard> dealCards , int playerTurn){
		
		this.mDealCards = dealCards;
		this.mPlayerTurn = playerTurn;
		
	}
}
