package com.tallalin.classes.interfaces;

/**
 * The Interface RemoteSettingsManagerDelegates.
 */
public interface RemoteSettingsManagerDelegates  {
	
	/**
	 * Called when remote settings done loading.
	 */
	public void remoteSettingsDoneLoading();

}
