package com.tallalin.classes.interfaces;

/**
 * The Interface MoveCardAnimationFinished to handle animation callback
 */
public interface MoveCardAnimationFinished {
	
	/**
	 * Called when auto move fifth card in line
	 * animation finished.
	 */
	public void autoMoveFiftCardInLineFinished(int handIndex);
	
	/**
	 * Called when player move card animation finished.
	 */
	public void playerMoveCardAnimationFinished();
	
	
	/**
	 * Called when opponent move card animation finished.
	 */
	public void opponentMoveAnimationFinished();

}
