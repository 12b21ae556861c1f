/*
 * Builds a settings screen as a list with sticky section headers, where each row is a logout
 * button, an on/off toggle or a plain tappable item. The constructor reads row titles and section
 * titles from string arrays and assigns each row's display type by its index, and getView inflates
 * the matching layout. A row's position also picks its setting through
 * HFTypeSettingMethod.values(), so that enum's order has to follow the row titles' order. Toggle
 * values are read from and written to HFSettingsManager, and plain rows are forwarded to three
 * empty hook methods for a subclass to fill in. Headers come from getSectionForPosition's fixed
 * position ranges.
 */
package com.tallalin.classes.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.facebook.Session;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFEnumTypes;
import com.tallalin.classes.HFEnumTypes.HFTypeSettingMethod;
import com.tallalin.classes.HFEnumTypes.HFTypeSettingsDisplay;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFSettingsManager;
import com.tallalin.high5poker.HFLobbyActivity;
import com.beltarel.high5poker.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsBaseAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {

	private LayoutInflater inflater;
	/**
	 * One entry per row in string-array order, so an index here is also the row position.
	 */
	private ArrayList<Subcategorie> mSubcategories;
	private Typeface mProBoldTypeFace;
	private Typeface mChaparralProRegular;
	private Activity mActivity;
	/**
	 * Pixel size from getDimension, truncated by the int cast, so 12.6 becomes 12.
	 */
	private int mLogout_button_padding;

	public SettingsBaseAdapter(Activity activity) {
		mSubcategories = new ArrayList<Subcategorie>();
		inflater = LayoutInflater.from(activity);

		String[] subcategories = activity.getResources().getStringArray(
				R.array.subcategories);

		for (int i = 0; i < subcategories.length; ++i) {
			Subcategorie category = new Subcategorie(subcategories[i]);
			// Layout by index: row 0 is the button, rows 1 to 6 and 10 to 11 are toggles, and rows
			// 7 to 9 are plain items. A row at index 12 or beyond gets no type, so its
			// mSettingsDisplay stays null and getView treats it as a plain item.
			if (i == 0) {
				category.setSettingsDisplay(HFTypeSettingsDisplay.HFButton);
			}

			if ((i >= 1 && i <= 6) || (i >= 10 && i <= 11))
				category.setSettingsDisplay(HFTypeSettingsDisplay.HFToggleButton);

			if (i >= 7 && i <= 9)
				category.setSettingsDisplay(HFTypeSettingsDisplay.HFNone);

			mSubcategories.add(category);
		}

		// Category titles, indexed by the section number that getSectionForPosition returns.
		sections = new ArrayList<String>(Arrays.asList(activity.getResources()
				.getStringArray(R.array.categories)));

		mActivity = activity;
		// fonts
		mProBoldTypeFace = Typeface.createFromAsset(mActivity.getAssets(),
				"fonts/ChaparralPro-Bold.otf");
		mChaparralProRegular = Typeface.createFromAsset(mActivity.getAssets(),
				"fonts/ChaparralPro-Regular.otf");

		mLogout_button_padding = (int) mActivity.getResources().getDimension(
				R.dimen.settings_padding_logout_button);
	}

	/**
	 * Remember that these have to be static, postion=1 should always return the
	 * same Id that is.
	 */
	@Override
	public long getHeaderId(int position) {
		// the section index is the header id
		return getSectionForPosition(position);
	}

	/**
	 * Class to hold Name of Subcategory and Toggle/Button/None
	 * 
	 */

	public class Subcategorie {
		public String mSubcategoriesTitle;
		/**
		 * Stays null when the constructor set no type for this index.
		 */
		public HFTypeSettingsDisplay mSettingsDisplay;

		public Subcategorie(String title) {
			mSubcategoriesTitle = title;
		}

		/**
		 * Private, yet the enclosing adapter can still call it, as Java allows within an outer
		 * class.
		 */
		private void setSettingsDisplay(HFTypeSettingsDisplay settingsDisplay) {
			mSettingsDisplay = settingsDisplay;
		}
	}

	/**
	 * Holder for the list items.
	 */
	class ViewHolder {
		TextView title;
		ToggleButton toggleButton;
		Button button;
	}

	/**
	 * Total number of Subcategory
	 */
	@Override
	public int getCount() {
		return mSubcategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mSubcategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflate a new view and setup the view holder
		View view = null;
		// A new row is inflated on every call and convertView is never used, so each row's layout
		// always matches its own type.
		ViewHolder holder = new ViewHolder();

		// check that which type of items we are going to show in Subcategory
		if (mSubcategories.get(position).mSettingsDisplay == HFTypeSettingsDisplay.HFButton) {
			view = inflater.inflate(R.layout.settings_list_item_button, parent,
					false);

			holder.button = (Button) view
					.findViewById(R.id.subcategory_button);

			// Guest users get the green button background. After the log out below the list may be
			// laid out again with no player.
			if(HFPlayer.getInstance() != null && HFPlayer.getInstance().mUser.mType == HFEnumTypes.HFUserType.HFUserTypeGuest){
				holder.button.setBackgroundResource(R.drawable.lobby_toast_button_green);
			}
			
			holder.button.setTypeface(mChaparralProRegular);

			// The same padding is applied on all four sides.
			holder.button.setPadding(mLogout_button_padding,
					mLogout_button_padding, mLogout_button_padding,
					mLogout_button_padding);

			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// Facebook users first have their active session closed and its token data
					// cleared, unless it is already closed.
					if (HFApplication.getInstance().mIsLoginFacebook) {

						Session session = Session.getActiveSession();
						if (!session.isClosed()) {
							session.closeAndClearTokenInformation();
						}
					}

					// Then the player is cleared and the lobby activity is started.
					HFPlayer.getInstance().clear(true);
					Intent login = new Intent(mActivity, HFLobbyActivity.class);
					mActivity.startActivity(login);
				}
			});

		} else if (mSubcategories.get(position).mSettingsDisplay == HFTypeSettingsDisplay.HFToggleButton) {
			view = inflater.inflate(R.layout.settings_list_item_toggle_button,
					parent, false);
			holder.toggleButton = (ToggleButton) view
					.findViewById(R.id.subcategory_toggle_button);
			// The stored value is set before the listener is attached, so binding the row does not
			// write the setting back.
			holder.toggleButton
					.setChecked(getUserDefaultsForToggleButton(HFTypeSettingMethod
							.values()[position]));
			holder.toggleButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// The new checked state is saved at once under the setting that this
							// row's position selects.
							if (isChecked) {
								setUserDefaultsForToggleButton(HFTypeSettingMethod.values()[position],
										true);
							} else {
								setUserDefaultsForToggleButton(HFTypeSettingMethod.values()[position],
										false);
							}
						}
					});

		} else {
			view = inflater.inflate(R.layout.settings_list_item, parent, false);

			RelativeLayout setting_container_item = (RelativeLayout) view
					.findViewById(R.id.setting_container_item);

			setting_container_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listItemNoneBottonClick(HFTypeSettingMethod.values()[position]);
				}
			});
		}

		holder.title = (TextView) view.findViewById(R.id.subcategory_title);

		holder.title.setTypeface(mChaparralProRegular);
		view.setTag(holder);

		// Update the row with the data we care about
		holder.title.setText(mSubcategories.get(position).mSubcategoriesTitle);
		return view;
	}

	public boolean getUserDefaultsForToggleButton(HFTypeSettingMethod setting) {
		
		// Settings that are not toggles fall to default and read as false.
		boolean returnValue = false;
		
		switch (setting) {
		case HFSettings_Music:
			returnValue = HFSettingsManager.getInstance(mActivity).getIsSettingsMusicOn(); 
			break;
		case HFSettings_Effects:
			returnValue = HFSettingsManager.getInstance(mActivity).getIsSettingsEffectsOn(); 
			break;
		case HFSettings_Vibrate:
			returnValue = HFSettingsManager.getInstance(mActivity).getIsSettingsVibrateOn(); 
			break;
		case HFPush_DailyBouns:
			returnValue = HFSettingsManager.getInstance(mActivity).getIsPushNotificationsDailyBouns(); 
			break;
		case HFPush_GameInvites:
			returnValue = HFSettingsManager.getInstance(mActivity).getIsPushNotificationsGameInvites(); 
			break;
		case HFPush_News:
			returnValue = HFSettingsManager.getInstance(mActivity).getIsPushNotificationsNews(); 
			break;
		case HFBooster_HighLighted:
			returnValue = HFSettingsManager.getInstance(mActivity).getIsBoosterHighlighted(); 
			break;
		case HFBooster_Probability:
			returnValue = HFSettingsManager.getInstance(mActivity).getIsBoosterProbability(); 
			break;

		default:
			break;
		}

		
		return returnValue;
	}

	public void setUserDefaultsForToggleButton(HFTypeSettingMethod setting, boolean check) {

		// Only the toggles are written; every other value falls to default and changes nothing.
		switch (setting) {
		case HFSettings_Music:
			HFSettingsManager.getInstance(mActivity).setSettingsMusicOn(check); 
			break;
		case HFSettings_Effects:
			HFSettingsManager.getInstance(mActivity).setSettingsEffectsOn(check); 
			break;
		case HFSettings_Vibrate:
			HFSettingsManager.getInstance(mActivity).setSettingsVibrateOn(check); 
			break;
		case HFPush_DailyBouns:
			HFSettingsManager.getInstance(mActivity).setPushNotificationsDailyBouns(check);
			break;
		case HFPush_GameInvites:
			HFSettingsManager.getInstance(mActivity).setPushNotificationsGameInvites(check);
			break;
		case HFPush_News:
			HFSettingsManager.getInstance(mActivity).setPushNotificationsNews(check);
			break;
		case HFBooster_HighLighted:
			HFSettingsManager.getInstance(mActivity).setBoosterHighlighted(check);
			break;
		case HFBooster_Probability:
			HFSettingsManager.getInstance(mActivity).setBoosterProbability(check);
			break;

		default:
			break;
		}
	}

	public void listItemNoneBottonClick(HFTypeSettingMethod setting) {

		// called when a plain list item (Tutorial, Poker Hands, About) is clicked

		switch (setting) {
		case HFOthers_Tutorial:
			tutorialPressed();
			break;
		case HFOthers_PokerHands:
			pokerHandsPressed();
			break;
		case HFOthers_About:
			aboutPressed();
			break;
		default:
			break;
		}
	}

	public void tutorialPressed() {
		// Hook for subclasses to override
	}

	public void pokerHandsPressed() {
		// Hook for subclasses to override
	}

	public void aboutPressed() {
		// Hook for subclasses to override
	}

	class HeaderViewHolder {
		TextView text;
	}

	private ArrayList<String> sections;

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;

		if (convertView == null) {
			// Header rows share one layout, so unlike getView a recycled header view is reused
			// together with its holder.
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.settings_list_header,
					parent, false);
			holder.text = (TextView) convertView
					.findViewById(R.id.settings_list_header_title);

			holder.text.setTypeface(mProBoldTypeFace);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// set header text as the section title
		String headerText = sections
				.get(getSectionForPosition(position));
		// Rows in the same position range get the same section title, so all of them show one
		// header.
		holder.text.setText(headerText);
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Clamp the section index into the valid range
		if (section >= sections.size()) {
			// With five sections, 7 is clamped to 4 and gives position 10, and -2 is clamped to 0
			// and gives position 0.
			section = sections.size() - 1;
		} else if (section < 0) {
			section = 0;
		}

		
		// Sections 0, 1, 2, 3 and 4 start at positions 0, 1, 4, 7 and 10. Any other index returns 0.
		return section == 0 ? 0 : section == 1 ? 1 : section == 2 ? 4
				: section == 3 ? 7 : section == 4 ? 10 : 0;

	}

	@Override
	public int getSectionForPosition(int position) {
		// Out-of-range positions clamp to the last or first row, so with twelve rows position 20
		// is read as 11.
		if (position >= mSubcategories.size()) {
			position = mSubcategories.size() - 1;
		} else if (position < 0) {
			position = 0;
		}
		
		// Position 0 is section 0, 1 to 3 are section 1, 4 to 6 section 2, 7 to 9 section 3, and
		// 10 or more section 4. For example, position 5 is section 2, so rows 4 to 6 share header
		// id 2. The range starts match those in getPositionForSection.
		return position == 0 ? 0 : (position >= 1 && position <= 3) ? 1
				: (position >= 4 && position <= 6) ? 2 : (position >= 7 && position <= 9) ? 3
						: (position >= 10) ? 4 : position;
	}

	@Override
	public Object[] getSections() {
		// Category titles in section order, so the index a SectionIndexer caller uses lines up
		// with the section numbers above.
		return sections.toArray(new String[sections.size()]);
	}

}
