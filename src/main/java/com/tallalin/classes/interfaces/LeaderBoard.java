package com.tallalin.classes.interfaces;

/**
 * The Interface LeaderBoard to handle the leader board callback
 */
public interface LeaderBoard {
	
	/**
	 * Tells the target get leader board did complete
	 */
	public void getLeaderBoardDone();
}
