/*
 * Orders cards by comparing their rank values, for sorting a hand's card list by rank.
 */
package com.tallalin.classes.evalEngine;

import com.tallalin.classes.HFCard;

import java.util.Comparator;

public class HFCardSortByRankComparer implements Comparator<HFCard> {
	@Override
	public int compare(HFCard card1, HFCard card2) {
		return card1.getRank().compareTo(card2.getRank());
	}
}
