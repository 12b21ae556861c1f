package com.tallalin.classes.interfaces;

import com.tallalin.high5poker.HFCard_HD;

/**
 * The Interface FlipNextCard to handle the next card flip callback
 */
public interface FlipNextCard {
	
	/**
	 * do flip the next card
	 */
	public void didFlipNextCard(HFCard_HD localCard);
}
