/*
 * Adds a single positive button labelled R.string.ok to the title and message. Constructing it
 * doesn't show it; the caller must call show.
 */
package com.dordenia.android.appslockfree.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.dordenia.android.appslockfree.R;

/**
 * Shows an error with an OK button; the listener (may be null) is told of the click.
 */
public class ErrorDialog extends Dialog {

	public ErrorDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		super(context, title, message);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), listener);
	}
}
