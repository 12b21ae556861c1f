package com.tallalin.classes.interfaces;

/**
 * The Interface TimerDelegates to handle the timer callback
 */
public interface TimerDelegates {
	
	/**
	 * Called when the timer expired.
	 */
	public void TimerFinished();

}
