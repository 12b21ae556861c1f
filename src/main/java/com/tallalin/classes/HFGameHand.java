/*
 * Tracks five hands of up to five cards each, filled row by row. addCard counts placements and
 * advances mLineIndex after every fifth card. checkForLineAvailable lets a hand take a card only
 * while its size equals the current row. handNum is 1-based throughout, so 0 or 6 throws.
 */
package com.tallalin.classes;

import java.util.ArrayList;
import java.util.List;

public class HFGameHand {

	public List<HFHand> mHighFiveHand = new ArrayList<HFHand>(5);
	public int mCardsInLineCounter = 5;
	public int mLineIndex  = 0;
	public HFGameHand(){
		
		for (int i=0; i < 5; i++)
		{
			 HFHand singleHand = new HFHand();
			 mHighFiveHand.add(singleHand);
		}
	}
	
	/**
	 * Does no limit check itself. After five calls, mLineIndex goes from 0 to 1 and the counter
	 * resets to 5.
	 */
	public void addCard(HFCard card , int handNum){
		
		mHighFiveHand.get(handNum-1).cards.add(card);
		mCardsInLineCounter--;
		if(mCardsInLineCounter == 0){
			
			mLineIndex++;
			mCardsInLineCounter = 5;
		}
	}
	
	/**
	 * True while the hand holds fewer than five cards.
	 */
	public Boolean canAddCardToHand(int handNum){
		
		return mHighFiveHand.get(handNum-1).cards.size() < 5;
	}
	
	public int cardNumberInHand(int handNum){
		
		return mHighFiveHand.get(handNum-1).cards.size();
	}
	
	/**
	 * In row 1, a hand holding one card is available, while a hand holding two has already filled
	 * that row.
	 */
	public Boolean checkForLineAvailable(int handNum){
		
		int currentCardsInHand = mHighFiveHand.get(handNum-1).cards.size();
		
		return (currentCardsInHand == mLineIndex) ? true : false;
		
	}
	
	/**
	 * 25 is five hands of five cards each.
	 */
	public Boolean gameOver(){
		
		
		int total = 0;
		for(HFHand hand : mHighFiveHand){
			
			total+=hand.cards.size();
			
		}
		
		return total == 25;
	}
	
	public int totalCards(){
		
		int total = 0;
		for(HFHand hand : mHighFiveHand){
			
			total+=hand.cards.size();
			
		}
		return total;
		
	}
}
