/*
 * Holds one evaluated hand: its category, a description that stays empty when that category did
 * not match, and the rank and suit counts used for tie-breaking.
 */
package com.tallalin.classes.evalEngine;

import com.tallalin.classes.HFEnumTypes.HFHandEvalResultType;

public class HFHandEvalResult {
	public HFHandEvalResultType mHandValue;
	public String mHandDesc;
	public String toString() {
		return String.format("value = %d, desc = %s", mHandValue.ordinal(), mHandDesc);
	}
	
	public Boolean isEmptyHand() {
		return (this.mHandDesc.equals(""));
	}
	
	int[] mRankCounter = new int[13]; 
    int[] mSuitCounter = new int[4];
}
