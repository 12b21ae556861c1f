/*
 * One hand's card list, starting empty, with its evaluated type, which stays null until assigned.
 */
package com.tallalin.classes;

import com.tallalin.classes.HFEnumTypes.HFHandEvalResultType;

import java.util.ArrayList;

public class HFHand {

	public ArrayList<HFCard> cards;
	public HFHandEvalResultType mCurrentHandType;
	
	public HFHand(){
		
		cards = new ArrayList<HFCard>();
		
	}
}
