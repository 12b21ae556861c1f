/*
 * Lists a "Random" entry followed by the current player's friends, ordered by status and narrowed
 * by a name filter, and reports the tapped choice to a RequestDelegates callback. The constructor
 * takes the friends from the HFPlayer singleton's user rather than from its list argument. It
 * keeps mFriends as the full set and mFilterFriends as the sorted rows on screen. getView maps row
 * 0 to the random entry and row n to mFilterFriends at n - 1. FriendsFilter builds a matching
 * subset from mFriends, and publishResults swaps it in, re-sorts it and mirrors it into the
 * ArrayAdapter's own item storage.
 */
package com.tallalin.classes.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalin.classes.HFFriendObject;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.classes.interfaces.RequestDelegates;
import com.beltarel.high5poker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OpponentsAdapter extends ArrayAdapter<HFFriendObject> implements Filterable {

	private LayoutInflater inflater;
	/**
	 * Every friend of the player; the filter always searches this list, never the filtered one.
	 */
	public ArrayList<HFFriendObject> mFriends;
	/**
	 * Rows below the random entry, kept sorted by comp and replaced as a whole each time a filter
	 * result is published.
	 */
	public ArrayList<HFFriendObject> mFilterFriends;
	private Context mContext;
	private FriendsFilter filter;
	private Typeface mProBoldTypeFace;
	private RequestDelegates mRequestDelegates;

	/**
	 * Orders ascending by status ordinal, so the status declared first in its enum comes first:
	 * ordinals 2 and 0 compare as +1, putting the friend with 0 above. Collections.sort is stable,
	 * so friends with equal status keep their current relative order.
	 */
	private final Comparator<HFFriendObject> comp = new Comparator<HFFriendObject>() {
		@Override
		public int compare(HFFriendObject e1, HFFriendObject e2) {
			return (e1.mStatus.ordinal() < e2.mStatus.ordinal() ? -1 : (e1.mStatus
					.ordinal() > e2.mStatus.ordinal() ? +1 : 0));
		}
	};

	public OpponentsAdapter(Context context, List<HFFriendObject> friends,
			RequestDelegates requestDelegates) {
		super(context, R.layout.request_friend_list_item, friends);

		this.mContext = context;
		mFriends = new ArrayList<HFFriendObject>();
		// Only the element references are copied, so these are the same friend objects the
		// player's user holds, and changes made to them show here after a re-sort.
		mFriends.addAll(HFPlayer.getInstance().mUser.mFriends);
		mFilterFriends = new ArrayList<HFFriendObject>();
		mFilterFriends.addAll(mFriends);
		Collections.sort(mFilterFriends, comp);
		this.mRequestDelegates = requestDelegates;

		// font
		mProBoldTypeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/ChaparralPro-Bold.otf");

		// Init filter
		getFilter();
	}

	/**
	 * Holder for the list items.
	 */
	class ViewHolder {
		ImageView opponent_image;
		ImageView opponent_status;
		LinearLayout money_container;
		TextView opponent_name;
		TextView opponent_money;
		TextView opponent_achivments;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new FriendsFilter();
		}
		return filter;
	}

	/**
	 * One extra row at the top for the random opponent.
	 */
	@Override
	public int getCount() {
		// The extra row is the random entry, so three friends give four rows and an empty friend
		// list still gives one.
		return mFilterFriends.size() + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.request_friend_list_item, null);

			// set members of holder
			holder.opponent_image = (ImageView) convertView
					.findViewById(R.id.image_opponent);
			holder.opponent_status = (ImageView) convertView
					.findViewById(R.id.status_opponent);

			holder.money_container = (LinearLayout) convertView
					.findViewById(R.id.money_container);

			holder.opponent_achivments = (TextView) convertView
					.findViewById(R.id.achiv_level);
			holder.opponent_achivments.setTypeface(mProBoldTypeFace);

			holder.opponent_money = (TextView) convertView
					.findViewById(R.id.money_opponent);
			holder.opponent_money.setTypeface(mProBoldTypeFace);

			holder.opponent_name = (TextView) convertView
					.findViewById(R.id.name_opponent);
			holder.opponent_name.setTypeface(mProBoldTypeFace);

			convertView.setTag(holder);
		} else {
			// A reused row carries the holder that was stored in its tag when it was first
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		// set member of view
		if (position == 0) {
			setRandomOpponent(holder);
		} else {
			// Shifted by one because row 0 is taken by the random entry.
			setOpponent(position - 1, holder);
		}

		// Bind the click listener for each row; the first row requests a random opponent
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (position == 0) {
					// null stands for the random opponent.
					mRequestDelegates.setOpponentRequest(null);
				} else {
					// The list is read when the row is tapped, not when it was bound.
					mRequestDelegates
							.setOpponentRequest(mFilterFriends.get(position - 1));
				}
			}
		});

		convertView.setTag(holder);

		return convertView;
	}

	private void setRandomOpponent(ViewHolder holder) {

		holder.opponent_name.setText("Random");
		holder.opponent_money.setVisibility(View.GONE);
		holder.opponent_status.setVisibility(View.GONE);
		holder.money_container.setVisibility(View.GONE);

		RelativeLayout opponent_achivment_parent = (RelativeLayout) holder.opponent_achivments
				.getParent();
		opponent_achivment_parent.setVisibility(View.GONE);

		HFCommon.setImageUserRoundedCorners(null, mContext,
				holder.opponent_image, 10);
	}

	private void setOpponent(int position, ViewHolder holder) {

		// Rows are recycled, so a view last used for the random entry comes back with these parts
		// hidden and they have to be shown again here.
		holder.opponent_money.setVisibility(View.VISIBLE);
		holder.opponent_status.setVisibility(View.VISIBLE);
		holder.money_container.setVisibility(View.VISIBLE);

		RelativeLayout opponent_achivment_parent = (RelativeLayout) holder.opponent_achivments
				.getParent();
		opponent_achivment_parent.setVisibility(View.VISIBLE);

		HFCommon.setImageUserRoundedCorners(mFilterFriends.get(position).mPic,
				mContext, holder.opponent_image, 10);

		// Online maps to led_play, playing to led_red, and offline or any other status to the
		// plain led.
		switch (mFilterFriends.get(position).mStatus) {
		case HFPlayerStatusOnline:
			holder.opponent_status.setImageResource(R.drawable.led_play);
			break;
		case HFPlayerStatusOffline:
			holder.opponent_status.setImageResource(R.drawable.led);
			break;
		case HFPlayerStatusPlaying:
			holder.opponent_status.setImageResource(R.drawable.led_red);
			break;
		default:
			holder.opponent_status.setImageResource(R.drawable.led);
			break;
		}

		holder.opponent_achivments.setText(Integer
				.toString(mFilterFriends.get(position).mLevel));
		holder.opponent_money.setText(HFCommon
				.stringMoneyToFormattedStringTypes(mFilterFriends
						.get(position).mMoney));
		holder.opponent_name.setText(mFilterFriends.get(position).mName);

	}

	/**
	 * Re-sorts the shown rows in place so friends whose status changed move to their new place,
	 * then redraws; which friends are shown stays the same.
	 */
	public void updateFriendsStatus()
	{
		Collections.sort(mFilterFriends, comp);
		notifyDataSetChanged();
	}

	/**
	 * Filters friends by name.
	 */
	private class FriendsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Lowercasing both this text and each name makes the match case-insensitive, so "ann"
			// matches "Joanna". Android's Filter runs this method on a worker thread.
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();
			// Any non-empty text becomes a substring match over every friend.
			if (filterString != null && filterString.length() > 0) {
				ArrayList<HFFriendObject> filterList = new ArrayList<HFFriendObject>();
				int count = mFriends.size();
				for (int i = 0; i < count; i++) {
					HFFriendObject _friend = mFriends.get(i);
					if (_friend.mName.toLowerCase().contains(filterString)) {
						filterList.add(_friend);
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				// An empty query hands back mFriends itself, not a copy, so the sort in
				// publishResults then reorders mFriends as well.
				synchronized (this) {
					results.values = mFriends;
					results.count = mFriends.size();
				}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Filter calls publishResults on the UI thread, so the swap and sort happen on the
			// same thread where getView reads the list.
			mFilterFriends = (ArrayList<HFFriendObject>) results.values;
			Collections.sort(mFilterFriends, comp);
			notifyDataSetChanged();
			// Clear the adapter
			clear();

			// Add each one.
			int count = mFilterFriends.size();
			// Refills the ArrayAdapter's own items with the same filtered rows so its inherited
			// item methods agree with mFilterFriends.
			for (int i = 0; i < count; i++) {
				add(mFilterFriends.get(i));
			}
			notifyDataSetInvalidated();
		}
	}

}
