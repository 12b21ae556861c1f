/*
 * Callback that receives a width and height in one call.
 */
package com.tallalin.high5poker.uiHelpers;

public interface IOnSizeChangeListener {

	public void onSizeChangeListener(int width, int height);
}
