package com.dordenia.android.appslockfree.ui;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}
}
