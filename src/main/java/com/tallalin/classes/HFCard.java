/*
 * A playing card built from the game server's integer rank and suit, which index into the enum
 * declaration order. Its setters are private, so the card does not change after construction. It
 * maps rank and suit to constant-name strings and to an image name made from the rank ordinal and
 * a lowercase suit word. toJson writes the same ordinals back, so its output feeds the constructor
 * unchanged.
 */
package com.tallalin.classes;

import com.tallalin.classes.HFEnumTypes.HFCardRank;
import com.tallalin.classes.HFEnumTypes.HFCardSuit;

import org.json.JSONException;
import org.json.JSONObject;

public class HFCard {

	private HFCardSuit mSuit;
	private HFCardRank mRank;
    public HFCardRank getRank() {
        return mRank;
    }

    private void setRank(HFCardRank mRank) {
        this.mRank = mRank;
    }

    public HFCardSuit getSuit() {
        return mSuit;
    }

    private void setSuit(HFCardSuit mSuit) {
        this.mSuit = mSuit;
    }

    /**
     * Rank 0 is Two and 12 is Ace, and suit 0 is Diamonds, so (12, 3) builds the Ace of Spades.
     * Any index outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    public HFCard(int gameServerCardRank,int gameServerCardSuit){
		
		setRank(HFCardRank.values()[gameServerCardRank]);
		setSuit(HFCardSuit.values()[gameServerCardSuit]);
		
	}
	
	/**
	 * Each case returns the constant's own name, and a null rank throws in the switch.
	 */
	public static String rankAsString(HFCardRank rank){
		
		 String str = "";
		 
		 
		 switch (rank) {
		 
			 case HFCardRankAce:
			 str = "HFCardRankAce";
			 break;
			 case HFCardRankTwo:
			 str = "HFCardRankTwo";
			 break;
			 case HFCardRankThree:
			 str = "HFCardRankThree";
			 break;
			 case HFCardRankFour:
			 str = "HFCardRankFour";
			 break;
			 case HFCardRankFive:
			 str = "HFCardRankFive";
			 break;
			 case HFCardRankSix:
			 str = "HFCardRankSix";
			 break;
			 case HFCardRankSeven:
			 str = "HFCardRankSeven";
			 break;
			 case HFCardRankEight:
			 str = "HFCardRankEight";
			 break;
			 case HFCardRankNine:
			 str = "HFCardRankNine";
			 break;
			 case HFCardRankTen:
			 str = "HFCardRankTen";
			 break;
			 case HFCardRankJack:
			 str = "HFCardRankJack";
			 break;
			 case HFCardRankQueen:
			 str = "HFCardRankQueen";
			 break;
			 case HFCardRankKing:
			 str = "HFCardRankKing";
			 break;
			 
			 default:
			 break;
			 
		 }
		 
		 return str;
	}
	
	public static String suitAsString(HFCardSuit suit){
		
		
		String str = "";

	    switch (suit) {

		    case HFCardSuitClubs:
		    str = "HFCardSuitClubs";
		    break;
		    case HFCardSuitDiamonds:
		    str = "HFCardSuitDiamonds";
		    break;
		    case HFCardSuitHearts:
		    str = "HFCardSuitHearts";
		    break;
		    case HFCardSuitSpades:
		    str = "HFCardSuitSpades";
		    break;
		    
		    default:
		    break;

	    }
	    
	    return str;


	}
	public  String imageName(){
		
		
		String suit = ""; 

	    switch (getSuit()) {

		    case HFCardSuitClubs:
		    suit = "clubs";
		    break;
		    case HFCardSuitDiamonds:
		    suit = "diamonds";
		    break;
		    case HFCardSuitHearts:
		    suit = "hearts";
		    break;
		    case HFCardSuitSpades:
		    suit = "spades";
		    break;
		    
		    default:
		    break;

	    }
		
		 // Uses the ordinal, not the face value, so the Ace of Hearts gives "card_12_of_hearts"
		 // and a Two gives "card_0_of_…".
		 return String.format("card_%d_of_%s",this.getRank().ordinal(),suit);
	}
	
	@Override
	public String toString(){
		
		 return String.format("%s of %s", rankAsString(getRank()),suitAsString(getSuit()));
	}
	
	/**
	 * Writes rank and suit ordinals under keys matching the constructor's argument order, and a
	 * put failure is only printed.
	 */
	public JSONObject toJson(){
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("rank", this.getRank().ordinal());
			jsonObj.put("suit",this.getSuit().ordinal());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return jsonObj;
	}
}
