/*
 * Feeds a list of AppLockItem records into a list widget, one AppLockItemView per row. Row count
 * and items come straight from the backing list, and each row's id is simply its position. getView
 * reuses a recycled row view when one is passed in, and rebinds it to the package name and locked
 * flag at that position.
 */
package com.dordenia.android.appslockfree;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dordenia.android.appslockfree.ui.AppLockItemView;

import java.util.List;

public final class SettingListAdapter extends BaseAdapter {
	
	private SettingActivity activity;
	/**
	 * Raw list shared with the caller; getView casts every element to AppLockItem, so any other
	 * element type fails with a ClassCastException when its row is shown.
	 */
	List items;
	
	 public SettingListAdapter(SettingActivity activity, List items)
	 {
		 this.activity = activity;
		 this.items = items;
	 }

	 @Override
	 public final int getCount()
     {
         return items.size();
     }

	 @Override
	 public final Object getItem(int position)
     {
         return items.get(position);
     }

	 @Override
	 public final long getItemId(int position)
     {
         return position;
     }
	 
	 @Override
	 public final View getView(int position, View convertView, ViewGroup parent) {
		 
		 try {
			 if (convertView == null) {
				 // New rows are built on the application context rather than directly on the
				 // activity.
				 AppLockItemView appLockItemView = new AppLockItemView(activity.getApplicationContext());                    
				 convertView = appLockItemView;

				 appLockItemView.bind(((AppLockItem) items.get(position)).packageName, Boolean.valueOf(((AppLockItem) items.get(position)).locked));
			 } else {
				 ((AppLockItemView) convertView).bind(((AppLockItem) items.get(position)).packageName, Boolean.valueOf(((AppLockItem) items.get(position)).locked));
			 }
		 } catch (PackageManager.NameNotFoundException e) {
			 // A failed bind only prints the trace; the row view is still returned to the list as
			 // it stands.
			 e.printStackTrace();
		 }

		 return convertView;
		 
	 }

}
