package com.tallalin.classes.interfaces;

/**
 * The Interface BonusSettingsDelegate.
 */
public interface BonusSettingsDelegate {
	
	/**
	 * On get bonus settings done loading.
	 */
	public void onGetBonusSettingsDoneLoading();

}
