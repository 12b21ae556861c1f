package com.tallalin.classes.popup;

import android.app.Activity;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.adapters.SettingsBaseAdapter;
import com.beltarel.high5poker.R;

/**
 * The settings dialog: the settings_popup list, with sticky category headers, in the popup frame
 * with its exit button.
 */
public class HFSettingsPopup extends HFPopup {

	public HFSettingsPopup(Activity activity, int theme) {
		super(activity, theme, HFApplication.getInstance().getSettingsPopup(activity));
		StickyListHeadersListView settingsList = (StickyListHeadersListView) findViewById(R.id.settings_list);
		settingsList.setAdapter(new SettingsBaseAdapter(activity));
		setExitButton(-1);
	}
}
