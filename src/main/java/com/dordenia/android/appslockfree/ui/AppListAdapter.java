/*
 * Backs the picker's ListView with four parallel arrays indexed by position, with labels setting
 * the count. The check box never takes taps itself: a row tap goes through toggle, which flips the
 * entry in checked and redraws. AppsDialogListener later reads checked and packageNames straight
 * from the fields. Rows are built once with three children and then rebound on each reuse.
 */
package com.dordenia.android.appslockfree.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The picker's rows: icon, label and check box.
 */
public class AppListAdapter extends BaseAdapter {

	private Context context;
	CharSequence[] labels;
	CharSequence[] packageNames;
	Drawable[] icons;
	/**
	 * Not copied: toggle writes into the array the caller passed in, and the dialog reads it back
	 * from here on OK.
	 */
	boolean[] checked;

	public AppListAdapter(Context context, CharSequence[] labels,
			CharSequence[] packageNames, Drawable[] icons, boolean[] checked) {
		this.context = context;
		this.labels = labels;
		this.packageNames = packageNames;
		this.icons = icons;
		this.checked = checked;
	}

	@Override
	public int getCount() {
		// The count comes from labels alone, so the other three arrays must be at least as long,
		// or getItem and getView throw.
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the package name, not the label.
		return packageNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	final void toggle(int position) {
		checked[position] = !checked[position];
		// Makes the list rebind its rows, so the box shows the flipped state.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is assumed to be one built below, with icon, text and box at children 0,
		// 1 and 2.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// 48 dp in pixels: at density 2.0 the icon is 96 x 96.
			int size = (int) (48 * context.getResources().getDisplayMetrics().density);
			row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
			// Width 0 with weight 1 lets the label take all the space between icon and box.
			row.addView(new TextView(context), new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			// The row takes the taps
			CheckBox box = new CheckBox(context);
			// Otherwise the box would consume the click and the list's item listener would never
			// run.
			box.setFocusable(false);
			box.setClickable(false);
			row.addView(box);
		}
		((ImageView) row.getChildAt(0)).setImageDrawable(icons[position]);
		((TextView) row.getChildAt(1)).setText(labels[position]);
		((CheckBox) row.getChildAt(2)).setChecked(checked[position]);
		return row;
	}
}
