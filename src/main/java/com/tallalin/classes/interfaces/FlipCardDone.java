/*
 * Two callbacks for implementers: one without arguments and one taking a card index.
 */
package com.tallalin.classes.interfaces;

public interface FlipCardDone {
	public void flipCardDone();
	public void uncoverOppCardFlipFinished(int cardIndex);
}
