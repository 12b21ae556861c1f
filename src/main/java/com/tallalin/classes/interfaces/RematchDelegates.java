package com.tallalin.classes.interfaces;

/**
 * The Interface RematchDelegates to handle rematch callback
 */
public interface RematchDelegates {
	
	/**
	 * User clicked no thanks
	 */
	public void didClickNoThanks();
	
	
	/**
	 * User clicked rematch
	 */
	public void didClickRematch();
	
	
}
