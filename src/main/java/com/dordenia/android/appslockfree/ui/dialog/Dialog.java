/*
 * Sets title and message at construction; buttons are left to subclasses such as ErrorDialog.
 */
package com.dordenia.android.appslockfree.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's dialogs: a title, a message and buttons.
 */
public class Dialog extends AlertDialog {

	public Dialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
	}
}
