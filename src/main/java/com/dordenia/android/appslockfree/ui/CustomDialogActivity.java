/*
 * Shows the custom_dialog_activity layout and nothing else; AlertDialogPreference launches it.
 */
package com.dordenia.android.appslockfree.ui;

import android.app.Activity;
import android.os.Bundle;

import com.dordenia.android.appslockfree.R;

public class CustomDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_activity);
	}
}
