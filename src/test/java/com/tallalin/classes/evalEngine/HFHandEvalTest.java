/*
 * Builds hands from short text such as "As Td 2c" and checks the hand type that HFHandEval finds.
 * It also checks which of two hands of the same type wins. It covers the ace-low straight, partial
 * hands of one or two cards, and tie-breaks by pair, kicker, trips and high card.
 */
package com.tallalin.classes.evalEngine;

import static org.junit.Assert.assertEquals;

import com.tallalin.classes.HFCard;
import com.tallalin.classes.HFEnumTypes.HFHandEvalResultType;

import java.util.ArrayList;

import org.junit.Test;

public class HFHandEvalTest {

	/** "As Td 2c": rank from 23456789TJQKA, suit from dchs (HFCardSuit order). */
	static HFHandEvalResult eval(String hand) {
		ArrayList<HFCard> cards = new ArrayList<HFCard>();
		for (String c : hand.split(" ")) {
			// indexOf turns "A" into rank 12 and "2" into rank 0, and "h" into suit 2; a character
			// outside these lists gives -1.
			cards.add(new HFCard("23456789TJQKA".indexOf(c.charAt(0)), "dchs".indexOf(c.charAt(1))));
		}
		return new HFHandEval(cards).evaluateHand();
	}

	static int winner(String hand1, String hand2) {
		HFHandEvalResult one = eval(hand1), two = eval(hand2);
		// innerWinnerHand compares hands of the same type only, so a mismatch fails here first; it
		// returns 1 or 2.
		assertEquals(one.mHandValue, two.mHandValue);
		return HFHandEval.innerWinnerHand(one, two);
	}

	@Test
	public void eachHandTypeIsRecognised() {
		String[][] cases = {
			{"Ts Js Qs Ks As", "HFHandEvalResultTypeRoyal"},
			{"5h 6h 7h 8h 9h", "HFHandEvalResultTypeStraightFlush"},
			{"Ad 2d 3d 4d 5d", "HFHandEvalResultTypeStraightFlush"},
			{"9c 9d 9h 9s 2c", "HFHandEvalResultTypeFourOfAKind"},
			{"3c 3d 3h Ks Kc", "HFHandEvalResultTypeFullHouse"},
			{"2c 7c 9c Jc Kc", "HFHandEvalResultTypeFlush"},
			{"9c Td Jh Qs Kc", "HFHandEvalResultTypeStraight"},
			{"Ac 2d 3h 4s 5c", "HFHandEvalResultTypeStraight"},
			{"7c 7d 7h 2s Kc", "HFHandEvalResultTypeThreeOfAKind"},
			{"7c 7d 2h 2s Kc", "HFHandEvalResultTypeTwoPair"},
			{"7c 7d 2h 4s Kc", "HFHandEvalResultTypeOnePair"},
			{"7c 9d 2h 4s Kc", "HFHandEvalResultTypeHighCard"},
			{"7c", "HFHandEvalResultTypeHighCard"},
			{"Kc Kd", "HFHandEvalResultTypeOnePair"},
		};
		for (String[] c : cases) {
			assertEquals(c[0], HFHandEvalResultType.valueOf(c[1]), eval(c[0]).mHandValue);
		}
	}

	@Test
	public void tiesWithinOneTypeGoToTheStrongerHand() {
		// The higher pair wins, whatever the kickers: the queens' ace does not help.
		assertEquals(1, winner("Kc Kd 2h 4s 7c", "Qc Qd Ah 4d 7d"));
		assertEquals(2, winner("Qc Qd Ah 4d 7d", "Kc Kd 2h 4s 7c"));
		assertEquals(2, winner("Kc Kd 2h 4s 7c", "Kh Ks 2d 4c 9d"));
		// With equal top pairs, the second pair decides: 5 beats 2.
		assertEquals(2, winner("Kc Kd 2h 2s 7c", "Kh Ks 5d 5c 3d"));
		assertEquals(2, winner("Kc Kd 5h 5s 7c", "Kh Ks 5d 5c 9d"));
		assertEquals(1, winner("Ac 9d 2h 4s 7c", "Kh Qs 5d 3c 9c"));
		assertEquals(2, winner("Ac 9d 2h 4s 7c", "Ah Ts 5d 3c 9c"));
		// The ace-low straight ranks below 2-3-4-5-6.
		assertEquals(1, winner("2c 3d 4h 5s 6c", "Ac 2d 3h 4s 5c"));
		assertEquals(2, winner("Ac 2d 3h 4s 5c", "2c 3d 4h 5s 6c"));
		assertEquals(2, winner("9c Td Jh Qs Kc", "Tc Jd Qh Ks Ac"));
		// In a full house the trips decide: 4s beat 3s despite the kings.
		assertEquals(2, winner("3c 3d 3h Ks Kc", "4c 4d 4h 2s 2c"));
		assertEquals(1, winner("8c 8d 8h 8s 2c", "5c 5d 5h 5s Ac"));
		assertEquals(2, winner("2c 7c 9c Jc Kc", "2d 7d 9d Jd Ad"));
	}
}
