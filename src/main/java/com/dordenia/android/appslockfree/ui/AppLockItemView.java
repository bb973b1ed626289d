/*
 * Builds a vertical cell in code: a 48 dp icon, a single-line name and a locked or unlocked text.
 * bind sets the name to the raw package name and sets the state before it looks the package up. If
 * that lookup throws, the cell still shows both, but it keeps whatever icon it had before.
 */
package com.dordenia.android.appslockfree.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordenia.android.appslockfree.R;

/**
 * One cell of the locked-apps grid: the app's icon, its name and whether it is locked.
 */
public class AppLockItemView extends LinearLayout {

	private ImageView icon;
	private TextView name;
	private TextView state;

	public AppLockItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		icon = new ImageView(context);
		addView(icon, new LayoutParams(size, size));
		name = new TextView(context);
		name.setSingleLine(true);
		addView(name);
		state = new TextView(context);
		addView(state);
	}

	// Throws NameNotFoundException when the package is gone
	public final void bind(String packageName, Boolean locked) throws PackageManager.NameNotFoundException {
		name.setText(packageName);
		// locked is unboxed here, so a null Boolean throws NullPointerException before any lookup.
		state.setText(locked.booleanValue() ? R.string.settings_locked : R.string.settings_unlocked);
		PackageManager packMan = getContext().getPackageManager();
		ApplicationInfo info = packMan.getApplicationInfo(packageName, 0);
		icon.setImageDrawable(packMan.getApplicationIcon(info));
		name.setText(packMan.getApplicationLabel(info));
	}
}
