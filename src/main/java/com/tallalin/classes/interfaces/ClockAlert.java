package com.tallalin.classes.interfaces;

/**
 * The Interface ClockAlert to handle the clock callback
 */
public interface ClockAlert {
	
	/**
	 * Tells the target that the clock completed
	 */
	public void ClockIsFinish();
}
