/*
 * Single callback that hands its implementer an HFFriendObject through setOpponentRequest.
 */
package com.tallalin.classes.interfaces;

import com.tallalin.classes.HFFriendObject;

public interface RequestDelegates {
	public void setOpponentRequest(HFFriendObject object);

}
