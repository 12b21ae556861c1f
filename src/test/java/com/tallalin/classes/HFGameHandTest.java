/*
 * Fills one game hand over five lines of five hands, checking which hands may take a card at each
 * step and that the game ends at 25 cards.
 */
package com.tallalin.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HFGameHandTest {

	@Test
	public void eachHandTakesOneCardPerLineUntilTheGameIsOver() {
		HFGameHand game = new HFGameHand();
		assertTrue(game.canAddCardToHand(3));
		for (int line = 0; line < 5; line++) {
			for (int hand = 1; hand <= 5; hand++) {
				assertFalse(game.gameOver());
				assertTrue("line " + line + " hand " + hand, game.checkForLineAvailable(hand));
				// The card's rank is the line number and its suit is hand % 4, so hands 4 and 0
				// would share a suit.
				game.addCard(new HFCard(line, hand % 4), hand);
				// After a card, hands 1 to 4 are closed for the line; only hand 5, which completes
				// the line, passes again.
				assertEquals(hand == 5, game.checkForLineAvailable(hand));
			}
			assertEquals(line + 1, game.mLineIndex);
		}
		assertTrue(game.gameOver());
		assertEquals(25, game.totalCards());
		assertFalse(game.canAddCardToHand(3));
	}
}
