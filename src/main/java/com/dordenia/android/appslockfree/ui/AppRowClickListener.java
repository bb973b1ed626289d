/*
 * Turns an item click into adapter.toggle at the same position; parent, view and id are ignored.
 */
package com.dordenia.android.appslockfree.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tapping a row of the picker toggles its check box.
 */
final class AppRowClickListener implements AdapterView.OnItemClickListener {

	private AppListAdapter adapter;

	AppRowClickListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		adapter.toggle(position);
	}
}
