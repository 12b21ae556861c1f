/*
 * Orders cards by comparing their suit values, for sorting a hand's card list by suit.
 */
package com.tallalin.classes.evalEngine;

import com.tallalin.classes.HFCard;

import java.util.Comparator;

public class HFCardSortBySuitComparer implements Comparator<HFCard>
{

	@Override
	public int compare(HFCard card1, HFCard card2) {
		return card1.getSuit().compareTo(card2.getSuit());
	}
	
}
