// Stand-in for the StickyListHeaders library's list view: given a StickyListHeadersAdapter, it
// shows each section's header view above the first row of its section (the header scrolls with
// the rows rather than sticking at the top).
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter instanceof StickyListHeadersAdapter
				? new HeaderAdapter((StickyListHeadersAdapter) adapter) : adapter);
	}

	// Rows are built afresh, never from a recycled view, since a row may or may not carry a header.
	private static class HeaderAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter mAdapter;

		HeaderAdapter(StickyListHeadersAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = mAdapter.getView(position, null, parent);
			if (position > 0 && mAdapter.getHeaderId(position) == mAdapter.getHeaderId(position - 1)) {
				return row;
			}
			LinearLayout section = new LinearLayout(parent.getContext());
			section.setOrientation(LinearLayout.VERTICAL);
			section.addView(mAdapter.getHeaderView(position, null, section));
			section.addView(row);
			return section;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
