/*
 * Classifies a list of cards into a poker hand category and breaks ties between two classified
 * hands. evaluateHand counts cards per rank ordinal and per suit ordinal, then reorders the shared
 * card list. It then calls the evaluate methods from Royal down to High Card and keeps the first
 * result whose description is non-empty. Each evaluate method returns a result of its own type
 * even when nothing matches, and signals the miss only through an empty description. The static
 * tie methods read the rank counts that evaluateHand stores on each result, scan from index 12
 * down to 0, and return 1 or 2 for the winning player, with 1 as the default.
 */
package com.tallalin.classes.evalEngine;

import com.tallalin.classes.HFCard;
import com.tallalin.classes.HFEnumTypes.HFCardRank;
import com.tallalin.classes.HFEnumTypes.HFHandEvalResultType;

import java.util.ArrayList;
import java.util.Collections;

public class HFHandEval {
	/**
	 * This is the list passed to the constructor, not a copy, so every sort below reorders the
	 * caller's list in place. The flush check and the suit lookups read whatever order the last
	 * sort left.
	 */
	public ArrayList<HFCard> mAvailableCards;
	
	public HFHandEval(ArrayList<HFCard> handCards) {
		this.mAvailableCards = handCards;    
	}
	
	public void sortByRank()
	{
		Collections.sort(mAvailableCards,new HFCardSortByRankComparer());
	}
	
	public void sortBySuit() {
		Collections.sort(mAvailableCards,new HFCardSortBySuitComparer());
	}
	
	/**
	 * Collections.sort is stable, so the second sort sets the main order: cards end up ordered by
	 * rank, with suit order kept among cards of equal rank.
	 */
	public void sortBySuitThenRank() {
		this.sortBySuit();
		this.sortByRank();
	}
	
	/**
	 * Ends ordered mainly by suit, with ascending rank inside each suit; evaluateFlush depends on
	 * this layout.
	 */
	public void sortByRankThenSuit() {
		this.sortByRank();
		this.sortBySuit();
	}
	
	/**
	 * Needs at least one card at each of rank indices 8 through 12 and, as a separate test, some
	 * suit holding five or more cards; the two tests are not tied to the same cards. The suit
	 * named comes from the first card in the list, which after evaluateHand's sort is a card of
	 * the lowest suit ordinal present.
	 */
	public HFHandEvalResult evaluateRoyal(int[] rankCounter, int[] suitCounter) {
		
		//Royal Flush
		String result = "";

		if(	rankCounter[8] >= 1 && 
			rankCounter[9] >= 1 && 
			rankCounter[10] >= 1 && 
			rankCounter[11] >= 1 && 
			rankCounter[12] >= 1) 
		{
			if (suitCounter[0] > 4 || 
				suitCounter[1] > 4 || 
				suitCounter[2] > 4 || 
				suitCounter[3] > 4) 
			{
				result = String.format("Royal Flush!! Suit: %s", HFCard.suitAsString(this.mAvailableCards.get(0).getSuit()));
			}
		}
		
		// The result type is always Royal; callers detect a miss only by the empty description,
		// through isEmptyHand.
		HFHandEvalResult hand = new HFHandEvalResult();
		hand.mHandValue = HFHandEvalResultType.HFHandEvalResultTypeRoyal;
		hand.mHandDesc = result;
		return hand;
	}
	
	public HFHandEvalResult evaluateStraightFlush(int[] rankCounter, int[] suitCounter) {
		//Straight Flush
		String result = "";
		
		// First requires some suit to hold five or more cards, then checks rank runs only, so the
		// run is not checked against that suit. The ace-to-five run is tested first, and when it
		// is found the descending loop is skipped.
		if (suitCounter[0] > 4 || suitCounter[1] > 4 || suitCounter[2] > 4 || suitCounter[3] > 4) {					
			//check ace to 5
			if(rankCounter[rankCounter.length -1] > 0 && rankCounter[0] > 0 &&
				rankCounter[1] > 0 && rankCounter[2] > 0 && rankCounter[3] > 0) {									
					result = String.format("Straight Flush!! %s high of %s", HFCard.rankAsString(HFCardRank.HFCardRankFive), HFCard.suitAsString(this.mAvailableCards.get(0).getSuit()));
			}
			
			if (result.equals("")) {
				// The top index of a five-wide window walks from 12 down to 4, so the first hit is
				// the highest run. For example, counts present at indices 4 through 8 match at i =
				// 8 and name HFCardRank.values()[8].
				for(int i = rankCounter.length-1; i > 3; i--) {
					//k, q, j, t, 9
					if(rankCounter[i] > 0 && rankCounter[i-1] > 0 && rankCounter[i-2] > 0 && rankCounter[i-3] > 0 && rankCounter[i-4] > 0) {
						result = String.format("Straight Flush!! %s high of %s", HFCard.rankAsString(HFCardRank.values()[i]), HFCard.suitAsString(this.mAvailableCards.get(0).getSuit()));
						break;
					}
				}
			}								
		}
		
		HFHandEvalResult hand = new HFHandEvalResult();
		hand.mHandValue = HFHandEvalResultType.HFHandEvalResultTypeStraightFlush;
		hand.mHandDesc = result;
		return hand;
	}
	
	public HFHandEvalResult evaluateFourOfAKind(int[] rankCounter) {
		//Four of a Kind
		String result = "";
		
		// Scans upward and stops at the first rank ordinal holding exactly four cards.
		for(int i = 0; i < rankCounter.length; i++) {
			if(rankCounter[i] == 4) {
				result = String.format("Four of a Kind, %s's", HFCard.rankAsString(HFCardRank.values()[i]));
				break;
			}
		}
		
		HFHandEvalResult hand = new HFHandEvalResult();
		hand.mHandValue = HFHandEvalResultType.HFHandEvalResultTypeFourOfAKind;
		hand.mHandDesc = result;
		return hand;
	}
	
	public HFHandEvalResult evaluateFullHouse(int[] rankCounter) {
		String result = "";
    	int three=-1,two=-1;
    	
    	// Scans from the highest rank down. The first count of three or more fills three, and any
    	// other count of two or more fills two, overwriting earlier pairs, until both are set.
    	// Example: counts of 3 at index 10 and 3 at index 5 give three = 10 and two = 5.
    	for(int i = rankCounter.length -1; i >= 0; i--)
    	{
    		// This test runs at the top of the next pass, so the loop ends one iteration after the
    		// second index is found.
    		if(three >= 0 && two >= 0)
    		{
    			break;
    		}
    		
    		//a second three of a kind counts as the pair
    		if(rankCounter[i] > 2 && three < 0)
    		{
    			three = i;
    		} else if(rankCounter[i] > 1) {
    			two = i;
    		}
    	}
    	
    	if(three >= 0 && two >= 0)
    	{
			result = String.format("Full House: %s's full of %s's", HFCard.rankAsString(HFCardRank.values()[three]), HFCard.rankAsString(HFCardRank.values()[two]));
		}
		
		HFHandEvalResult hand = new HFHandEvalResult();
		hand.mHandValue = HFHandEvalResultType.HFHandEvalResultTypeFullHouse;
		hand.mHandDesc = result;
		return hand;
	}
	
	public HFHandEvalResult evaluateFlush(int[] rankCounter, int[] suitCounter) {
		String result = "";
		
		if (suitCounter[0] > 4 || suitCounter[1] > 4 || suitCounter[2] > 4 || suitCounter[3] > 4) {					
      	
			//check highest card suit versus next four.
			int c = this.mAvailableCards.size() - 1;
			if(this.mAvailableCards.get(c).getSuit() == this.mAvailableCards.get(c-1).getSuit() &&
					this.mAvailableCards.get(c).getSuit() == this.mAvailableCards.get(c-2).getSuit() &&
					this.mAvailableCards.get(c).getSuit() == this.mAvailableCards.get(c-3).getSuit() &&
					this.mAvailableCards.get(c).getSuit() == this.mAvailableCards.get(c-4).getSuit())
			{
				result = String.format("Flush!! %s high of %s", HFCard.rankAsString(this.mAvailableCards.get(c).getRank()), HFCard.suitAsString(this.mAvailableCards.get(c).getSuit()));
			}		              		 	    	
		}
		
		HFHandEvalResult hand = new HFHandEvalResult();
		hand.mHandValue = HFHandEvalResultType.HFHandEvalResultTypeFlush;
		hand.mHandDesc = result;
		return hand;
	}
	
	/**
	 * Uses the same run logic as evaluateStraightFlush but with no suit condition. The descending
	 * loop runs only when the ace-to-five run (last index plus indices 0 to 3) was not found.
	 */
	public HFHandEvalResult evaluateStraight(int[] rankCounter) {
		String result = "";
		//check ace to 5
		if(rankCounter[rankCounter.length -1] > 0 && rankCounter[0] > 0 &&
			rankCounter[1] > 0 && rankCounter[2] > 0 && rankCounter[3] > 0) 
		{									
			result = String.format("Straight %s high", HFCard.rankAsString(HFCardRank.HFCardRankFive));
		}
			
		if(result.equals(""))
		{
			for(int i = rankCounter.length-1; i > 3; i--) {
				//k, q, j, t, 9
				if(rankCounter[i] > 0 && rankCounter[i-1] > 0 && rankCounter[i-2] > 0 && rankCounter[i-3] > 0 && rankCounter[i-4] > 0) 
				{
					result = String.format("Straight %s high", HFCard.rankAsString(HFCardRank.values()[i]));
					break;
				}
			}
		}
		
		HFHandEvalResult hand = new HFHandEvalResult();
		hand.mHandValue = HFHandEvalResultType.HFHandEvalResultTypeStraight;
		hand.mHandDesc = result;
		return hand;
	}
	
	public HFHandEvalResult evaluateThreeOfAKind(int[] rankCounter) {
		//Three of a Kind
		String result = "";
		
		// Scans downward, so the highest rank with three or more cards is named; a rank with four
		// cards also matches.
		for(int i = rankCounter.length - 1; i >= 0; i--) {
			if(rankCounter[i] > 2) {
				result = String.format("Three of a Kind %s's", HFCard.rankAsString(HFCardRank.values()[i]));
				break;
			}
		}
		
		HFHandEvalResult hand = new HFHandEvalResult();
		hand.mHandValue = HFHandEvalResultType.HFHandEvalResultTypeThreeOfAKind;
		hand.mHandDesc = result;
		return hand;
	}
	
	public HFHandEvalResult evaluateTwoPair(int[] rankCounter) {
		String result = "";
    	int one=-1,two=-1;
		
		// one takes the highest rank with two or more cards and two takes the next such rank below
		// it, so a rank with three cards also counts as a pair.
		for(int i = rankCounter.length - 1; i >= 0; --i) {
    		if(one >= 0 && two >= 0) {
    			break;
    		}
    		
    		if(rankCounter[i] > 1 && one < 0) {
    			one = i;    			  			
    		} else if(rankCounter[i] > 1) {
    			two = i;
    		}    		
    	}
    	
    	if(one >= 0 && two >= 0)
    	{
    		
    		// When the lower pair is at index 0 it is written first; otherwise the higher pair is
    		// written first.
    		if(two == 0)
    		{
    			result =  String.format("Two Pair: %s's and %s's", HFCard.rankAsString(HFCardRank.values()[two]), HFCard.rankAsString(HFCardRank.values()[one]));
    		} else {
    			result =  String.format("Two Pair: %s's and %s's", HFCard.rankAsString(HFCardRank.values()[one]), HFCard.rankAsString(HFCardRank.values()[two]));
    		}
    	}
		
		HFHandEvalResult hand = new HFHandEvalResult();
		hand.mHandValue = HFHandEvalResultType.HFHandEvalResultTypeTwoPair;
		hand.mHandDesc = result;
		return hand;
	}
	
	public HFHandEvalResult evaluateOnePair(int[] rankCounter) {
		//One Pair
		String result = "";

		// There is no break, so each later match overwrites result and the highest rank with two
		// or more cards is named.
		for(int i = 0; i < rankCounter.length ; i++) {
			if(rankCounter[i] > 1) {
				result = String.format("One Pair: %s", HFCard.rankAsString(HFCardRank.values()[i]));
    		}
    	}
		
		HFHandEvalResult hand = new HFHandEvalResult();
		hand.mHandValue = HFHandEvalResultType.HFHandEvalResultTypeOnePair;
		hand.mHandDesc = result;
		return hand;
	}
	
	public HFHandEvalResult evaluateHighCard(int[] rankCounter) {
		//High Card
		String result = "";
		
		// With no break, the last overwrite names the highest rank holding any card; an empty card
		// list leaves the description empty.
		for(int i = 0; i < rankCounter.length ; i++) {
			if(rankCounter[i] > 0) {
				result = String.format("High Card: %s", HFCard.rankAsString(HFCardRank.values()[i]));
    		}
    	}			
		
		HFHandEvalResult hand = new HFHandEvalResult();
		hand.mHandValue = HFHandEvalResultType.HFHandEvalResultTypeHighCard;
		hand.mHandDesc = result;
		return hand;
	}
	
	/**
	 * Looks only at ranks where both players hold fewer than two cards and at least one of them
	 * holds a card, from index 12 down. Equal singles are skipped, and the first rank that differs
	 * goes to whoever holds it. Example: at index 12 player1 has 0 and player2 has 1, so 2 is
	 * returned. If no single differs, the default 1 is returned.
	 */
	public static int highestCardTie(HFHandEvalResult player1, HFHandEvalResult player2) {
		
		int winner = 1;
		
		for(int i = 12; i >= 0; i--) {
			int counterOne = player1.mRankCounter[i];
			int counterTwo = player2.mRankCounter[i];					
			
			if(counterOne < 2 && counterTwo < 2 && (counterOne > 0 || counterTwo > 0))
			{ 
				if(counterOne == 1 && counterTwo == 1) {
					continue;
				}
				
				// Exactly one side holds this card here; if that side is not player1, player2
				// wins.
				if(counterOne != 1)
				{
					winner = 2;
					break;
				}
				
				break;
			}
		}
		
		return winner;			
	}
	
	/**
	 * Finds the highest rank where either player has exactly two cards. If only one player holds
	 * that pair, that player wins; if both do, the kickers decide through highestCardTie. If
	 * neither player has such a rank, 1 is returned.
	 */
	public static int onePairTie(HFHandEvalResult player1, HFHandEvalResult player2) {
				
		int winner = 1;
		
		for(int i = 12; i >= 0; i--) {
			int counterOne = player1.mRankCounter[i];
			int counterTwo = player2.mRankCounter[i];					
			
			if(counterOne == 2 && counterTwo == 2)
			{  
				if(counterOne != 0) 
				{
					winner = highestCardTie(player1, player2);
				}
				break;
			} else if(counterOne == 2) {
				break;
			} else if(counterTwo == 2) {
				winner = 2;
				break;
			}			
		}
		
		return winner;
	}
	
	/**
	 * The first rank paired by both players only sets the flag, and a second shared pair hands off
	 * to highestCardTie for the kickers. Any rank where just one player has exactly two decides
	 * the winner: for example, both holding kings and then only player2 holding sevens returns 2.
	 */
	public static int twoPairTie(HFHandEvalResult player1, HFHandEvalResult player2) {
		
		int winner = 1;
		Boolean firstPairCheckAndEqual = false;
		
		for(int i = 12; i >=0 ; i--) {
			
			int counterOne = player1.mRankCounter[i];
			int counterTwo = player2.mRankCounter[i];	
			
			if(counterOne == 2 && counterTwo == 2) 
			{ 
				if(firstPairCheckAndEqual) 
				{					
					winner = highestCardTie(player1, player2);
					break;
				} else {
					firstPairCheckAndEqual = true;
				}
				
				//move on to next card or break.
			} else if(counterOne == 2) 
			{
				break;
			} else if(counterTwo == 2) 
			{
				winner = 2;
				break;
			}
		}
		
		return winner;
	}
	
	/**
	 * Returns the player who holds exactly three of the highest such rank. player1 is checked
	 * first, so a shared rank, or no triple at all, gives 1.
	 */
	public static int threeOfAKindOrFullHouseTie(HFHandEvalResult player1, HFHandEvalResult player2) {
		
		int winner = 1;
		
		for(int i = 12; i >= 0; i--) {
			
			int counterOne = player1.mRankCounter[i];
			int counterTwo = player2.mRankCounter[i];	
			
			if(counterOne == 3) 
			{  
				break;
			} else if(counterTwo == 3) 
			{
				winner = 2;
				break;
			} 						
		}
		
		return winner;
	}
	
	/**
	 * Uses the same scan as the three-card comparer but looks for exactly four cards of a rank.
	 */
	public static int fourOfAKindTie(HFHandEvalResult player1, HFHandEvalResult player2) {
		
		int winner = 1;
		
		for(int i = 12; i >= 0; i--) {
			
			int counterOne = player1.mRankCounter[i];
			int counterTwo = player2.mRankCounter[i];	
			
			if(counterOne == 4) 
			{  
				break;
			} else if(counterTwo == 4) 
			{
				winner = 2;
				break;
			} 						
		}
		
		return winner;
	}
	
	/**
	 * Treats holding the ace-to-five ranks as the weaker straight. If player2 holds them, 1 is
	 * returned; otherwise, if player1 holds them, 2 is returned; if neither does, the single-card
	 * comparer decides. Because player2 is checked first, 1 is returned when both players hold
	 * those ranks.
	 */
	public static int straightTie(HFHandEvalResult player1, HFHandEvalResult player2) {
		
		//check ace to 5
		if(player2.mRankCounter[player2.mRankCounter.length -1] > 0 && player2.mRankCounter[0] > 0 &&
				player2.mRankCounter[1] > 0 && player2.mRankCounter[2] > 0 && player2.mRankCounter[3] > 0) 
		{									
			return 1;
		} else if(player1.mRankCounter[player1.mRankCounter.length -1] > 0 && player1.mRankCounter[0] > 0 &&
				player1.mRankCounter[1] > 0 && player1.mRankCounter[2] > 0 && player1.mRankCounter[3] > 0)
		{
			return 2;
		} else {
			return highestCardTie(player1,player2);
		}
	}
	
	/**
	 * Only player1's hand type selects the comparer; any type not listed falls to default and
	 * returns 1.
	 */
	public static int innerWinnerHand(HFHandEvalResult player1, HFHandEvalResult player2) {
				
		int winner = 1;				
		
		switch(player1.mHandValue) {
			case HFHandEvalResultTypeOnePair:
				winner = onePairTie(player1, player2);
				break;
				
			case HFHandEvalResultTypeTwoPair:
				winner = twoPairTie(player1, player2);
				break;
				
			case HFHandEvalResultTypeHighCard:
			case HFHandEvalResultTypeFlush:
			case HFHandEvalResultTypeRoyal:
				winner = highestCardTie(player1, player2);
				break;
				
			case HFHandEvalResultTypeStraight:
			case HFHandEvalResultTypeStraightFlush:
				winner = straightTie(player1, player2);
				break;
				
			case HFHandEvalResultTypeThreeOfAKind:
			case HFHandEvalResultTypeFullHouse:
				winner = threeOfAKindOrFullHouseTie(player1, player2);
				break;
			
			case HFHandEvalResultTypeFourOfAKind:
				winner = fourOfAKindTie(player1, player2);
				break;
				
			default:
				break;
		}
		
		return winner;
	}
	
	/**
	 * Swaps two entries in place and returns the same array, not a copy.
	 */
	public int[] swapObjects(int[] arrayCounter, int index, int withIndex) {
		int temp = arrayCounter[index];
		arrayCounter[index] = arrayCounter[withIndex];
		arrayCounter[withIndex] = temp;
		
		return arrayCounter;
	}
	
	public HFHandEvalResult evaluateHand() {
		
		// Sized for 13 ranks and 4 suits and indexed by enum ordinal, so an ordinal beyond these
		// sizes throws ArrayIndexOutOfBoundsException.
		int[] rankCounter = new int[13];
		int[] suitCounter = new int[4];
		
		//Arrays with all 0 positions
		for(int i = 0 ; i < 13; i++) {
			rankCounter[i] = 0;		
		}
		
		for(int i = 0; i < 4; i++) {
			suitCounter[i] = 0;
		}
								
		//load counters 
		for(int i = 0 ; i < this.mAvailableCards.size(); i++) {
			HFCard card = this.mAvailableCards.get(i);
			
			rankCounter[card.getRank().ordinal()]++;
			suitCounter[card.getSuit().ordinal()]++;
		}
		
		// Must run before the evaluators, because the flush check and the suit names read card
		// positions in this order; the counting above does not depend on order.
		sortByRankThenSuit();
		
		// Evaluators run from strongest to weakest, and each later one is tried only while the
		// description is still empty, so the first match decides the hand type.
		HFHandEvalResult handResult = evaluateRoyal(rankCounter,suitCounter);		
		
		if (handResult.isEmptyHand()) {
			handResult = evaluateStraightFlush(rankCounter,suitCounter);
		}
		
		if (handResult.isEmptyHand()) {
			handResult = evaluateFourOfAKind(rankCounter);
		}
		
		if (handResult.isEmptyHand()) {
			handResult = evaluateFullHouse(rankCounter);
		}
		
		if (handResult.isEmptyHand()) {
			handResult = evaluateFlush(rankCounter, suitCounter);
		}
		
		if (handResult.isEmptyHand()) {	
			// Reorders the cards by rank for the remaining steps; the straight check itself reads
			// only the counts.
			sortByRank();
			handResult = evaluateStraight(rankCounter);
		}
		
		if (handResult.isEmptyHand()) {
			handResult = evaluateThreeOfAKind(rankCounter);
		}
		
		if (handResult.isEmptyHand()) {
			handResult = evaluateTwoPair(rankCounter);
		}
		
		if (handResult.isEmptyHand()) {
			handResult = evaluateOnePair(rankCounter);
		}
		
		if (handResult.isEmptyHand()) {
			handResult = evaluateHighCard(rankCounter);
		}			 
		
		// The counters are stored on the result so the static tie comparers can read them; without
		// this, results would keep the default arrays from HFHandEvalResult.
		handResult.mRankCounter = rankCounter;
		handResult.mSuitCounter = suitCounter;
																	
		return handResult;
	}
}
